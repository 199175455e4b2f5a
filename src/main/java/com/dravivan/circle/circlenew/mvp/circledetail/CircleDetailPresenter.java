/*
 * Connects the detail screen to the YueyunClient services. Requests go out to the circle service,
 * and results and notices come back through four callback fields that forward them to the view.
 * The constructor registers the comment change notifier and three friend notifiers; recycle
 * removes them and clears view, so every callback checks view for null first. Comment list results
 * stop the refresh indicator and then either show an error or hand the list over, while praise and
 * delete results only stop the indicator and report a nonzero error.
 */
package com.dravivan.circle.circlenew.mvp.circledetail;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.UINotify;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CommentChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CommentListCallback;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;
import com.dravivan.sdklib.yueyunsdk.friend.entities.UserChangedNotify;

class CircleDetailPresenter implements CircleDetailContract.Presenter{

    public static final String TAG = CircleDetailPresenter.class.getSimpleName();

    /**
     * Set by the constructor and cleared by recycle.
     */
    private CircleDetailContract.View view;

    /**
     * Registration happens at once, so each instance needs a matching recycle call to unregister.
     */
    CircleDetailPresenter(CircleDetailContract.View view){
        this.view = view;
        registerNotify();
    }

    /** 318767616: user changed; 318768384 / 318768128: user head or nick updated **/
    private void registerNotify() {
        // One mNotify object serves all three friend notice ids and tells them apart by getFuncId.
        YueyunClient.getCircleService().registCommentChangeNotify(mCommentChangeNotify);
        YueyunClient.getFriendService().registNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);
        YueyunClient.getFriendService().registNotifier(FriendDefine.NOTIFY_USER_HEAD_NICK, mNotify);
        YueyunClient.getFriendService().registNotifier(FriendDefine.NOTIFY_FRIEND_LIST_CHANGE, mNotify);
    }

    @Override
    public void loadShareCommentListUp(String circleId) {
        // The result arrives in mCommentListCallback, the same handler used for loading more.
        YueyunClient.getCircleService().loadCircleCommentListUp(circleId, mCommentListCallback);
    }

    @Override
    public void loadShareCommentListDown(String circleId, long timestamp) {
        // timestamp comes from the view and is 0 when it holds no comments.
        YueyunClient.getCircleService().loadCircleCommentListDown(circleId, timestamp, mCommentListCallback);
    }

    /**
     * Shared by praise, cancel praise and comment deletion. It changes no data itself; it only
     * ends the refresh indicator and shows a nonzero error code.
     */
    private UICallback<UIData> mCallback = new UICallback<UIData>() {
        @Override
        public void callback(UIData data) {
            if(view != null){
                int errorCode = data.getErrorCode();
                view.refreshCompleted();
                if(errorCode != 0){
                    view.showError(errorCode);
                }
            }
        }
    };

    @Override
    public void reqPraise(String circleId) {
        // The praising user is the signed-in account given by YueyunClient.getSelfId().
        YueyunClient.getCircleService().reqPraise(circleId, YueyunClient.getSelfId(), mCallback);
    }

    @Override
    public void reqCancelPraise(String circleId) {
        YueyunClient.getCircleService().reqCancelPraise(circleId, YueyunClient.getSelfId(), mCallback);
    }

    @Override
    public void reqDelComment(String circleId, String commentId) {
        YueyunClient.getCircleService().reqDelComment(circleId, commentId, mCallback);
    }

    @Override
    public CircleEntity queryShareByIdDB(String shareId) {
        // Synchronous read from the local store; the result goes back to the caller unchanged.
        return YueyunClient.getCircleService().queryShareByIdDB(shareId);
    }

    /**
     * Forwards every comment change; filtering by post id is done by the view.
     */
    private INotifyCallBack<CommentChangeNotify> mCommentChangeNotify = new INotifyCallBack<CommentChangeNotify>() {
        @Override
        public void notifyCallBack(CommentChangeNotify changeNotify) {
            if(view != null){
                view.handleCommentChange(changeNotify);
            }
        }
    };

    private INotifyCallBack<CommentListCallback> mCommentListCallback = new INotifyCallBack<CommentListCallback>() {
        @Override
        public void notifyCallBack(CommentListCallback commentListCallback) {
            if(view != null){
                view.refreshCompleted();
                // On a nonzero error code the view gets only the error, and its comment list is
                // left untouched.
                if(commentListCallback.getErrorCode() != 0){
                    view.showError(commentListCallback.getErrorCode());
                }else{
                    view.handleCommentList(commentListCallback);
                }
            }
        }
    };

    /**
     * The cast depends on the notice id: NOTIFY_USER_CHANGED carries a UserChangedNotify, and the
     * other two carry a UserEntity. Any other id is ignored.
     */
    private UINotify<UIData> mNotify = new UINotify<UIData>() {
        @Override
        public void notify(UIData uiData) {
            if(view != null){
                int notifyId = uiData.getFuncId();
                if(notifyId == FriendDefine.NOTIFY_USER_CHANGED){
                    UserChangedNotify userChangedNotify = (UserChangedNotify) uiData.getData();
                    view.handleUserChange(userChangedNotify);
                }else if(notifyId == FriendDefine.NOTIFY_USER_HEAD_NICK || notifyId == FriendDefine.NOTIFY_FRIEND_LIST_CHANGE){
                    UserEntity userEntity = (UserEntity) uiData.getData();
                    view.handleUserHeadNick(userEntity);
                }
            }
        }
    };

    private void unRegisterNotify(){
        // Mirrors registerNotify with the same callback objects and ids, so each registration is
        // removed.
        YueyunClient.getCircleService().unRegistCommentChangeNotify(mCommentChangeNotify);
        YueyunClient.getFriendService().unRegistNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);
        YueyunClient.getFriendService().unRegistNotifier(FriendDefine.NOTIFY_USER_HEAD_NICK, mNotify);
        YueyunClient.getFriendService().unRegistNotifier(FriendDefine.NOTIFY_FRIEND_LIST_CHANGE, mNotify);
    }

    @Override
    public void recycle() {
        // Unregisters first and then clears view, so callbacks still in flight hit the null checks
        // instead of a destroyed screen.
        unRegisterNotify();
        view = null;
    }
}
