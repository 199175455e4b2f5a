/*
 * Hosts one publishing form, chosen by a type code passed in the launch intent. onCreate puts the
 * matching fragment into the container and sets the title text. After that, the title-bar buttons
 * and the back key act on whatever fragment sits in that container. The right button asks the
 * fragment to send. The left button and back ask for confirmation when the fragment reports
 * entered data, and close at once otherwise.
 */
package com.dravivan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.baseui.PublishBaseFragmentCache;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.fragment.PublishClassCircleFragment;
import com.dravivan.fragment.PublishClassFileFragment;
import com.dravivan.fragment.PublishClassHomeWorkFragment;
import com.dravivan.fragment.PublishClassNotifyFragment;
import com.dravivan.fragment.PublishGrowingAlbumFragment;

public class ClassPublishActivity extends BaseActivity{

    /**
     * These codes are what actionLuanch passes and what onCreate switches on; any other value
     * matches no case.
     */
    public static final class ClassPublishType{
        public static final int TYPE_CIRCLE_PUB = 100;  //班级圈
        public static final int TYPE_NOTIFY = 200;      //班级通知
        public static final int TYPE_HOMEWORK = 300;    //作业
        public static final int TYPE_FILE = 400;        //资料
        public static final int TYPE_GORWING_ALBUM = 500;//成长相册
    }

    /**
     * The default 0 matches no publish type, so a launch without the extra leaves the container
     * empty.
     */
    int mPubType = 0;
    private TitleModule titleModule;

    /**
     * The extra key must stay the same as the one onCreate reads.
     */
    public static void actionLuanch(Activity activity, int pubType){
        activity.startActivity(new Intent(activity.getBaseContext(),ClassPublishActivity.class)
        .putExtra("CLASS_PUB_ALL", pubType));
    }

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_publish);
        mPubType = getIntent().getIntExtra("CLASS_PUB_ALL", mPubType);
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionLeftText(getString(R.string.cancel));
        titleModule.setActionRightText(getString(R.string.app_write));
        titleModule.setEvent(mOnClickListener);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A code with no case adds no fragment and leaves the title text unset.
        switch (mPubType){
            case ClassPublishType.TYPE_CIRCLE_PUB:
                ft.replace(R.id.fragment_pub_container,new PublishClassCircleFragment());
                titleModule.setActionTitle(getString(R.string.title_class_circle));
                break;
            case ClassPublishType.TYPE_NOTIFY:
                ft.replace(R.id.fragment_pub_container,new PublishClassNotifyFragment());
                titleModule.setActionTitle(getString(R.string.title_class_notify));
                break;
            case ClassPublishType.TYPE_HOMEWORK:
                ft.replace(R.id.fragment_pub_container,new PublishClassHomeWorkFragment());
                titleModule.setActionTitle(getString(R.string.title_class_homework));
                break;
            case ClassPublishType.TYPE_FILE:
                ft.replace(R.id.fragment_pub_container,new PublishClassFileFragment());
                titleModule.setActionTitle(getString(R.string.title_class_file));
                break;
            case ClassPublishType.TYPE_GORWING_ALBUM:
                ft.replace(R.id.fragment_pub_container,new PublishGrowingAlbumFragment());
                titleModule.setActionTitle(getString(R.string.title_growing_album));
                break;
            default:
                break;
        }
        // A restored activity keeps its restored fragment and what was typed into it.
        if (savedInstanceState == null) ft.commit();
    }
    /**
     * The two title-bar areas are told apart by layout id; clicks from any other view are ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.right_txt_event_layout) {
                onTitleRightClick();
            } else if (v.getId() == R.id.left_txt_event_layout) {
                onTitleLeftClick();
            }
        }
    };
    /**左标题栏事件返回*/
    public void onTitleLeftClick() {
        // The cast assumes the container holds a PublishBaseFragmentCache, as each fragment placed
        // by onCreate is expected to be.
        PublishBaseFragmentCache pubFragment = (PublishBaseFragmentCache) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_pub_container);
        if (pubFragment.isHaveData()) {
            DialogUtil
                    .showTwoButtonDialog(
                            ClassPublishActivity.this,
                            new DialogUtil.DialogParams(
                                    null,
                                    getString(R.string.publish_exit_confirm),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Only the confirm button finishes the activity; any
                                            // other button in the dialog leaves the form open with
                                            // its data.
                                            if (v.getId() == R.id.dialog_sure_btn) {
                                                ClassPublishActivity.this
                                                        .finish();
                                            }
                                        }
                                    }));
        } else {
            finish();
        }
    }

    /**右标题栏事件，触发发布*/
    public void onTitleRightClick(){
        PublishBaseFragmentCache pubFragment = (PublishBaseFragmentCache) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_pub_container);
        // Sending is left entirely to the fragment; the activity does not finish here.
        pubFragment.send();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same confirmation as the left button. Returning true consumes the
        // key, so the default back handling cannot close the form without the prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
