package com.dravivan.org.mvp.leavemsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.SegmentControl;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;

public class MyLeaveMsgActivity extends BaseActivity implements View.OnClickListener {

    private SegmentControl mSegmentControl;
    private FragmentManager fm;
    private View imgLeft;
    private ImageView mMySubRed;

    public static void actionLaunch(Activity activity) {
        Intent intent = new Intent(activity.getBaseContext(), MyLeaveMsgActivity.class);
        activity.startActivity(intent);
    }

    public static void actionLaunch(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity().getBaseContext(), MyLeaveMsgActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_leave_msg);
        initView();
        switchToMyPubMsg();
    }

    private void initView() {
        mMySubRed = (ImageView) findViewById(R.id.my_sub_red);
        boolean leaveMsgRedTitle = YueyunClient.getOrgService().getLeaveMsgRedTitle();
        if (leaveMsgRedTitle)
            mMySubRed.setVisibility(View.VISIBLE);

        imgLeft = findViewById(R.id.img_left);
        imgLeft.setOnClickListener(this);
        fm =getSupportFragmentManager();
        mSegmentControl = (SegmentControl) findViewById(R.id.segment_control);
        mSegmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                if (index == 0) {
                    switchToMyPubMsg();
                } else {
                    YueyunClient.getOrgService().configLeaveMsgRedTitle(false);
                    mMySubRed.setVisibility(View.GONE);
                    switchToMyReceiveMsg();
                }
            }
        });

    }

    private void switchToMyPubMsg() {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment myPubLeaveMsgFragment = fm.findFragmentByTag("myPubLeaveMsgFragment");
        Fragment myReceiveLeaveMsgFragment = fm.findFragmentByTag("myReceiveLeaveMsgFragment");
        if (myReceiveLeaveMsgFragment != null) {
            ft.hide(myReceiveLeaveMsgFragment);
        }

        if (myPubLeaveMsgFragment == null) {
            myPubLeaveMsgFragment = new MyPubLeaveMsgListFragment();
            ft.add(R.id.frame_leave_msg_list, myPubLeaveMsgFragment, "myPubLeaveMsgFragment");
        } else {
            ft.show(myPubLeaveMsgFragment);
        }
        ft.commit();
    }

    private void switchToMyReceiveMsg() {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment myReceiveLeaveMsgFragment = fm.findFragmentByTag("myReceiveLeaveMsgFragment");
        Fragment myPubLeaveMsgFragment = fm.findFragmentByTag("myPubLeaveMsgFragment");
        if (myPubLeaveMsgFragment != null) {
            ft.hide(myPubLeaveMsgFragment);
        }

        if (myReceiveLeaveMsgFragment == null) {
            myReceiveLeaveMsgFragment = new MyReceivedLeaveMsgListFragment();
            ft.add(R.id.frame_leave_msg_list, myReceiveLeaveMsgFragment, "myReceiveLeaveMsgFragment");
        } else {
            ft.show(myReceiveLeaveMsgFragment);
        }
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_left) {
            finish();
        }
    }
}
