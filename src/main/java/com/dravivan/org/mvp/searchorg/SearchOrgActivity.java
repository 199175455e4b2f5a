/*
 * Hosts the org search screen by setting its layout on create, and actionLuanch starts it from an
 * activity's base context.
 */
package com.dravivan.org.mvp.searchorg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.org.R;

public class SearchOrgActivity extends BaseActivity {

    public static void actionLuanch(Activity activity) {
        Intent intent = new Intent(activity.getBaseContext(), SearchOrgActivity.class);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_org_layout);
    }
}
