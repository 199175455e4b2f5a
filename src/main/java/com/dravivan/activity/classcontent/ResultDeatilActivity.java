/*
 * Shows one exam's results for the current user's children as a table: a header row built at run
 * time with one column per child, above a list filled by ResultDeatilAdapter. onCreate reads the
 * class and result IDs from the launch intent, lets ResultPresenter attach itself through
 * setPresenter, builds the views, then initData collects child IDs and asks the presenter for the
 * results. The presenter answers through handleParentsGetResult, which rebuilds the header and
 * gives the same list to the adapter. The exam-list and file-download callbacks of the contract
 * have empty bodies here.
 */
package com.dravivan.activity.classcontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.adapter.ResultDeatilAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassExamRecordEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.Examination;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.view.ResultContract;
import com.dravivan.view.ResultPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试详情
 */

public class ResultDeatilActivity extends BaseActivity implements ResultContract.View {

    private ResultContract.Presenter mPresenter;

    private ListView mListview;

    private ResultDeatilAdapter mMyAdapter;

    private String mResultID;

    private int mClassID;

    private LinearLayout mFrameTitle;

    private LinearLayout.LayoutParams mLayoutParams;

    /**
     * Packs the class ID and the exam record ID under the keys that onCreate reads back, so
     * "CLASS_ID" and "RESULT_ID" must match on both sides.
     */
    public static void actionLuanch(Context context, int classID, String examID) {

        context.startActivity(new Intent(context,
                ResultDeatilActivity.class).
                putExtra("CLASS_ID",
                        classID).
                putExtra("RESULT_ID", examID));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_detail);

        Intent intent = getIntent();
        // A missing class ID becomes -1, and a missing result ID comes back as null.
        mClassID = intent.getIntExtra("CLASS_ID", -1);
        mResultID = intent.getStringExtra("RESULT_ID");

        // mPresenter is assigned only in setPresenter, and initData uses it a few lines down, so
        // this construction must have called setPresenter by the time it returns.
        new ResultPresenter(this);

        showProgress("请稍等...");

        initView();

        initData();
    }

    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));

        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle("考试详情");
        titleModule.showActionLeftIcon(true);

        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // One params object with width 0 and weight 1 is shared by every header cell, so each
        // column gets an equal share of the row's width.
        mLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutParams.weight = 1;

        mFrameTitle = (LinearLayout) findViewById(R.id.frameTitle);

        mListview = (ListView) findViewById(R.id.listview);
        mMyAdapter = new ResultDeatilAdapter(this);
        mListview.setAdapter(mMyAdapter);
    }

    private void initData() {
        List<MyAboutUser> aboutUsers = new ArrayList<>();
        // The list goes in empty and is read right after, so the query fills it in place.
        YueyunClient.getClassSercice().queryMyAboutUser(aboutUsers);
        List<Integer> childID = new ArrayList<>();
        for (int i = 0; i < aboutUsers.size(); i++) {
            MyAboutUser aboutUser = aboutUsers.get(i);
            // Only users whose property is not 1 are kept; their IDs become both the table's
            // columns and the filter for the result request.
            if (aboutUser.getUserProperty() != 1) {
                childID.add(aboutUser.getUserIDD());
            }
        }

        // Each child's name is asked for before the results arrive; showTitle calls getUserName
        // again for the same IDs when it labels the columns.
        for (int i = 0; i < childID.size(); i++) {
            mPresenter.getUserName(childID.get(i));
        }

        // Sent once per opening of the screen; the reply comes back through
        // handleParentsGetResult.
        mPresenter.reqParentsGetResult(mClassID, mResultID, 0, childID);
    }

    @Override
    public void showError(int errorCode) {

        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(ResultContract.Presenter presenter) {

        this.mPresenter = presenter;
    }

    @Override
    public void handleExaminationList(List<ClassExamRecordEntity> votingEntities) {

    }

    @Override
    protected void onDestroy() {


        super.onDestroy();
        mPresenter.recycle();
    }

    @Override
    public void handleParentsGetResult(List<Examination> votingEntityList) {

        // A null or empty reply leaves the previous header and rows as they were.
        if (votingEntityList != null && votingEntityList.size() > 0) {
            showTitle(votingEntityList);
        }
    }

    private void showTitle(List<Examination> votingEntityList) {


        // Clearing first makes each reply a fresh rebuild instead of appending a second set of
        // columns.
        mFrameTitle.removeAllViews();


        // The first cell is a fixed label column, so with two results the row ends up as three
        // equal cells: the label and two child names.
        TextView textView = new TextView(ResultDeatilActivity.this);
        textView.setText("类型");
        textView.setTextSize(14);
        textView.setTextColor(ContextCompat.getColor(this, R.color.white));
        textView.setLayoutParams(mLayoutParams);
        textView.setGravity(Gravity.CENTER);
        mFrameTitle.addView(textView);

        for (int i = 0; i < votingEntityList.size(); i++) {
            Examination votingEntity = votingEntityList.get(i);

            TextView tv = new TextView(ResultDeatilActivity.this);
            String name = mPresenter.getUserName(votingEntity.getChildID());
            tv.setText(name);
            tv.setTextSize(14);
            tv.setTextColor(ContextCompat.getColor(this, R.color.white));
            tv.setLayoutParams(mLayoutParams);
            tv.setGravity(Gravity.CENTER);
            mFrameTitle.addView(tv);
        }

        // The adapter receives the same list whose order just set the column order.
        mMyAdapter.setDate(votingEntityList);
    }

    @Override
    public void handleFileDownload(String path) {

    }

}
