/*
 * Presenter for the consultation screen: it forwards send and reply requests to the organisation
 * service and turns the answers into view calls. Its constructor binds itself to the view and
 * subscribes to user-change notifications, and recycle undoes both. Both callbacks drop events
 * once the view is cleared. Request results share one callback that first dismisses the progress
 * dialog, then shows the error code or routes success by function id.
 */
package com.dravivan.org.mvp.advisory;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;
import com.dravivan.sdklib.yueyunsdk.friend.entities.UserChangedNotify;

import java.util.List;

/**
 * 咨询的控制类
 */
class AdvisoryPresenter implements AdvisoryContract.Presenter {

    private AdvisoryContract.View view;

    /**
     * Receives the user-change notifications registered in the constructor and passes them to the
     * view.
     */
    private INotifyCallBack mNotify = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object param) {
            if(view != null) {
                final UIData uiData = (UIData) param;
                // 用户信息变更通知
                if(uiData.getFuncId() == FriendDefine.NOTIFY_USER_CHANGED) {
                    UserChangedNotify changed = (UserChangedNotify) uiData.getData();
                    view.handleUserChange(changed);
                }
            }
        }
    };

    /**
     * Shared by both requests; a non-zero error code goes to showError whichever request failed,
     * and an unmatched function id does nothing beyond dismissing progress.
     */
    private INotifyCallBack mCallback = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object param) {
            if(view != null) {
                UIData uiData = (UIData) param;
                view.dismissProgress();
                if(uiData.getErrorCode() != 0) {
                    view.showError(uiData.getErrorCode());
                }else {
                    int funcId = uiData.getFuncId();
                    switch (funcId) {
                        // 发送留言
                        case 369098784:
                            view.handleSendSucc();
                            break;

                        // 回复留言
                        case 369098790:
                            view.handleReplySucc();
                            break;
                    }
                }
            }
        }
    };

    AdvisoryPresenter(AdvisoryContract.View view) {
        this.view = view;
        // Registration happens here, so each instance must later be recycled to unregister
        // mNotify.
        this.view.setPresenter(this);
        registNotify();
    }

    private void registNotify() {
        YueyunClient.getFriendService().registNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);
    }

    private void unRegistNotify() {
        YueyunClient.getFriendService().unRegistNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);
    }

    @Override
    public void recycle() {
        // Clearing the view first turns any callback still in flight into a no-op.
        this.view = null;
        unRegistNotify();
    }

    /**
     * 发布一条留言
     * @param orgId 机构id
     * @param targetUserId 目标用户id
     * @param content 留言内容
     * @param filePaths 文件的filepath集合
     */
    @Override
    public void reqSendLeaveMsg(String orgId, int targetUserId, String content, List<String> filePaths) {
        YueyunClient.getOrgService().reqSendLeaveMsg(orgId, targetUserId, content, filePaths, mCallback);
    }

    @Override
    public void reqReplayLeaveMsg(String msgId, String content, List<String> filePaths) {
        YueyunClient.getOrgService().reqReplayLeaveMsg(msgId, content, filePaths, mCallback);
    }

    @Override
    public int getSelfId() {
        return YueyunClient.getSelfId();
    }
}
