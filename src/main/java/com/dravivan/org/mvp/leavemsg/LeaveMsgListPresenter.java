/*
 * Presenter for leave-message lists: the Up methods request without a cursor, the Down methods
 * pass a timestamp, and all of them share mCallback. mCallback stops the view's progress and
 * refresh indicators, then either shows the error or passes the org id, refresh type and entries
 * to the view. The view uses the refresh type to decide whether to replace the list or append to
 * it. The constructor also registers mLeaveMsgChange, and recycle clears the view and unregisters
 * it.
 */
package com.dravivan.org.mvp.leavemsg;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;

import java.util.List;

public class LeaveMsgListPresenter implements LeaveMsgListContract.Presenter{

    private LeaveMsgListContract.View view;

    LeaveMsgListPresenter(LeaveMsgListContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        // Registering here means change notifications reach the view from construction until
        // recycle.
        registNotify();
    }

    private void registNotify() {
        YueyunClient.getOrgService().registLeaveMsgChangeNotify(mLeaveMsgChange);
    }

    @Override
    public void recycle() {
        // The view is cleared first, so a notification that arrives before unregistering is
        // dropped by the null check.
        this.view = null;
        unRegistNotify();
    }

    private void unRegistNotify() {
        YueyunClient.getOrgService().unRegistLeaveMsgChangeNotify(mLeaveMsgChange);
    }

    @Override
    public void getMyPubLeaveMsgsUp() {
        YueyunClient.getOrgService().getMyPubLeaveMsgsUp(mCallback);
    }

    @Override
    public void getMyReceivedLeaveMsgsUp() {
        YueyunClient.getOrgService().getMyReceivedLeaveMsgsUp(mCallback);
    }

    @Override
    public void getMyPubLeaveMsgsDown(long timestamp) {
        YueyunClient.getOrgService().getMyPubLeaveMsgsDown(timestamp, mCallback);
    }

    @Override
    public void getMyReceivedLeaveMsgsDown(long timestamp) {
        YueyunClient.getOrgService().getMyReceivedLeaveMsgsDown(timestamp, mCallback);
    }

    @Override
    public void getOrgLeaveMsgUp(String orgId) {
        YueyunClient.getOrgService().getOrgLeaveMsgsUp(orgId, mCallback);
    }

    @Override
    public void getOrgLeaveMsgDown(String orgId, long timestamp) {
        // The org service takes the timestamp before the org id, the reverse of this method's
        // parameter order.
        YueyunClient.getOrgService().getOrgLeaveMsgsDown(timestamp, orgId, mCallback);
    }

    @Override
    public void getPushLeaveMsgUp() {
        YueyunClient.getOrgService().getPushLeaveMsgUp(mCallback);
    }

    @Override
    public void getPushLeaveMsgDown(long timestamp) {
        YueyunClient.getOrgService().getPushLeaveMsgDown(timestamp, mCallback);
    }

    @Override
    public void clearLeaveMsgRedPoint() {
        YueyunClient.getOrgService().clearLeaveMsgRedPoint();
    }

    @Override
    public int getSelfId() {
        return YueyunClient.getSelfId();
    }

    /**
     * One callback serves all eight list requests; the refresh type carried in the answer tells
     * the view which kind of request it was.
     */
    private INotifyCallBack<LeaveMsgListCallback> mCallback = new INotifyCallBack<LeaveMsgListCallback>() {
        @Override
        public void notifyCallBack(LeaveMsgListCallback callback) {
            if (view == null) {
                return;
            }
            int errorCode = callback.getErrorCode();
            // Both indicators are stopped before the error check, so they end on failure too.
            view.dismissProgress();
            view.completeRefresh();
            if (errorCode != 0) {
                view.showError(errorCode);
            } else {
                String orgId = callback.getOrgId();
                LeaveMsgListCallback.RefreshType refreshType = callback.getRefreshType();
                List<OrgLeaveMsgEntity> entities = callback.getContents();
                view.handleGetLeaveMsgList(orgId, refreshType, entities);
            }
        }
    };

    private INotifyCallBack<LeaveMsgChangeNotify> mLeaveMsgChange = new INotifyCallBack<LeaveMsgChangeNotify>() {
        @Override
        public void notifyCallBack(LeaveMsgChangeNotify leaveMsgChangeNotify) {
            if (view == null) {
                return;
            }
            view.handleLeaveMsgChange(leaveMsgChangeNotify);
        }
    };
}
