/*
 * Presents an organization's detail screen by passing requests from its view to the Yueyun SDK org
 * service and sending each asynchronous answer back to the view. The constructor attaches itself
 * to the view and subscribes the push listeners: mNotify for numeric function ids from the org and
 * friend services, plus typed org-change and member-change callbacks. recycle removes those same
 * subscriptions and drops the view. Article loads, leave-message loads and one-shot requests each
 * share one callback object, which first ends progress and refresh state and then shows the error
 * code or dispatches the result. Every listener checks the view field, so replies that arrive
 * after recycle are ignored.
 */
package com.dravivan.org.mvp.orgdetail;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.UINotify;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.NotifyEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgMemberEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgUserChangeNotify;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.List;

/**
 * detail presenter
 *
 */
public class OrgDetailPresenter implements OrgDetailContract.Presenter {

    /**
     * The only link to the UI. It is set in the constructor and nulled by recycle. Each listener
     * below reads it at call time, so it also acts as the "still attached" flag.
     */
    private OrgDetailContract.View view;
    /**
     * One listener serves all five function ids registered in registNotify. It picks the view
     * handler from arg.getFuncId(); an id with no case matches nothing and does nothing.
     */
    private UINotify<UIData> mNotify = new UINotify<UIData>() {
        @Override
        public void notify(UIData arg) {
            if (view != null) {
                int funcId = arg.getFuncId();
                switch (funcId) {

                    case 369123584://自己的企业号列表有变动
                        view.handleMyOrgChange();
                        break;
                    // These three ids are the ones registered on the friend service rather than
                    // the org service, and all lead to the same view call.
                    case 318767616:
                    case 318768384:
                    case 318768128://好友列表有变更
                        view.handleUserChange();
                        break;
                    case 369098761://企业号内容推送通知
                        YLog.d("zhou", "mid=0x contentPush");
                        // For this id the payload must be an OrgArtical; any other data type would
                        // throw ClassCastException here.
                        OrgArtical orgArtical = (OrgArtical) arg.getData();
                        view.handleOrgContentPush(orgArtical);
                        break;
                }
            }
        }
    };
    /**
     * Typed listener for organization changes that passes the notify object through unchanged.
     */
    private INotifyCallBack<OrgChangeNotify> mOrgChangeNotify = new INotifyCallBack<OrgChangeNotify>() {

        @Override
        public void notifyCallBack(OrgChangeNotify notify) {
            if (view != null) {
                view.handleOrgChange(notify);
            }
        }
    };
    private INotifyCallBack<OrgUserChangeNotify> mOrgUserChangeNotify = new INotifyCallBack<OrgUserChangeNotify>() {

        @Override
        public void notifyCallBack(OrgUserChangeNotify notify) {
            if (view != null) {
                view.handleOrgUserChange(notify);
            }
        }
    };
    /**
     * Both article loads share this callback, so the view has to tell an upward load from a
     * downward one using the callback's own contents.
     */
    private INotifyCallBack<OrgArticalListCallback> mArticalListCallback = new INotifyCallBack<OrgArticalListCallback>() {

        @Override
        public void notifyCallBack(OrgArticalListCallback callback) {
            if (view != null) {
                int errorCode = callback.getErrorCode();
                // Progress and refresh indicators are cleared before the error check, so they stop
                // whether the load succeeded or failed.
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
     * Both leave-message loads share this callback. On success it unpacks the org id, refresh type
     * and content list, so the view receives them as separate arguments.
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
                    String orgId = callback.getOrgId();
                    LeaveMsgListCallback.RefreshType refreshType = callback.getRefreshType();
                    List<OrgLeaveMsgEntity> list = callback.getContents();
                    view.handleGetLeaveMsgList(orgId, refreshType, list);
                }
            }
        }
    };

    /**
     * Package-private, so only code in this package can create the presenter. All field
     * initializers, including mCallBack declared further down, have already run when this body
     * starts, so registNotify registers non-null listeners.
     */
    OrgDetailPresenter(OrgDetailContract.View view) {
        this.view = view;
        view.setPresenter(this);
        // Subscribing here means the presenter listens from the moment it exists. recycle is the
        // only place that unsubscribes these listeners.
        registNotify();
    }

    /**
     * Seven subscriptions in total: two typed callbacks and five numeric ids, all five routed to
     * mNotify. An id added here needs a matching case in mNotify and a matching unRegistNotifier
     * call.
     */
    private void registNotify() {
        YueyunClient.getOrgService().registOrgChangeNotify(mOrgChangeNotify);
        YueyunClient.getOrgService().registOrgUserChangeNotify(mOrgUserChangeNotify);
        YueyunClient.getOrgService().registNotifier(369123584, mNotify);
        YueyunClient.getOrgService().registNotifier(369098761, mNotify);
        // 好友列表变更通知
        YueyunClient.getFriendService().registNotifier(318767616, mNotify);
        YueyunClient.getFriendService().registNotifier(318768128, mNotify);
        YueyunClient.getFriendService().registNotifier(318768384, mNotify);
    }

    /**
     * Mirrors registNotify one for one, on the same service each listener was registered with.
     */
    private void unRegistNotify() {
        YueyunClient.getOrgService().unRegistOrgChangeNotify(mOrgChangeNotify);
        YueyunClient.getOrgService().unRegistNotifier(369123584, mNotify);
        YueyunClient.getOrgService().unRegistOrgUserChangeNotify(mOrgUserChangeNotify);
        YueyunClient.getOrgService().unRegistNotifier(369098761, mNotify);
        YueyunClient.getFriendService().unRegistNotifier(318767616, mNotify);
        YueyunClient.getFriendService().unRegistNotifier(318768128, mNotify);
        YueyunClient.getFriendService().unRegistNotifier(318768384, mNotify);
    }

    @Override
    public void loadOrgArticalUp(String orgId) {
        YueyunClient.getOrgService().getOrgArticalsUp(orgId, mArticalListCallback);
    }

    @Override
    public void loadOrgArticalDown(String orgId, long oldestTime) {
        // oldestTime is forwarded unchanged, and the reply comes back through mArticalListCallback
        // like the upward load.
        YueyunClient.getOrgService().getOrgArticalsDown(orgId, oldestTime, mArticalListCallback);
    }

    @Override
    public void getOrgLeaveMsgUp(String orgId) {
        YueyunClient.getOrgService().getOrgLeaveMsgsUp(orgId, mCallback);
    }

    /**
     * Unsubscribes before clearing the view. After this, any late reply or push finds view null
     * and is dropped.
     */
    @Override
    public void recycle() {
        unRegistNotify();
        view = null;
    }

    @Override
    public void getOrgLeaveMsgDown(String orgId, long oldestMsgTime) {
        // The SDK call takes the timestamp before the org id, which is the reverse of
        // getOrgArticalsDown.
        YueyunClient.getOrgService().getOrgLeaveMsgsDown(oldestMsgTime, orgId, mCallback);
    }

    @Override
    public void reqOrgService(final String orgId) {
        // The reply is handled by mCallBack. Errors are shown, and a success whose funcId has no
        // case there only clears the indicators.
        YueyunClient.getOrgService().reqOrgService(orgId, mCallBack);
    }

    @Override
    public OrgEntity getOrgDetailAutoReq(String orgId) {
        return YueyunClient.getOrgService().getOrgDetailAutoReq(orgId);
    }

    @Override
    public void queryPartOrgMembers(String orgid) {
        // Requests page index 0 only. Any reply goes through mCallBack.
        YueyunClient.getOrgService().queryOrgainzeMembersByPage(orgid, 0, mCallBack);
    }

    @Override
    public void reqAnsInviteOrganize(final int notifyId, final String mOrgId, final int userId, final int agree) {
        // The constant 3 is forwarded as-is; reqApplyJoinOrganize sends the same value.
        YueyunClient.getOrgService().reqAnsInviteOrganize(notifyId, mOrgId, userId, agree, 3, mCallBack);
    }

    @Override
    public void reqSign(String orgId, String lac, String cid) {
        YueyunClient.getOrgService().reqSign(orgId, lac, cid, mCallBack);
    }

    @Override
    public void reqSubOrganize(String orgId) {
        YueyunClient.getOrgService().reqSubOrganize(orgId, mCallBack);
    }

    @Override
    public void reqUnsubscribeOrganize(String orgId) {
        // Unsubscribe and quit both use reqReleaseRelationship and differ only in the constant
        // they pass: 1 here, 3 in reqQuitOrganize.
        YueyunClient.getOrgService().reqReleaseRelationship(orgId, 1, mCallBack);
    }

    @Override
    public void reqApplyJoinOrganize(String orgId, String reason) {
        YueyunClient.getOrgService().reqApplyJoinOrganize(orgId, reason, 3, mCallBack);
    }

    @Override
    public void reqQuitOrganize(String orgId) {
        YueyunClient.getOrgService().reqReleaseRelationship(orgId, 3, mCallBack);
    }

    @Override
    public void reqDelOrg(String orgId, String name) {
        // The signed-in user's name is fetched from the auth service at call time, so callers pass
        // only the org id and the name.
        YueyunClient.getOrgService().reqDelOrg(orgId, name, YueyunClient.getAuthService().getSelfName(), mCallBack);
    }

    /**
     * 查询企业号申请通知
     */
    @Override
    public NotifyEntry queryApplyNotify(String mOrgId) {
        // Synchronous query answered directly by the org service, with no callback involved.
        return YueyunClient.getOrgService().queryApplyNotify(mOrgId);
    }

    @Override
    public String queryOrgName(String orgId) {
        return YueyunClient.getOrgService().queryOrgName(orgId);
    }

    @Override
    public int getSelfId() {
        return YueyunClient.getSelfId();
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
     * Single reply handler for every one-shot request above. It is declared after the methods but
     * initialized with the other fields, before the constructor body runs.
     */
    private UICallback<UIData> mCallBack = new UICallback<UIData>() {

        @Override
        public void callback(UIData entry) {
            if (view != null) {
                int funcId = entry.getFuncId();
                int errorCode = entry.getErrorCode();
                // Indicators end before the error check, so a failed request does not leave a
                // spinner running.
                view.dismissProgress();
                view.completeRefresh();
                if (errorCode != 0) {
                    view.showError(errorCode);
                    // An error returns before the switch, so no success handler ever runs with a
                    // nonzero error code.
                    return;
                }
                // Dispatch depends only on funcId; the ids 369098768 and 369098771 both lead to
                // handleOrgApply.
                switch (funcId) {
                    case 369098777:
                        view.handleSubOrg();
                        break;
                    case 369098768:
                    case 369098771:
                        view.handleOrgApply();
                        break;
                    case 369098779:
                        // Unchecked cast: for this id the data must be a List of OrgMemberEntry,
                        // otherwise using its elements fails with ClassCastException.
                        List<OrgMemberEntry> memberList = (List<OrgMemberEntry>) entry.getData();
                        view.handleGetOrgUsers(memberList);
                        break;
                    case 369098796:
                        // For this id the payload is a String, which is shown as a tip.
                        String msg = (String) entry.getData();
                        view.showTip(msg);
                        break;
                    case 369098769:
                        view.handleApplyAdd();
                        break;
                    // Any other successful id is accepted silently once the indicators are
                    // cleared.
                    default:
                        break;
                }
            }
        }
    };
}
