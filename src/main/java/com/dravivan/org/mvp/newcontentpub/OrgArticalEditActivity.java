/*
 * Hosts the article-editing fragment declared in the layout and forwards back-key presses and
 * activity results to it.
 */
package com.dravivan.org.mvp.newcontentpub;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.org.R;

public class OrgArticalEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_artical_edit);
        disableSystemBarTint();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // The back key is always consumed here and handed to the fragment without calling super,
        // so the activity's default back handling never runs and the fragment decides what back
        // does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            OrgArticalEditFragment orgArticalEditFragment = (OrgArticalEditFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_org_artical_edit);
            orgArticalEditFragment.onKeyDown(keyCode, event);
            b = true;
        }else{
            b = super.onKeyDown(keyCode,event);
        }
        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handed to the fragment explicitly, looked up by its layout id.
        OrgArticalEditFragment orgArticalEditFragment = (OrgArticalEditFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_org_artical_edit);
        orgArticalEditFragment.onActivityResult(requestCode,resultCode,data);
    }
}
