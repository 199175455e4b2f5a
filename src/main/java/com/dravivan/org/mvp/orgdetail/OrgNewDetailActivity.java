/*
 * Hosts the organization detail screen as a single OrgNewDetailFragment. Static launchers put the
 * org id into the intent extras, optionally with a notify entry and an agree flag.
 */
package com.dravivan.org.mvp.orgdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.org.entities.NotifyEntry;

public class OrgNewDetailActivity extends BaseActivity {

    /**
     * Intent extra keys written by the launchers below.
     */
    public static final String ORG_ID = "ORG_ID";
    public static final String ORG_NOTIFY = "ORG_NOTIFY";
    public static final String IS_AGREE = "IS_AGREE";


    /**
     * Adds FLAG_ACTIVITY_NEW_TASK because the context may not be an Activity, and Android requires
     * that flag when an activity is started from a non-Activity context.
     */
    public static void actionLuanch(Context context, String orgId) {
        context.startActivity(new Intent(context, OrgNewDetailActivity.class)
                .putExtra(ORG_ID, orgId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Starts the activity for a result, which the caller receives in onActivityResult under
     * reqCode.
     */
    public static void actionLuanch(Activity context, String orgId, int reqCode) {
        context.startActivityForResult(new Intent(context, OrgNewDetailActivity.class)
                .putExtra(ORG_ID, orgId), reqCode);
    }
    /**
     * Also stores milepostEntity under ORG_NOTIFY and sets IS_AGREE to true; the other two
     * launchers leave IS_AGREE unset.
     */
    public static void actionLuanch(Activity context, String orgId, NotifyEntry milepostEntity, int reqCode) {
        context.startActivityForResult(new Intent(context, OrgNewDetailActivity.class)
                .putExtra(ORG_ID, orgId)
                .putExtra(ORG_NOTIFY, milepostEntity)
                .putExtra(IS_AGREE, true)
                , reqCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_new_detail_layout);
        disableSystemBarTint();

        // On recreation the fragment manager restores the existing fragment, so adding one only
        // when there is no saved state avoids a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_org_new_detail, new OrgNewDetailFragment()).commit();
        }

    }
}
