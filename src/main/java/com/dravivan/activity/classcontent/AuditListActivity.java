/*
 * Shows a class's pending join requests, paged by pulling up. Constructing AuditPresenter with
 * this view must call setPresenter before initView runs, because that is the only place mPresenter
 * is assigned, and the adapter and the first request use it right away. The first page is asked
 * for with timestamp 0. Later pages pass the apply time of the last loaded entry. Results return
 * through the View methods: pages are appended and approved entries removed.
 */
package com.dravivan.activity.classcontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.adapter.AuditListAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import com.dravivan.view.AuditContract;
import com.dravivan.view.AuditPresenter;

import java.util.ArrayList;
import java.util.List;

public class AuditListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AuditContract.View {


    private AuditContract.Presenter mPresenter;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private AuditListAdapter mAuditListAdapter;
    private List<AuditUserEntity> mData = new ArrayList<>();
    private int mClassId;

    public static void actionLuanch(Context context, int classId) {
        context.startActivity(new Intent(context, AuditListActivity.class).putExtra("CLASS_ID", classId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_list);
        // Falls back to -1 when the launching Intent has no CLASS_ID.
        mClassId = getIntent().getIntExtra("CLASS_ID", -1);
        new AuditPresenter(this);
        initView();
        mPresenter.reqAuditList(mClassId, 0L);
    }

    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.audit_list));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        mPullToRefreshListView.setShowIndicator(false);
        // PULL_FROM_END allows only pull-up, so onPullUpToRefresh is the only refresh path and
        // onPullDownToRefresh stays empty.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullToRefreshListView.setOnRefreshListener(this);

        mListView = mPullToRefreshListView.getRefreshableView();
        mAuditListAdapter = new AuditListAdapter(this, mClassId);
        mAuditListAdapter.setData(mData);
        mAuditListAdapter.setPresenter(mPresenter);
        mListView.setAdapter(mAuditListAdapter);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mPresenter.reqAuditList(mClassId, getLastTimestamp());
    }

    private long getLastTimestamp() {
        // Paging cursor is the apply time of the last entry in mData, or 0 when nothing is loaded.
        // For example, entries ending with apply time 300 make the next request pass 300.
        return mData != null && !mData.isEmpty() ? mData.get(mData.size() - 1).getApplyTime() : 0L;
    }

    @Override
    public void showError(int error) {
        showErrorToast(error);
    }

    @Override
    public void completeRefresh() {
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void setPresenter(AuditContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void handleAuditList(List<AuditUserEntity> list) {
        // The refresh spinner is stopped before the null check, so a null page still ends the
        // pull-up.
        mPullToRefreshListView.onRefreshComplete();
        if (list != null) {
            mData.addAll(list);
            mAuditListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleAuditUserAddClass(String contentID) {
        // Entries are matched by comparing getId with the content id reported for the audited
        // request.
        for (int i = 0; i < mData.size(); i++) {
            AuditUserEntity auditUserEntity = mData.get(i);
            if (auditUserEntity.getId().equals(contentID)) {
                mData.remove(i);
            }
        }
        mAuditListAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleUserChange() {
        // Only redraws the rows; mData is not reloaded.
        mAuditListAdapter.notifyDataSetChanged();
    }
}
