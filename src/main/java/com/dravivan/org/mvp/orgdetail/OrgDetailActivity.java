/*
 * Screen for an organization's details. actionLuanch starts it with the organization id under
 * "ORG_ID", and onCreate only inflates the layout.
 */
package com.dravivan.org.mvp.orgdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.org.R;

public class OrgDetailActivity extends BaseActivity {

    public static void actionLuanch(Context context, String id) {
        context.startActivity(new Intent(context, OrgDetailActivity.class)
                .putExtra("ORG_ID", id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_detail_layout);
    }
}
