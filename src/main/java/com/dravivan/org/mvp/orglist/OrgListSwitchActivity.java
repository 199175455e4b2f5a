/*
 * Hosts two organization lists, subscribed and mine, in one frame and switches between them from
 * either a segment control or a pair of buttons. Each list is an OrgListFragmentGreen created on
 * first use and kept in a field, so switching back reuses the same fragment instance with its list
 * type set again. Switching also restyles the two buttons so that only the active one looks
 * pressed. The screen opens on the subscribed list.
 */
package com.dravivan.org.mvp.orglist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.SegmentControl;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;
import com.dravivan.org.mvp.createorg.CreateOrgActivity;

public class OrgListSwitchActivity extends BaseActivity implements View.OnClickListener {
    private SegmentControl mSegmentControl;
    private View imgLeft,ibtnCreateOrg;
    private Button subscribeOrg, myOrg;
    private OrgListFragmentGreen subscribeOrgFragment;
    private OrgListFragmentGreen myOrgFragment;
    private TitleModule titleModule;

    public static void actionLaunch(Activity activity) {
        Intent intent = new Intent(activity.getBaseContext(), OrgListSwitchActivity.class);
        activity.startActivity(intent);
    }
    /**
     * Starts through the fragment, taking the intent's context from the fragment's host activity.
     */
    public static void actionLaunch(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity().getBaseContext(), OrgListSwitchActivity.class);
        fragment.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_list_switch);
        initView();
        switchToSubscribeOrg();
    }

    private void initView() {
        subscribeOrg = (Button)findViewById(R.id.subscribe_org);
        subscribeOrg.setOnClickListener(this);
        myOrg = (Button) findViewById(R.id.my_org);
        myOrg.setOnClickListener(this);
        imgLeft = findViewById(R.id.img_left);
        imgLeft.setOnClickListener(this);
        ibtnCreateOrg = findViewById(R.id.ibtn_create_org);
        ibtnCreateOrg.setOnClickListener(this);

        mSegmentControl = (SegmentControl) findViewById(R.id.segment_control);
        mSegmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Segment 0 is the subscribed list; any other index shows my organizations.
                if (index == 0) {
                    switchToSubscribeOrg();
                } else {
                    switchToMyOrg();
                }

            }
        });
    }

    /**
     * 订阅的群体
     */
    private void switchToSubscribeOrg() {
        switchButtonLeft();
        if (subscribeOrgFragment == null) {
            subscribeOrgFragment = new OrgListFragmentGreen();
        }
        // Type 1 marks the subscribed list and 2 marks my organizations; the value is set again on
        // every switch, before the fragment is attached.
        subscribeOrgFragment.setListDataType(1);
        // replace removes whatever fragment currently fills frame_org_list, so only one list is
        // shown at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_org_list, subscribeOrgFragment).commit();
    }

    /**
     * 我的群体
     */
    private void switchToMyOrg() {
        switchButtonRight();
        if (myOrgFragment == null) {
            myOrgFragment = new OrgListFragmentGreen();
        }
        myOrgFragment.setListDataType(2);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_org_list, myOrgFragment).commit();
    }

    private void switchButtonLeft() {
        // Resetting both buttons first means the other button loses its pressed look before this
        // one gains it.
        resetButton();
        subscribeOrg.setBackgroundResource(R.drawable.left_button_pressed_yueyun);
        subscribeOrg.setTextColor(ContextCompat.getColor(this, R.color.contact_switch_text_color));
    }

    private void switchButtonRight() {
        resetButton();
        myOrg.setBackgroundResource(R.drawable.right_button_pressed_yueyun);
        myOrg.setTextColor(ContextCompat.getColor(this, R.color.contact_switch_text_color));
    }

    private void resetButton() {
        subscribeOrg.setBackgroundResource(R.drawable.left_button_default_yueyun);
        subscribeOrg.setTextColor(ContextCompat.getColor(this, R.color.white));
        myOrg.setBackgroundResource(R.drawable.right_button_default_yueyun);
        myOrg.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.subscribe_org) {
            switchToSubscribeOrg();
        } else if (id == R.id.my_org) {
            switchToMyOrg();
        } else if (id == R.id.img_left) {
            finish();
        } else if (id == R.id.ibtn_create_org) {
            // Opens organization creation without closing this screen.
            CreateOrgActivity.actionLuanch(this);
        }
    }
}
