/*
 * Fills a list from the subjects string array and keeps that same array in mSubjects, so a tapped
 * row's position maps straight back to its name. The title bar's left button closes the screen
 * without setting a result.
 */
package com.dravivan.commonlibs.baseui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.widget.TitleModule;

/**
 * Lists school subjects; a click answers the caller with the subject's name in extra "SUBJECT"
 * (RESULT_OK). Back answers nothing.
 */
public class SelectSubjectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_SUBJECT = "SUBJECT";
    private String[] mSubjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_class);
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.misc20_subject_title));
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult here, so the caller gets RESULT_CANCELED, which is the platform
                // default.
                finish();
            }
        });
        // The adapter below shows this same array, so list positions and array indices always
        // agree.
        mSubjects = getResources().getStringArray(R.array.misc20_subjects);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mSubjects));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Indexing is direct because the list has no header rows. For example, tapping the third
        // row sends mSubjects[2].
        intent.putExtra(EXTRA_SUBJECT, mSubjects[position]);
        setResult(RESULT_OK, intent);
        finish();
    }
}
