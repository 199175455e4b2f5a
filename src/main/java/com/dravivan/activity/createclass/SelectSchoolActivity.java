/*
 * Lets the user search schools by name and returns the chosen one to the screen that started it
 * for a result. A search goes through the add-class presenter, whose answer refills the mData list
 * behind the adapter. Tapping a school sends its name and ID back with SELECT_RESPONSE. A trailing
 * placeholder row and a separate add button both open the add-school screen, and what that screen
 * returns is passed straight back to the caller in the same form.
 */
package com.dravivan.activity.createclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravivan.adapter.SelectSchoolAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.SearchModule;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SchoolEntity;
import com.dravivan.view.AddClassContract;
import com.dravivan.view.AddClassPresenter;

import java.util.ArrayList;
import java.util.List;

public class SelectSchoolActivity extends BaseActivity implements View.OnClickListener,AddClassContract.View,AdapterView.OnItemClickListener {
    private SearchModule mSearchContainer;
    /**
     * Name given to the placeholder row; onItemClick tells that row apart from real schools by
     * this name alone.
     */
    public static final String ADD_SCHOOL = "ADD_SCHOOL";
    private SelectSchoolAdapter mAdapter;
    /**
     * Handed to the adapter once, so later updates change this list in place and only need
     * notifyDataSetChanged.
     */
    private List<SchoolEntity> mData = new ArrayList<>();
    private ListView mListview;
    private AddClassContract.Presenter presenter;

    public static final int SELECT_REQUEST = 10005;
    public static final int SELECT_RESPONSE = 10006;
    public static void actionLuanch(Activity activity) {
        Intent intent = new Intent(activity.getBaseContext(),SelectSchoolActivity.class);
        activity.startActivityForResult(intent,SELECT_REQUEST);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school);
        // the presenter registers itself through setPresenter
        new AddClassPresenter(this);
        initView();
    }

    private void initView() {
        mSearchContainer = new SearchModule(findViewById(R.id.search_container));
        mSearchContainer.setEditHintText("请输入你想搜的学校");
        findViewById(R.id.tv_add_school).setOnClickListener(this);
        // The search module reports its clicks here, which is how tv_search and iv_finsh reach
        // onClick.
        mSearchContainer.setEvent(this);
        mAdapter = new SelectSchoolAdapter(this);
        mListview = (ListView) findViewById(R.id.listview);
        mAdapter.setData(mData);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(this);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_search) {
            String content = mSearchContainer.getEditText();
            // An empty search term is refused with a toast and never reaches the presenter.
            if (!TextUtils.isEmpty(content)) {
                presenter.searchSchool(content);
            } else {
                ToastUtils.showMessage("搜索内容不能为空");
            }
        } else if (v.getId() == R.id.iv_finsh) {
            finish();
        } else if (v.getId() == R.id.tv_add_school) {
            AddSchoolActivity.actionLuanch(this);
        }
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void handleCreateClass(ClassEntity classEntity) {

    }

    @Override
    public void setPresenter(AddClassContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleSearchClass(List<ClassEntity> classEntityList) {

    }

    @Override
    public void handleSearchSchool(List<SchoolEntity> schoolEntities) {
        mData.clear();
        // A null result leaves the list empty, so the no-school view shows. Any non-null result,
        // even an empty one, ends with the placeholder row, so in that case the list always has at
        // least one row.
        if (schoolEntities != null) {
            mData.addAll(schoolEntities);
            // trailing placeholder entry that opens the add-school screen
            SchoolEntity schoolEntity = new SchoolEntity();
            schoolEntity.setSchoolName(ADD_SCHOOL);
            mData.add(schoolEntity);
        }
        mListview.setEmptyView(findViewById(R.id.ll_no_school));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleAddSchool(int schoolID) {

    }

    /**
     * 回收资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.recycle();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SchoolEntity schoolEntity = mData.get(position);
        if (schoolEntity.getSchoolName().equals(ADD_SCHOOL)) {
            AddSchoolActivity.actionLuanch(this);
        } else {
            Intent data = new Intent();
            // These literal keys match CreateNewClassActivity.SCHOOL_NAME and SCHOOL_ID, which the
            // caller reads.
            data.putExtra("SCHOOL_NAME",schoolEntity.getSchoolName());
            data.putExtra("SCHOOL_ID",schoolEntity.getSchoolID());
            setResult(SELECT_RESPONSE,data);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == AddSchoolActivity.ADD_REQUEST) {
                // Only a non-null result from the add-school screen is passed on, with the ID
                // falling back to -1 when absent. This screen then closes, so the caller receives
                // the new school directly.
                Intent intent = new Intent();
                intent.putExtra("SCHOOL_NAME",data.getStringExtra("SCHOOL_NAME"));
                intent.putExtra("SCHOOL_ID",data.getIntExtra("SCHOOL_ID",-1));
                setResult(SELECT_RESPONSE,intent);
                finish();
            }
        }
    }
}
