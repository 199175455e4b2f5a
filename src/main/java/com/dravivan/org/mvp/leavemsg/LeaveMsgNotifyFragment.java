package com.dravivan.org.mvp.leavemsg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;

import java.util.List;

public class LeaveMsgNotifyFragment extends LeaveMsgListBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void doLoad() {
        presenter.getPushLeaveMsgUp();
    }

    // 留言推送不做下拉刷新
    @Override
    protected void onRefresh() {

    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        adapter = new OrgLeaveMessageAdapterNew();
        adapter.setMessages(mData);
        adapter.setOnItemClickListener(new OrgLeaveMessageAdapterNew.OnItemClickListener() {
            @Override
            public void onItemClick(OrgLeaveMsgEntity leaveEntity) {
                leaveEntity.setReaded(true);
                adapter.notifyDataSetChanged();
                OrgLeaveMsgDetailActivity.actionLuanch(getContext(), leaveEntity.getMsgId());
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void handleRefreshMode(List<OrgLeaveMsgEntity> contents) {
        if (contents == null || contents.size() < 10) {
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }else
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    protected void onLoadMore(long timestamp) {
        presenter.getPushLeaveMsgDown(timestamp);
    }

    @Override
    public void handleLeaveMsgChange(LeaveMsgChangeNotify leaveMsgChangeNotify) {
        LeaveMsgChangeNotify.ChangeType changeType = leaveMsgChangeNotify.getChangeType();
        OrgLeaveMsgEntity entity = leaveMsgChangeNotify.getEntity();

        if (changeType == LeaveMsgChangeNotify.ChangeType.UPDATE) {
            int i = mData.indexOf(entity);
            if (i != -1) {
                mData.set(i, entity);
            }
        } else if (changeType == LeaveMsgChangeNotify.ChangeType.NOTIFY) {
            int i = mData.indexOf(entity);
            if (i != -1) {
                mData.set(i, entity);
            } else {
                mData.add(0, entity);
            }

        } else if (changeType == LeaveMsgChangeNotify.ChangeType.DELETE) {

        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.clearLeaveMsgRedPoint();
    }

}
