/*
 * Shows the publish-edit layout and sends the back key to the OrgPublishEditFragment inside it, so
 * the activity does not close on the default back handling.
 */
package com.dravivan.org.articaledit;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.org.R;

@Deprecated
public class OrgPublishEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_publish_edit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            OrgPublishEditFragment fragment = (OrgPublishEditFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_org_publish_edit);
            // The fragment's return value is ignored and the key is always reported handled, so
            // whether the screen closes is left entirely to the fragment.
            fragment.onKeyDown(keyCode, event);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

}
