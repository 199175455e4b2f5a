package com.dravivan.ent.demand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.ent.R;

/**
 * "Requests I must approve": a title bar over one of two tabs, {@link UnapprovedFragment}
 * (waiting, shown first) and {@link ApprovedFragment} (answered). Each tab carries the switch to
 * the other and calls {@link #switchToUnhandled()} / {@link #switchToHandled()}. The tabs read the
 * enterprise from this activity's intent ("enterprise_id").
 */
public class IApprovedActivity extends BaseActivity {
    public static final String ENTERPRISE_ID = "enterprise_id";

    public static void actionLuanch(Activity activity, String enterpriseId) {
        activity.startActivity(new Intent(activity, IApprovedActivity.class).putExtra(ENTERPRISE_ID, enterpriseId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_tabs_ent19);
        TitleModule titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.i_approved));
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.segment_demand_tabs_ent19).setVisibility(View.GONE);
        if (savedInstanceState == null) {
            show(new UnapprovedFragment());
        }
    }

    /** Shows the waiting tab. */
    public void switchToUnhandled() {
        show(new UnapprovedFragment());
    }

    /** Shows the answered tab. */
    public void switchToHandled() {
        show(new ApprovedFragment());
    }

    private void show(Fragment fragment) {
        if (isFinishing()) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_demand_tabs_ent19, fragment)
                .commitAllowingStateLoss();
    }
}
