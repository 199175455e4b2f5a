/*
 * Connects the circle feed view to the circle service by sending list, praise, delete, report and
 * content requests and routing their results and pushes back to the view. The constructor
 * registers the change and my-update listeners, and recycle unregisters them and clears the view.
 * That is why each callback checks the view for null first. List pages come back through their own
 * listener, which is passed with each load call instead of being registered. Action results share
 * one callback that turns errors into an ended refresh plus an error message, and successes into a
 * reply chosen by function id.
 */
package com.dravivan.circle.circlenew.mvp.circlemain;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleListCallback;
import com.dravivan.sdklib.yueyunsdk.circle.entities.MyCircleUpdateNotify;

public class CirclePresenter implements CircleMainContract.Presenter {
    private CircleMainContract.View view;

    public CirclePresenter(CircleMainContract.View view) {
        this.view = view;
        // Registering here means pushes can reach the view as soon as the presenter exists, before
        // the first page has loaded.
        registNotify();
    }

    private void registNotify() {
        YueyunClient.getCircleService().registCircleChangeNotify(mCircleChangeNotify);
        YueyunClient.getCircleService().registMyCircleUpdateNotify(mMyCircleUpdateNotify);
    }

    private UICallback<UIData> mCallback = new UICallback<UIData>() {
        @Override
        public void callback(UIData uiData) {
            if (view != null) {
                int funcId = uiData.getFuncId();
                int errorCode = uiData.getErrorCode();
                if (errorCode != 0) {
                    // Because every action request shares this path, an error from any of them
                    // also stops the list spinners.
                    view.refreshComplete();
                    view.showError(errorCode);
                } else {
                    // Only these two function ids produce a message; other successful requests get
                    // no reply here.
                    switch (funcId) {
                        case 335544322:   //删除说说
                            view.handleDelCircle();
                            break;
                        case 335544339:    //举报说说
                            view.handleCircleReport();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    private INotifyCallBack<CircleChangeNotify> mCircleChangeNotify = new INotifyCallBack<CircleChangeNotify>() {

        @Override
        public void notifyCallBack(CircleChangeNotify circleChangeNotify) {
            if (view != null) {
                view.handleDataChange(circleChangeNotify);
            }
        }
    };

    private INotifyCallBack<CircleListCallback> mGetCircleListCallback = new INotifyCallBack<CircleListCallback>() {

        @Override
        public void notifyCallBack(CircleListCallback callback) {
            if (view != null) {
                int errorCode = callback.getErrorCode();
                // A failed page stops the spinners and shows the error. A successful page is
                // handed on whole, empty pages included, and the view treats an empty page as the
                // end of the list.
                if (errorCode != 0) {
                    view.refreshComplete();
                    view.showError(errorCode);
                } else {
                    view.handleCircleListCallback(callback);
                }
            }
        }
    };

    private INotifyCallBack<MyCircleUpdateNotify> mMyCircleUpdateNotify = new INotifyCallBack<MyCircleUpdateNotify>() {
        @Override
        public void notifyCallBack(MyCircleUpdateNotify myCircleUpdateNotify) {
            if (view != null) {
                view.handleMyCircleUpdate(myCircleUpdateNotify);
            }
        }
    };

    @Override
    public void clickParise(String circleId) {
        YueyunClient.getCircleService().reqPraise(circleId,
                YueyunClient.getSelfId(), mCallback);
    }

    @Override
    @Deprecated
    public void clickUnParise(String circleId) {
        YueyunClient.getCircleService().reqCancelPraise(circleId,
                YueyunClient.getSelfId(), mCallback);
    }

    @Override
    public void deleteCircle(String circleId) {
        YueyunClient.getCircleService().reqDelShare(circleId, mCallback);
    }

    @Override
    public void reportCircle(String circleId) {
        YueyunClient.getCircleService().reqReportShare(circleId, mCallback);
    }

    @Override
    public void clickComment(String circleId, int commentLastNumber) {
        // This is forwarded straight to the view, so it may only be called before recycle.
        view.clickComment(circleId, commentLastNumber);
    }

    @Override
    public void recycle() {
        // Unregistering first stops further pushes. Request callbacks still in flight will still
        // arrive, but they find the view null.
        unRegistNotify();
        view = null;
    }

    private void unRegistNotify() {
        YueyunClient.getCircleService().unRegistCircleChangeNotify(mCircleChangeNotify);
        YueyunClient.getCircleService().unRegistMyCircleUpdateNotify(mMyCircleUpdateNotify);
    }

    @Override
    public void clickHeadView(int sponsorUserId) {
        view.clickHeadView(sponsorUserId);
    }

    @Override
    public void reqCircleContent(String circleId) {
        YueyunClient.getCircleService().reqCircleContent(circleId, mCallback);
    }

    @Override
    public void downloadFileTcp(String fileId, int type, boolean isCircleThumbnail) {
        YueyunClient.getCircleService().downloadFileTcp(fileId, type, isCircleThumbnail);
    }

    @Override
    public int getSelfId() {
        return YueyunClient.getSelfId();
    }

    @Override
    public String getUserNick(int userId) {
        return YueyunClient.getFriendService().getUserNick(userId);
    }

    @Override
    public void loadShareListUpTime() {
        YueyunClient.getCircleService().loadShareListUpTime(mGetCircleListCallback);
    }

    @Override
    public void loadShareListDownTime(long timestamp) {
        // timestamp is the publish time of the last entry the view holds, or 0 when it holds none.
        YueyunClient.getCircleService().loadShareListDownTime(timestamp, mGetCircleListCallback);
    }
}
