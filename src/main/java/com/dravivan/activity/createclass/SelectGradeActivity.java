/*
 * Shows a title bar with a back button and a list of grade names loaded from a string array.
 * Tapping a row returns that name to the starting activity with RESULT_OK, while back finishes
 * with no result set.
 */
package com.dravivan.activity.createclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;

/**
 * Picks the grade of a new class (CreateNewClassActivity, request 1001): a tap returns the
 * grade's name under "GRADLE". Kindergarten builds offer the kindergarten grades.
 */
public class SelectGradeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code that the caller's onActivityResult compares against to recognise this result.
     */
    public static final int REQUEST_GRADE = 1001;
    /**
     * Extra key holding the chosen grade name in the result intent; callers must read it with
     * exactly this spelling.
     */
    public static final String GRADLE = "GRADLE";

    private String[] mGrades;

    public static void actionLuanch(Activity activity) {
        activity.startActivityForResult(new Intent(activity.getBaseContext(), SelectGradeActivity.class), REQUEST_GRADE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_grade);
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.select_grade_title_class15));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The array is chosen once per creation from the build flag, and mGrades keeps it so taps
        // can map positions back to names.
        mGrades = getResources().getStringArray(YueyunConfigs.isKindergarten()
                ? R.array.kindergarten_grades_class15 : R.array.school_grades_class15);
        ListView listView = (ListView) findViewById(R.id.lv_grade);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.item_select_grade, R.id.tv_grade, mGrades));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header rows, so position indexes mGrades directly; tapping the first row
        // returns mGrades[0].
        setResult(RESULT_OK, new Intent().putExtra(GRADLE, mGrades[position]));
        finish();
    }
}
