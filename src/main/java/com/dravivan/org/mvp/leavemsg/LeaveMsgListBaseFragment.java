/*
 * Shared base for leave-message list screens built on a pull-to-refresh list. onCreateView creates
 * a LeaveMsgListPresenter, which binds itself through setPresenter, then builds the views and
 * calls the subclass's doLoad. Pulling down calls onRefresh, and pulling up calls onLoadMore with
 * the publish time of the last shown message. Answers come back in handleGetLeaveMsgList, which
 * replaces or extends mData and turns pull-up on or off by page size. onDestroyView recycles the
 * presenter and drops it.
 */
package com.dravivan.org.mvp.leavemsg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class LeaveMsgListBaseFragment extends BaseFragment implements LeaveMsgListContract.View,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    protected PullToRefreshListView refreshListView;
    protected ListView listView;
    protected OrgLeaveMessageAdapterNew adapter;

    /**
     * Messages shown by the adapter; handleGetLeaveMsgList changes the list in place and then
     * calls notifyDataSetChanged.
     */
    protected List<OrgLeaveMsgEntity> mData = new ArrayList<OrgLeaveMsgEntity>();


    protected LeaveMsgListContract.Presenter presenter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_leave_msg_list, container, false);

        // The presenter's constructor calls setPresenter, so presenter is already set when doLoad
        // runs.
        new LeaveMsgListPresenter(this);
        initViews(view);
        doLoad();
        return view;
    }


    protected void initViews(View view) {
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_lv);
        // The list starts with pull-down only; handleRefreshMode turns on pull-up once a full page
        // arrives.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setEmptyView(view.findViewById(R.id.ll_no_content));
        listView = refreshListView.getRefreshableView();
        adapter = new OrgLeaveMessageAdapterNew();
        adapter.setOnItemClickListener(new OrgLeaveMessageAdapterNew.OnItemClickListener() {
            @Override
            public void onItemClick(OrgLeaveMsgEntity entity) {
                // The item is marked read and redrawn before the detail screen opens, so its
                // unread look clears without a reload.
                entity.setReaded(true);
                adapter.notifyDataSetChanged();
                OrgLeaveMsgDetailActivity.actionLuanch(getContext(), entity.getMsgId());
            }
        });
        adapter.setMessages(mData);
        listView.setAdapter(adapter);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        onRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // Paging uses the publish time of the last item in mData as the cursor passed to
        // onLoadMore.
        long timestamp = getLastMsgTimestamp();
        onLoadMore(timestamp);
    }

    private long getLastMsgTimestamp() {
        long timestamp = mData.get(mData.size() - 1).getPubTime();
        return timestamp;
    }

    protected abstract void onRefresh();

    protected abstract void onLoadMore(long timestamp);

    @Override
    public void showError(int code) {
        showErrorToast(code);
    }

    @Override
    public void completeRefresh() {
        // The indicator is stopped only while it is spinning, and nothing happens before initViews
        // has set the list.
        if (refreshListView != null && refreshListView.isRefreshing()) {
            refreshListView.onRefreshComplete();
        }
    }

    @Override
    public void setPresenter(LeaveMsgListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleGetLeaveMsgList(String orgId, LeaveMsgListCallback.RefreshType refreshType, List<OrgLeaveMsgEntity> entities) {
        // Only a refresh from the top replaces the list; loading older messages appends
        if (refreshType == LeaveMsgListCallback.RefreshType.REFRESH_UP) {
            mData.clear();
        }

        if(entities != null && !entities.isEmpty()) {
            mData.addAll(entities);
        }
        adapter.notifyDataSetChanged();
        handleRefreshMode(entities);
    }

    protected void handleRefreshMode(List<OrgLeaveMsgEntity> entities) {
        // A page of fewer than 10 items, or none, is taken as the end, so pull-up is disabled: 7
        // entries give PULL_FROM_START and 10 give BOTH.
        if (entities == null || entities.size() < 10) {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void onDestroyView() {
        // Recycling clears the presenter's view and unregisters its listener, so callbacks that
        // arrive after the view is gone are ignored.
        if (presenter != null) {
            presenter.recycle();
            setPresenter(null);
        }
        super.onDestroyView();
    }
    protected abstract void doLoad();
    @Override
    public abstract void handleLeaveMsgChange(LeaveMsgChangeNotify change);
}
