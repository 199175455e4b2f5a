/*
 * Hosts the two lists of demands the user launched, switched by a segment control. The first
 * creation and each segment click call show(index), which marks the segment and puts a new list
 * fragment in the container. A switch therefore always builds a fresh list rather than reusing the
 * previous one. After a recreation the restored fragment stays and show() is not called.
 */
package com.dravivan.ent.demand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.SegmentControl;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.ent.R;

/**
 * "Requests I launched": a title bar, a switch between the unhandled ({@link
 * ILaunchedUnhandledFragment}, shown first) and handled ({@link ILaunchedHandledFragment}) lists,
 * and the chosen list. The lists read the enterprise from this activity's intent
 * ("enterprise_id").
 */
public class ILaunchedActivity extends BaseActivity {
    public static final String ENTERPRISE_ID = "enterprise_id";

    /**
     * Found in onCreate before show() is first called, since show() marks it.
     */
    private SegmentControl mSegmentControl;

    public static void actionLuanch(Activity activity, String enterpriseId) {
        activity.startActivity(new Intent(activity, ILaunchedActivity.class).putExtra(ENTERPRISE_ID, enterpriseId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_tabs_ent19);
        TitleModule titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.i_launched));
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSegmentControl = (SegmentControl) findViewById(R.id.segment_demand_tabs_ent19);
        mSegmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                show(index);
            }
        });
        // Only on a fresh start; after recreation the fragment manager restores the shown list,
        // and another show(0) would replace it.
        if (savedInstanceState == null) {
            show(0);
        }
    }

    private void show(int index) {
        // The segment is marked first, so its highlight matches the list even when show() is
        // called from code.
        mSegmentControl.setCurrentIndex(index);
        // Index 0 is the unhandled list; any other index gives the handled list.
        Fragment fragment = index == 0 ? new ILaunchedUnhandledFragment() : new ILaunchedHandledFragment();
        // commitAllowingStateLoss lets the swap happen even after state was saved; such a swap may
        // not survive a recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_demand_tabs_ent19, fragment)
                .commitAllowingStateLoss();
    }
}
