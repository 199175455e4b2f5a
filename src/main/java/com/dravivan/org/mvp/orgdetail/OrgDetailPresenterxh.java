/*
 * Drives a slimmer variant of the organization detail screen with the same SDK calls as
 * OrgDetailPresenter but fewer subscriptions and result paths. The constructor attaches to the
 * view and subscribes one typed org-change listener, plus mNotify for two function ids; recycle
 * removes those and clears the view. Article loads and leave-message loads each share one
 * callback, which ends progress and refresh state before showing an error or passing the whole
 * callback object on. One-shot requests such as subscribe or delete share mCallBack, which reports
 * only errors, so a success makes no view call. Every listener ignores input once view is null.
 */
package com.dravivan.org.mvp.orgdetail;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.UINotify;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

/**
 * detail presenter
 *
 */
public class OrgDetailPresenterxh implements OrgDetailContractxh.Presenter {

    /**
     * Cleared by recycle; each listener checks it before touching the UI.
     */
    private OrgDetailContractxh.View view;
    /**
     * Handles only the two ids registered in registNotify; any other id matches no case and is
     * ignored.
     */
    private UINotify<UIData> mNotify = new UINotify<UIData>() {
        @Override
        public void notify(UIData arg) {
            if (view != null) {
                int funcId = arg.getFuncId();
                switch (funcId) {
                    case 369098761://企业号内容推送通知
                        YLog.d("zhou", "mid=0x contentPush");
                        // For this id the payload must be an OrgArtical, otherwise the cast throws
                        // ClassCastException.
                        OrgArtical orgArtical = (OrgArtical) arg.getData();
                        view.handleOrgContentPush(orgArtical);
                        break;

                    case 369123584://自己的企业号列表有变动
                        view.handleMyOrgChanged();
                        break;
                }
            }
        }
    };
    private INotifyCallBack<OrgChangeNotify> mOrgChangeNotify = new INotifyCallBack<OrgChangeNotify>() {

        @Override
        public void notifyCallBack(OrgChangeNotify notify) {
            if (view != null) {
                view.handleOrgChange(notify);
            }
        }
    };

    /**
     * Serves both article directions; the view receives the raw callback and reads its contents
     * itself.
     */
    private INotifyCallBack<OrgArticalListCallback> mArticalListCallback = new INotifyCallBack<OrgArticalListCallback>() {

        @Override
        public void notifyCallBack(OrgArticalListCallback callback) {
            if (view != null) {
                int errorCode = callback.getErrorCode();
                view.dismissProgress();
                view.completeRefresh();
                if (errorCode != 0) {
                    view.showError(errorCode);
                } else {
                    view.handleOrgArticalListCallback(callback);
                }
            }
        }
    };
    /**
     * Unlike OrgDetailPresenter, a successful leave-message result is handed over as the whole
     * callback rather than unpacked.
     */
    private INotifyCallBack<LeaveMsgListCallback> mCallback = new INotifyCallBack<LeaveMsgListCallback>() {

        @Override
        public void notifyCallBack(LeaveMsgListCallback callback) {
            if (view != null) {
                int errorCode = callback.getErrorCode();
                view.dismissProgress();
                view.completeRefresh();

                if (errorCode != 0) {
                    view.showError(errorCode);
                } else {
                    view.handleGetLeaveMsgList(callback);
                }
            }
        }
    };

    /**
     * Field initializers, mCallBack included, have run before this body, so the listeners
     * registered here already exist.
     */
    OrgDetailPresenterxh(OrgDetailContractxh.View view) {
        this.view = view;
        view.setPresenter(this);
        registNotify();
    }

    /**
     * Three subscriptions, and unRegistNotify removes the same three. An id added here needs a
     * case in mNotify and a matching removal.
     */
    private void registNotify() {
        YueyunClient.getOrgService().registOrgChangeNotify(mOrgChangeNotify);
        YueyunClient.getOrgService().registNotifier(369098761, mNotify);
        YueyunClient.getOrgService().registNotifier(369123584, mNotify);
    }

    private void unRegistNotify() {
        YueyunClient.getOrgService().unRegistOrgChangeNotify(mOrgChangeNotify);
        YueyunClient.getOrgService().unRegistNotifier(369098761, mNotify);
        YueyunClient.getOrgService().unRegistNotifier(369123584, mNotify);
    }

    @Override
    public void loadOrgArticalUp(String orgId) {
        YueyunClient.getOrgService().getOrgArticalsUp(orgId, mArticalListCallback);
    }

    @Override
    public void loadOrgArticalDown(String orgId, long oldestTime) {
        YueyunClient.getOrgService().getOrgArticalsDown(orgId, oldestTime, mArticalListCallback);
    }

    @Override
    public void getOrgLeaveMsgUp(String orgId) {
        YueyunClient.getOrgService().getOrgLeaveMsgsUp(orgId, mCallback);
    }

    /**
     * Unsubscribes first, then nulls the view so that later replies are dropped.
     */
    @Override
    public void recycle() {
        unRegistNotify();
        view = null;
    }

    @Override
    public void getOrgLeaveMsgDown(String orgId, long oldestMsgTime) {
        // The SDK takes the timestamp before the org id here.
        YueyunClient.getOrgService().getOrgLeaveMsgsDown(oldestMsgTime, orgId, mCallback);
    }

    @Override
    public OrgEntity getOrgDetailAutoReq(String orgId) {
        return YueyunClient.getOrgService().getOrgDetailAutoReq(orgId);
    }

    @Override
    public void reqSubOrganize(String orgId) {
        YueyunClient.getOrgService().reqSubOrganize(orgId, mCallBack);
    }

    @Override
    public void reqUnsubscribeOrganize(String orgId) {
        // Uses the same SDK call as reqQuitOrganize and differs only by passing the constant 1
        // instead of 3.
        YueyunClient.getOrgService().reqReleaseRelationship(orgId, 1, mCallBack);
    }

    @Override
    public void reqQuitOrganize(String orgId) {
        YueyunClient.getOrgService().reqReleaseRelationship(orgId, 3, mCallBack);
    }

    @Override
    public void reqDelOrg(String orgId, String name) {
        // The caller's own name is fetched from the auth service at call time.
        YueyunClient.getOrgService().reqDelOrg(orgId, name, YueyunClient.getAuthService().getSelfName(), mCallBack);
    }

    @Override
    public boolean isSubed(String orgId) {
        return YueyunClient.getOrgService().isSubed(orgId);
    }

    @Override
    public boolean isJoined(String orgId) {
        return YueyunClient.getOrgService().isMember(orgId);
    }

    /**
     * Reports errors only. On success nothing beyond clearing the indicators reaches the view, so
     * subscribe, unsubscribe, quit and delete get no success notice from here.
     */
    private UICallback<UIData> mCallBack = new UICallback<UIData>() {

        @Override
        public void callback(UIData entry) {
            if (view != null) {
                int errorCode = entry.getErrorCode();
                // Cleared before the error check, so both outcomes end the loading state.
                view.dismissProgress();
                view.completeRefresh();
                if (errorCode != 0) {
                    view.showError(errorCode);
                }
            }
        }
    };
}
