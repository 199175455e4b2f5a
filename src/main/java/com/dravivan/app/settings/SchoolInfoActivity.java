/*
 * Shows the current user's schools in a list and marks the school saved for that user as selected.
 * initView sets up the title bar, whose back button finishes the activity. initData reads the
 * saved school id from SPUtils, collects schools by passing a new list to queryMySchoolInfo, and
 * hands both to the adapter. The ll_no_content view appears when the adapter has nothing to show.
 */
package com.dravivan.app.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.adapter.CustomizationSelectSchoolAdapter;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.SPUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SchoolEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的学校
 */
public class SchoolInfoActivity extends BaseActivity {
    /**
     * Holds the school rows and the selection; it is built in initData.
     */
    private CustomizationSelectSchoolAdapter mSelectSchoolAdapter;

    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity.getBaseContext(),
                SchoolInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_info);

        initView();
        initData();
    }

    private void initData() {
        // The key is the user id followed by "CLASSINFOFLOW_SCHOOLID", so a user with id 42 reads
        // "42CLASSINFOFLOW_SCHOOLID". The default "" means nothing is saved.
        String schoolID = (String) SPUtils.get(YueyunClient.getAuthService().getSelfId() + "CLASSINFOFLOW_SCHOOLID", "");
        List<SchoolEntity> list = new ArrayList<>();
        YueyunClient.getClassSercice().queryMySchoolInfo(list);
        ListView listview = (ListView) findViewById(R.id.listview);
        mSelectSchoolAdapter = new CustomizationSelectSchoolAdapter(this);
        // A saved id becomes a bare SchoolEntity that carries only that id and is added to the
        // adapter's selection; with no saved id, nothing starts out selected.
        if (!TextUtils.isEmpty(schoolID)) {
            SchoolEntity schoolEntity = new SchoolEntity();
            schoolEntity.setSchoolID(Integer.parseInt(schoolID));
            mSelectSchoolAdapter.getSelectData().add(schoolEntity);
        }
        mSelectSchoolAdapter.setSp(true);
        mSelectSchoolAdapter.setSchoolData(list);
        listview.setAdapter(mSelectSchoolAdapter);
        // The empty view is shown in place of the list while the adapter reports no rows.
        listview.setEmptyView(findViewById(R.id.ll_no_content));

    }

    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.my_school));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
