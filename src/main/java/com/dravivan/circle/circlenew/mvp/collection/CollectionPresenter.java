/*
 * Presenter linking the collection list screen to the circle service. Its constructor registers
 * for collection change notifications, and recycle unregisters them and drops the view. Load and
 * delete requests are forwarded to the service with the presenter's own callbacks, which push
 * results back into the view. Each callback checks the view for null, so results that arrive after
 * recycle are ignored.
 */
package com.dravivan.circle.circlenew.mvp.collection;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionListCallback;

class CollectionPresenter implements
        CollectionContract.Presenter {

    private CollectionContract.View view;

    CollectionPresenter(CollectionContract.View view) {
        this.view = view;
        // Registration starts in the constructor, so the view can get change events as soon as the
        // presenter exists.
        registNotify();
    }

    private void registNotify() {
        YueyunClient.getCircleService().registCollectionChangeNotify(mCollectionChange);
    }

    @Override
    public void recycle() {
        // Must be paired with the registration done in the constructor; clearing view also
        // silences any callback still pending.
        unRegistNotify();
        view = null;
    }

    private void unRegistNotify(){
        YueyunClient.getCircleService().unRegistCollectionChangeNotify(mCollectionChange);
    }

    private INotifyCallBack<CollectionListCallback> mCollectionListCallback = new INotifyCallBack<CollectionListCallback>() {
        @Override
        public void notifyCallBack(CollectionListCallback data) {
            // Loading is hidden and the refresh is ended before the error check, so the pull
            // indicator stops on both failure and success.
            if (view != null) {
                view.hideLoading();
                view.completeRefresh();
                // Any non-zero error code counts as a failure and skips the list update.
                if (data.getErrorCode() != 0) {
                    view.showError(data.getErrorCode());
                } else {
                    view.handleGetCollectionList(data.getRefreshType(), data.getCollectionEntities());
                }
            }
        }
    };

    private INotifyCallBack<CollectionChangeNotify> mCollectionChange = new INotifyCallBack<CollectionChangeNotify>() {
        @Override
        public void notifyCallBack(CollectionChangeNotify data) {
            if (view != null) {
                view.handleCollectionChange(data);
            }
        }
    };

    /**
     * Used for deletions; it only reports errors, and a successful delete makes no view call here.
     */
    private UICallback<UIData> callback = new UICallback<UIData>() {
        @Override
        public void callback(UIData data) {
            if (view != null) {
                int errorCode = data.getErrorCode();
                if (errorCode != 0) {
                    view.showError(errorCode);
                }
            }
        }
    };

    @Override
    public String queryOrgName(String orgId) {
        return YueyunClient.getOrgService().queryOrgName(orgId);
    }

    @Override
    public void reqDelCollectShare(String collectId) {
        YueyunClient.getCircleService().reqDelCollection(collectId,callback);
    }

    @Override
    public void loadMyCollectionUp() {
        YueyunClient.getCircleService().loadMyCollectionUp(mCollectionListCallback);
    }

    @Override
    public void loadMyCollectionDown(long excollectTime, boolean isF5) {
        // The time anchor and refresh flag are passed to the service unchanged; the same list
        // callback handles both directions.
        YueyunClient.getCircleService().loadMyCollectionDown(excollectTime,isF5,mCollectionListCallback);
    }
}
