/*
 * Hosts one publish fragment, chosen by the type in the launch intent, and wires the title bar
 * around it. The right action sends through the fragment. The left action and the Back key leave
 * the screen, first asking for confirmation when the fragment holds data. Both actions look up the
 * fragment in the container on each click and cast it to PublishBaseFragmentCache, so whatever
 * fills the container must extend that class.
 */
package com.dravivan.circle.circlenew.mvp.circlepub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.dravivan.circle.R;
import com.dravivan.circle.circlenew.mvp.commentpub.CircleCommentPubFragment;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.baseui.PublishBaseFragmentCache;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;

public class CirclePublishActivity extends BaseActivity {
    /**
     * 发布类型
     */
    public final static class CirclePublishType {
        public static final int TYPE_CIRCLE_PUB = 11;//发布动态信息
        public static final int TYPE_COMMENT_PUB  = 33;//发布评论
    }

    private TitleModule titleModule;

    /**
     * Stays 0 when the intent has no type extra, and 0 matches neither publish type.
     */
    int mPubType = 0;

    /**
     * 启动光场动态信息的发布
     *
     * @param activity
     */
    public static void actionLuanch(Activity activity , final int mPubType ) {
        // The extra key must match the one read in onCreate, or the screen falls back to type 0.
        activity.startActivity(new Intent(activity.getBaseContext(), CirclePublishActivity.class).putExtra("CIRCLE_PUBLISH_TYPE", mPubType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current field value (0) serves as the default when the extra is absent.
        mPubType = getIntent().getIntExtra("CIRCLE_PUBLISH_TYPE", mPubType);
        setContentView(R.layout.activity_publish);

        // The title bar must be set up before the switch below, because each case sets its title
        // text.
        titleModule = new TitleModule(findViewById(R.id.title_container));

        titleModule.setActionLeftText(getString(R.string.cancel));
        titleModule.setActionRightText(getString(R.string.app_write));
        titleModule.setEvent(mOnClickListener);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Only the two CirclePublishType values put a fragment into the container. For any other
        // value, a transaction with nothing in it is committed. A recreated screen keeps the
        // fragment restored with it and commits nothing.
        switch (mPubType) {
            case CirclePublishType.TYPE_CIRCLE_PUB:
                ft.replace(R.id.fragment_pub_container, new CirclePubFragment());

                //图文发布中无编辑名称---请修改最终的标题名称
                titleModule.setActionTitle(getString(R.string.myinfo_item_title));
                break;
            case CirclePublishType.TYPE_COMMENT_PUB:
                ft.replace(R.id.fragment_pub_container, new CircleCommentPubFragment());
                titleModule.setActionTitle(getString(R.string.str_comment));
                break;
            default:
                break;
        }
        if (savedInstanceState == null) ft.commit();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both title actions, and it tells them apart by the id of the
            // clicked layout.
            if (v.getId() == R.id.right_txt_event_layout) {
                onTitleRightClick();
            } else if (v.getId() == R.id.left_txt_event_layout) {
                onTitleLeftClick();
            }
        }
    };

    public void onTitleLeftClick() {
        //是否包含数据
        PublishBaseFragmentCache publishBarFragment = (PublishBaseFragmentCache) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_pub_container);
        // With unsaved data, a two-button dialog is shown; only the confirm button closes the
        // screen, and any other button leaves it open.
        if (publishBarFragment.isHaveData()) {
            DialogUtil.showTwoButtonDialog(this, new DialogUtil.DialogParams(null ,
                    getString(R.string.publish_exit_confirm),new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.dialog_sure_btn){
                        finish();
                    }
                }
            }));
        } else {
            finish();
        }
    }

    public void onTitleRightClick() {
        PublishBaseFragmentCache publishBarFragment = (PublishBaseFragmentCache) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_pub_container);
        // Validation, sending and closing are all left to the fragment's send.
        publishBarFragment.send();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, and true is returned so the default back handling never runs; this
        // routes it through the same confirm-before-leaving path as the cancel action.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            onTitleLeftClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
