/*
 * Hosts the create-organization screen. It sets up the title bar, finds the CreateOrgFragment and
 * forwards title-bar clicks and the back key to it. The title bar's left event finishes the
 * activity directly. onTitleLeftClick and onBackPressed instead let the fragment decide, and the
 * fragment asks before discarding input.
 */
package com.dravivan.org.mvp.createorg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;

public class CreateOrgActivity extends BaseActivity {

    private TitleModule titlemodule;

    CreateOrgFragment createOrgFragment;

    /**
     * Starts this activity from the given one with an explicit intent.
     */
    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity.getBaseContext(), CreateOrgActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_org_create_layout);
        titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.create_propaganda));
        titlemodule.initActionMode(true, false, true, false, false);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Looked up once here and reused by onTitleLeftClick and onBackPressed.
        createOrgFragment = (CreateOrgFragment)getSupportFragmentManager().
                findFragmentById(R.id.fragment_chat);
    }

    public void onTitleLeftClick(View v) {
        createOrgFragment.onTitleLeftClick(v);
    }

    /**
     * Submits the form; the fragment is looked up again here instead of through the stored field.
     */
    public void onTitleRightClick(View v) {
        CreateOrgFragment pubFragment = (CreateOrgFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
        pubFragment.doSend();
    }

    /**
     * super is not called, so back never closes the screen by itself; the fragment finishes the
     * activity when appropriate.
     */
    @Override
    public void onBackPressed() {
        createOrgFragment.onBackPressed();
    }
}
