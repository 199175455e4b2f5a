/*
 * Screen for a department whose onCreate only sets activity_department as its content view.
 */
package com.dravivan.ent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.commonlibs.baseui.BaseActivity;

public class DepartmentActivity extends BaseActivity {

    /**
     * The enterprise id goes into the "enterprise_id" extra of the started intent.
     */
    public static void actionLuanch(Activity activity, String enterpriseId) {
        activity.startActivity(new Intent(activity.getBaseContext(), DepartmentActivity.class).putExtra("enterprise_id", enterpriseId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department);
    }
}
