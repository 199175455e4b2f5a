package com.dravivan.org.mvp.leavemsg;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;

public class MyReceivedLeaveMsgListFragment extends LeaveMsgListBaseFragment {

    @Override
    protected void doLoad() {
        if (presenter != null) {
            showProgress("正在加载...");
            presenter.getMyReceivedLeaveMsgsUp();
        }
    }

    @Override
    protected void onRefresh() {
        if (presenter != null) {
            presenter.getMyReceivedLeaveMsgsUp();
        }
    }

    @Override
    protected void onLoadMore(long timestamp) {
        if (presenter != null) {
            presenter.getMyReceivedLeaveMsgsDown(timestamp);
        }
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
                int selfId = YueyunClient.getSelfId();
                if (entity.getTargetUserId() == selfId) {
                    mData.add(0, entity);
                }
            }

        } else if (changeType == LeaveMsgChangeNotify.ChangeType.DELETE) {

        }

        adapter.notifyDataSetChanged();
    }
}
