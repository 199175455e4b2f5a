/*
 * Lists the users who have read one class content item. The class id, content id and content type
 * come from the launch extras. onCreate creates the presenter, builds the list, then fills it once
 * from a local query. Notices that user names have changed redraw the list, and onDestroy recycles
 * the presenter.
 */
package com.dravivan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dravivan.ClassModuleContract;
import com.dravivan.ClassModulePresenter;
import com.dravivan.adapter.ContentReadListAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ContentRead;

import java.util.ArrayList;
import java.util.List;

public class ContentReadActivity extends BaseActivity implements ClassModuleContract.View{

    private ListView mListview;
    private ClassModuleContract.Presenter mPresenter;

    private int mClassID;
    private String mContentID;
    private int mContentType;
    private List<ContentRead> mData=new ArrayList<>();
    private ContentReadListAdapter mAdapter;

    public static void actionLuanch(Activity activity, int classID, String id,int contentType){
        activity.startActivity(new Intent(activity.getBaseContext(),ContentReadActivity.class)
        .putExtra("CLASS_ID",classID)
        .putExtra("CONTENT_ID",id)
        .putExtra("CONTENT_TYPE",contentType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_read);
        // mPresenter is assigned only through setPresenter, and initView hands mPresenter to the
        // adapter, so the presenter has to be created before initView.
        new ClassModulePresenter(this);
        Intent intent = getIntent();
        // Missing extras leave -1 for the class and the type, and null for the content id.
        mClassID=intent.getIntExtra("CLASS_ID",-1);
        mContentID=intent.getStringExtra("CONTENT_ID");
        mContentType=intent.getIntExtra("CONTENT_TYPE",-1);
        initView();
        initData();
    }

    private void initData() {
        // A single local query with no later reload. Its rows are added to mData, the list already
        // given to the adapter in initView, and the adapter is then notified.
        List<ContentRead> contentRead= YueyunClient.getClassSercice().queryContentUser(mContentID,mContentType);
        mData.addAll(contentRead);
        mAdapter.notifyDataSetChanged();
    }

    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle("查看阅读情况");
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListview = (ListView) findViewById(R.id.listview);
        // When the query returns no readers, the no-content view is shown in place of the list.
        mListview.setEmptyView(findViewById(R.id.ll_no_content));
        mAdapter = new ContentReadListAdapter(ContentReadActivity.this,mClassID);
        mAdapter.setPresenter(mPresenter);
        mListview.setAdapter(mAdapter);
        mAdapter.setData(mData);
    }


    @Override
    public void handleClassUserNameChange() {
        // Redraws the rows so that names fetched after the first display appear.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(ClassModuleContract.Presenter presenter) {
        mPresenter =presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.recycle();
    }
}
