/*
 * Lists a class's exam records with load-more paging and opens one when it is tapped. onCreate
 * gets a ResultPresenter through setPresenter, asks whether the user teaches the class, builds the
 * list and requests the first page. Later pages are requested by pulling up, keyed by the
 * timestamp of the last loaded record. Pages arrive in handleExaminationList and are appended to
 * mData, the list given to the adapter. A tap opens the record's .xls file for a teacher,
 * downloading it first when it is not on disk, and opens ResultDeatilActivity for anyone else.
 */
package com.dravivan.activity.classcontent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.adapter.ResultAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassExamRecordEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.Examination;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;
import com.dravivan.view.ResultContract;
import com.dravivan.view.ResultPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ============================================================
 * 描述	:考试列表
 * ============================================================
 */

public class ResultListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        ResultContract.View, AdapterView.OnItemClickListener {
    private ArrayList<ClassExamRecordEntity> mData;
    private ResultContract.Presenter         mPresenter;

    private PullToRefreshListView mPullToRefreshListView;
    private ResultAdapter         mAdapter;
    private ListView              mListView;
    private int                   mClassId;

    private boolean mTeacher;

    /**
     * Builds the intent from the base context; onCreate reads the ID back from "CLASS_ID" and
     * falls back to -1.
     */
    public static void actionLuanch(Activity activity, int classId){

        activity.startActivity(new Intent(activity.getBaseContext(),
                ResultListActivity.class).putExtra("CLASS_ID", classId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = new ArrayList<ClassExamRecordEntity>();
        setContentView(R.layout.activity_result_list);

        mClassId = getIntent().getIntExtra("CLASS_ID", -1);

        // Must come before isTeacher and initView, because both use mPresenter and only
        // setPresenter assigns it.
        new ResultPresenter(this);

        showProgress("正在加载...");

        // Teacher status is read once here and decides the action of every later tap.
        mTeacher = mPresenter.isTeacher(mClassId);

        initView();

        // The first page sends timestamp 0 with 1 as the last argument, while later pages from
        // onPullUpToRefresh send 2.
        mPresenter.reqExaminationList(mClassId, 0, 1);
    }

    private void initView(){
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));

        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.class_home_result));
        titleModule.showActionLeftIcon(true);

        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        mPullToRefreshListView.setShowIndicator(false);
        // Only pulling from the end triggers a refresh, so pull-up means "load more" and
        // onPullDownToRefresh is left empty.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullToRefreshListView.setOnRefreshListener(this);

        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setEmptyView(findViewById(R.id.ll_no_content));
        mAdapter = new ResultAdapter(this);
        // This is the same mData instance that handleExaminationList appends to before calling
        // notifyDataSetChanged.
        mAdapter.setData(mData);
        mAdapter.setPresenter(mPresenter);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        // The paging key is the last loaded record's timestamp, so each request continues after
        // what is already shown.
        mPresenter.reqExaminationList(mClassId, getLastTimestamp(), 2);
    }

   private long getLastTimestamp(){

       // A null or empty list gives 0, the same value the first load sends; otherwise records
       // stamped 500, 400 and 300 give 300.
       return mData != null && !mData.isEmpty() ? mData.get(mData.size() - 1).getTimestamp(): 0;
   }

    @Override
    public void showError(int errorCode) {

        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

        // Lets the presenter stop the pull indicator without delivering any data.
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void setPresenter(ResultContract.Presenter presenter) {

        this.mPresenter = presenter;
    }

    @Override
    public void handleExaminationList(List<ClassExamRecordEntity> votingEntities) {
        // The indicator is stopped before the null check, so a page that fails still ends the pull
        // gesture.
        mPullToRefreshListView.onRefreshComplete();
        if(votingEntities == null){

            return;
        }

        // Pages are only appended; nothing in this class clears mData, so the list grows for the
        // life of the activity.
        mData.addAll(votingEntities);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleParentsGetResult(List<Examination> votingEntityList) {

    }

    @Override
    protected void onDestroy() {


        super.onDestroy();
        mPresenter.recycle();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Membership is checked again on every tap, unlike teacher status, which is fixed in
        // onCreate.
        if (!mPresenter.isInThisClass(mClassId)) {
            ToastUtils.showMessage(getString(R.string.no_in_class));
        } else {

            // The list position is shifted down by one to index mData, so position 1 maps to the
            // first record.
            ClassExamRecordEntity votingEntity = mData.get(position - 1);
            if (mTeacher) {
                // The name is built from the record's file ID with type 4 and the ".xls" suffix,
                // the same values the download call below passes, so the lookup and the download
                // use the same key.
                String fileName = YFileUtils.getFileNameByFileType(4, votingEntity.getFileId(), true, ".xls");
                String filePath = YFileHelper.getPathByName(fileName);
                File file = new File(filePath);
                // A file already on disk opens at once; otherwise the file is opened later in
                // handleFileDownload.
                if(file.exists()) {

                    FileUtils.openFile(this, file);
                }else {

                    mPresenter.downLoadFile(votingEntity.getFileId(), 4, true, ".xls");
                }

            } else {
                // Non-teachers go to the detail table, which reads this record ID as RESULT_ID.
                ResultDeatilActivity.actionLuanch(this, mClassId, votingEntity.getId());
            }
        }
    }

    @Override
    public void handleFileDownload(String path) {


        // Opens the path the presenter reports once a download started from onItemClick finishes.
        FileUtils.openFile(this, new File(path));
    }

}
