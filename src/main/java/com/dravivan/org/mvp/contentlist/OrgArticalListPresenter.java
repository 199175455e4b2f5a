/*
 * Backs the org article list screen. When built, it registers for content pushes and org changes
 * on the org service; it then passes list loads to the SDK and relays the results to the view. The
 * view must call recycle when it is destroyed so both listeners are unregistered and later results
 * are dropped.
 */
package com.dravivan.org.mvp.contentlist;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.UINotify;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.OrgDefine;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;

class OrgArticalListPresenter implements OrgArticalListContract.Presenter {
    public static final String TAG = OrgContentListContract.class.getSimpleName();

    /**
     * Nulled by recycle; each callback checks it before touching the view.
     */
    private OrgArticalListContract.View view;

    OrgArticalListPresenter(OrgArticalListContract.View view){
        this.view = view;
        this.view.setPresenter(this);
        registNotify();
    }

    /**
     * Registers the same field instances that unRegistNotify removes; the fields are initialized
     * before the constructor body runs, so none is null here.
     */
    private void registNotify(){
        YueyunClient.getOrgService().registNotifier(OrgDefine.NOTIFY_CONTENT_PUSH, mNotify);
        YueyunClient.getOrgService().registOrgChangeNotify(mOrgChangeNotify);
    }

    @Override
    public void recycle() {
        unRegistNotify();
        view = null;
    }

    private void unRegistNotify() {
        YueyunClient.getOrgService().unRegistNotifier(OrgDefine.NOTIFY_CONTENT_PUSH, mNotify);
        YueyunClient.getOrgService().unRegistOrgChangeNotify(mOrgChangeNotify);
    }

    @Override
    public int queryDraftsCount() {
        return YueyunClient.getOrgService().queryDraftsCount();
    }

    @Override
    public boolean isMember(String orgId) {
        return YueyunClient.getOrgService().isMember(orgId);
    }

    @Override
    public void loadOrgArticalUp(String orgId) {
        // Both loads report to mArticalListCallback; the view tells them apart by the refresh type
        // carried in the result.
        YueyunClient.getOrgService().getOrgArticalsUp(orgId,mArticalListCallback);
    }

    @Override
    public void loadOrgArticalDown(String orgId, long lastOrgUpdateInfoTime) {
        YueyunClient.getOrgService().getOrgArticalsDown(orgId,lastOrgUpdateInfoTime,mArticalListCallback);
    }

    private UINotify<UIData> mNotify = new UINotify<UIData>(){

        @Override
        public void notify(UIData data) {
            if(view != null){
                int notifyId =data.getFuncId();
                Object object = data.getData();
                // The notifier is registered under NOTIFY_CONTENT_PUSH, and the id is checked
                // again before the payload is cast to OrgArtical.
                if(notifyId == OrgDefine.NOTIFY_CONTENT_PUSH){
                    //推送
                    OrgArtical artical = (OrgArtical) object;
                    view.handleOrgArticalPush(artical);
                }
            }
        }
    };

    private INotifyCallBack<OrgChangeNotify> mOrgChangeNotify = new INotifyCallBack<OrgChangeNotify>() {
        @Override
        public void notifyCallBack(OrgChangeNotify data) {
            if (view != null) {
                view.handleOrgChange(data);
            }
        }
    };

    private INotifyCallBack<OrgArticalListCallback> mArticalListCallback = new INotifyCallBack<OrgArticalListCallback>() {
        @Override
        public void notifyCallBack(OrgArticalListCallback data) {
            // Progress and refresh state are cleared on every result before the error code is
            // checked, so a failed load never leaves a spinner; on error the list is left as it
            // was.
            if(view != null) {
                int errorCode = data.getErrorCode();
                view.dismissProgress();
                view.completeRefresh();
                if (errorCode != 0) {
                    view.showError(errorCode);
                } else {
                    view.handleOrgArticalListCallback(data);
                }
            }
        }
    };
}
