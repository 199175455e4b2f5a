/*
 * Hosts the employee search results screen under a title bar whose left icon closes it.
 * actionLuanch is the entry point: it starts the activity with the search text and department id
 * as extras. SearchEmployeeResultFragment reads those extras from its host activity's intent under
 * these same keys.
 */
package com.dravivan.ent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;

public class SearchEmployeeResult extends BaseActivity{
    public static final String SEARCH_KEY = "SEARCH_KEY";
    public static final String DEPARTMENT_ID = "department_id";

    private TitleModule titlemodule;

    public static void actionLuanch(Activity activity,String strKey, String departmentId) {
        activity.startActivity(new Intent(activity.getBaseContext(),
                SearchEmployeeResult.class)
                .putExtra(SEARCH_KEY, strKey)
                .putExtra(DEPARTMENT_ID, departmentId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_employee_result);
        titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.add_friend_title));
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left icon only finishes the activity; nothing is returned to the caller.
                finish();
            }
        });
    }
}
