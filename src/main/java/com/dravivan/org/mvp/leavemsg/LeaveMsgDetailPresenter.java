/*
 * Presenter for one leave message: it forwards queries and requests to the org and friend services
 * and relays two kinds of notification to its view. The constructor registers a leave-message
 * change listener and a user-changed listener. recycle clears the view and unregisters both, so
 * each presenter should end with recycle to undo those registrations. queryLeaveMsg, getUserNick
 * and getSelfId return their answers directly, while the other methods only send requests.
 */
package com.dravivan.org.mvp.leavemsg;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;

public class LeaveMsgDetailPresenter implements LeaveMsgDetailContract.Presenter{

    private LeaveMsgDetailContract.View view;

    LeaveMsgDetailPresenter(LeaveMsgDetailContract.View view) {
        this.view = view;
        view.setPresenter(this);
        // Registration happens in the constructor, so notifications can reach the view as soon as
        // the presenter exists.
        registNotify();
    }

    private void registNotify() {
        YueyunClient.getOrgService().registLeaveMsgChangeNotify(mLMChangeNotify);
        YueyunClient.getFriendService().registNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);
    }

    @Override
    public void recycle() {
        // The view is cleared before unregistering, so a notification that arrives in between is
        // dropped by the null checks in the listeners.
        this.view = null;
        unRegistNotify();
    }

    private void unRegistNotify() {
        YueyunClient.getOrgService().unRegistLeaveMsgChangeNotify(mLMChangeNotify);
        YueyunClient.getFriendService().unRegistNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);
    }

    @Override
    public OrgLeaveMsgEntity queryLeaveMsg(String msgId) {
        return YueyunClient.getOrgService().queryLeaveMsg(msgId);
    }

    @Override
    public void reqLeaveMsgContent(String msgId) {
        YueyunClient.getOrgService().reqLeaveMsgContent(msgId);
    }

    @Override
    public void reqLeaveMsgReplayDetail(String msgId) {
        YueyunClient.getOrgService().reqLeaveMsgReplayDetail(msgId);
    }

    @Override
    public String getUserNick(int userId) {
        return YueyunClient.getFriendService().getUserNick(userId);
    }

    @Override
    public void downloadLeaveMsgTxt(String fileId) {
        YueyunClient.getOrgService().downloadLeaveMsgTxt(fileId);
    }

    @Override
    public int getSelfId() {
        return YueyunClient.getSelfId();
    }

    @Override
    public void setLeaveMsgReaded(String msgId) {
        YueyunClient.getOrgService().setLeaveMsgReaded(msgId);
    }

    private INotifyCallBack<LeaveMsgChangeNotify> mLMChangeNotify = new INotifyCallBack<LeaveMsgChangeNotify>() {
        @Override
        public void notifyCallBack(LeaveMsgChangeNotify lveaMsgChangeNotify) {
            if (view == null) {
                return;
            }
            view.handleLMChange(lveaMsgChangeNotify);
        }
    };

    private INotifyCallBack mNotify = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object data) {
            if (view == null) {
                return;
            }
            // The friend service hands over a raw object, which is cast to UIData and has its
            // function id checked again, so only user-changed events reach the view.
            UIData uiData = (UIData)data;
            int funcId = uiData.getFuncId();
            if (funcId == FriendDefine.NOTIFY_USER_CHANGED) {
                view.handleUserChange();
            }
        }
    };
}
