/*
 * Screen that only sets activity_department_employee as its content; it reads no extras itself and
 * keeps no state.
 */
package com.dravivan.ent;

import android.os.Bundle;

import com.dravivan.commonlibs.baseui.BaseActivity;

public class DepartmentEmployeeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_employee);
    }
}
