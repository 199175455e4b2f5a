package com.dravivan.org.mvp.leavemsg;

import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;

public class MyPubLeaveMsgListFragment extends LeaveMsgListBaseFragment {

    @Override
    protected void doLoad() {
        showProgress("正在加载...");
        presenter.getMyPubLeaveMsgsUp();
    }

    @Override
    protected void onRefresh() {
        presenter.getMyPubLeaveMsgsUp();
    }

    @Override
    protected void onLoadMore(long timestamp) {
        presenter.getMyPubLeaveMsgsDown(timestamp);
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
                int selfId = presenter.getSelfId();
                if (entity.getPubUserId() == selfId) {
                    mData.add(0, entity);
                }
            }

        } else if (changeType == LeaveMsgChangeNotify.ChangeType.DELETE) {

        }

        adapter.notifyDataSetChanged();
    }
}
