/*
 * Connects the share-list screen to the circle service. The constructor stores the view and
 * registers two notification callbacks for circle changes and user circle updates. Each list load
 * passes a third callback with that request instead. All three forward to the view only while it
 * is set. recycle unregisters the two notifications and clears the view, so later list responses
 * are dropped.
 */
package com.dravivan.circle.circlenew.mvp.circlepersonal;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleListCallback;
import com.dravivan.sdklib.yueyunsdk.circle.entities.UserCircleUpdateNotify;

class ShareListPresenter implements ShareListContract.Presenter {

    //动态变化通知
    private INotifyCallBack<CircleChangeNotify> mCircleChangeNotify = new INotifyCallBack<CircleChangeNotify>() {
        @Override
        public void notifyCallBack(CircleChangeNotify data) {
            if(view != null) {
                view.handleCircleChange(data);
            }
        }
    };

    //跟新动态
    private INotifyCallBack<UserCircleUpdateNotify> mUserCircleUpdateNotify = new INotifyCallBack<UserCircleUpdateNotify>() {
        @Override
        public void notifyCallBack(UserCircleUpdateNotify data) {

            if(view != null) {
                view.handleUserCircleUpdate(data);
            }
        }
    };


    /**
     * Used by both load directions; it calls hideLoading before branching so the progress dialog
     * also closes on an error.
     */
    private INotifyCallBack<CircleListCallback> mGetCircleListCallback = new INotifyCallBack<CircleListCallback>() {
        @Override
        public void notifyCallBack(CircleListCallback data) {

            if(view !=null){
                int errorCode = data.getErrorCode();
                view.hideLoading();
                // A non-zero error code is shown as an error and leaves the view's list untouched;
                // 0 passes the data on for merging.
                if(errorCode != 0) {
                    view.showError(errorCode);
                }else {
                    view.handleCircleListCallback(data);
                }
            }
        }
    };

    private ShareListContract.View view;

    ShareListPresenter(ShareListContract.View view){
        this.view = view;
        registNotify();
    }

    private void unRegistNotify(){
        YueyunClient.getCircleService().unRegistCircleChangeNotify(mCircleChangeNotify);
        YueyunClient.getCircleService().unRegistUserCircleUpdateNotify(mUserCircleUpdateNotify);
    }

    private void registNotify(){
        YueyunClient.getCircleService().registCircleChangeNotify(mCircleChangeNotify);
        YueyunClient.getCircleService().registUserCircleUpdateNotify(mUserCircleUpdateNotify);
    }

    @Override
    public void recycle() {
        // Unregisters first and then clears the view; list responses still in flight find a null
        // view and do nothing.
        unRegistNotify();
        view = null;
    }

    @Override
    public void loadUserShareListUp(int userId) {
        YueyunClient.getCircleService().loadUserShareListTimeUp(userId,mGetCircleListCallback);

    }

    @Override
    public String getUserNick(int userId) {
        return YueyunClient.getFriendService().getUserNick(userId);
    }

    @Override
    public void loadUserShareListDown(int userId,long lastTimestamp) {
        // lastTimestamp is the publish time of the last post the view shows, or 0 when it shows
        // none.
        YueyunClient.getCircleService().loadUserShareListTimeDown(userId,lastTimestamp,mGetCircleListCallback);
    }
}
