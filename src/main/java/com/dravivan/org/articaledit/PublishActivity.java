/*
 * Hosts one publish fragment chosen by the PUB_TYPE extra, 80 for creating an organization and 81
 * for an organization document, and wires the title bar to it. Cancel and the back key both go
 * through onTitleLeftClick, which asks for confirmation when the fragment reports data; the write
 * action calls the fragment's send. Both handlers treat the hosted fragment as a
 * PublishBaseFragmentCache.
 */
package com.dravivan.org.articaledit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.baseui.PublishBaseFragmentCache;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.createorg.CreateOrgFragment;

/**
 * desc: 发布相关的Activity
 */
public class PublishActivity extends BaseActivity {

    public static final String PUB_TYPE = "PUB_TYPE";
    /**
     * Same key PubOrgContentFragment reads from this activity's intent to get the organization id.
     */
    public static final String WORK_ID = "strWorkId";

    private TitleModule titleModule;

    /**
     * Launches without an organization id; PubOrgContentFragment then reads null for it.
     */
    public static void actionLuanch(Activity activity, int pubType) {
        activity.startActivity(new Intent(activity.getBaseContext(), PublishActivity.class).putExtra(PUB_TYPE, pubType));
    }

    public static void actionLuanch(Activity activity, int pubType, String strOrgId) {
        activity.startActivity(new Intent(activity.getBaseContext(), PublishActivity.class).putExtra(PUB_TYPE, pubType).putExtra(WORK_ID, strOrgId));
    }

    int mPubType = 0;

    PublishBaseFragmentCache pubFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0, which matches no case, so no fragment is added and the title handlers
        // later get null from findFragmentById.
        mPubType = getIntent().getIntExtra(PUB_TYPE, mPubType);
        setContentView(R.layout.activity_work_pub_layout);
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionLeftText(getString(R.string.cancel));
        titleModule.setActionRightText(getString(R.string.app_write));
        titleModule.setEvent(mOnClickListener);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (mPubType) {
            case 80: //创建企业
                ft.replace(R.id.fragment_pub_container, new CreateOrgFragment());
                titleModule.setActionTitle(getString(R.string.myinfo_item_title));
                break;
            case 81: //发布企业文档
                ft.replace(R.id.fragment_pub_container, new PubOrgContentFragment());
                titleModule.setActionTitle(getString(R.string.myinfo_orgnization_title));
                break;
        }
        // Commits only on first creation; after recreation the fragment manager restores the
        // existing fragment and the transaction built above is dropped.
        if (savedInstanceState == null) ft.commit();

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.right_txt_event_layout) {
                onTitleRightClick();
            } else if (v.getId() == R.id.left_txt_event_layout)
                onTitleLeftClick();
        }
    };

    public void onTitleLeftClick() {
        // The cast assumes the hosted fragment is a PublishBaseFragmentCache.
        PublishBaseFragmentCache fragment = (PublishBaseFragmentCache) getSupportFragmentManager().findFragmentById(R.id.fragment_pub_container);
        if (fragment.isHaveData()) {
            DialogUtil.showTwoButtonDialog(this, new DialogUtil.DialogParams(null, getString(R.string.publish_exit_confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the confirm button closes the screen; any other click leaves
                            // the draft in place.
                            if (v.getId() == R.id.dialog_sure_btn)
                                finish();
                        }
                    }));
        } else {
            finish();
        }
    }

    public void onTitleRightClick() {
        PublishBaseFragmentCache fragment = (PublishBaseFragmentCache) getSupportFragmentManager().findFragmentById(R.id.fragment_pub_container);
        // Validation and the request itself are left to the fragment.
        fragment.send();
    }

    /**
     * 回退按钮监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shares the cancel path, so a draft with content triggers the same exit
        // confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
