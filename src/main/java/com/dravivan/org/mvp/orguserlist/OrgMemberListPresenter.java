/*
 * Links the member list view to the client SDK's org and friend services. Construction registers
 * the presenter with its view and subscribes four notifiers and two change listeners; recycle
 * removes the same subscriptions and drops the view, after which every callback is ignored. Member
 * page queries and member deletion share one callback, which either reports an error code to the
 * view or routes the result by function id. The notifiers pass org, member and friend-service
 * events on to the view.
 */
package com.dravivan.org.mvp.orguserlist;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.UINotify;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgMemberEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgUserChangeNotify;

import java.util.List;

public class OrgMemberListPresenter implements OrgMemberListContract.Presenter {

    private OrgMemberListContract.View view;

    /**
     * Calling setPresenter here is how the fragment's presenter field gets filled, since the
     * fragment keeps only a local reference.
     */
    OrgMemberListPresenter(OrgMemberListContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        registNotify();
    }

    @Override
    public void recycle() {
        // Must undo exactly what registNotify subscribed, so an id added to one list has to be
        // added to the other.
        unRegistNotify();
        view = null;
    }

    private void unRegistNotify() {
        YueyunClient.getFriendService().unRegistNotifier(318767616,
                mNotifier);
        YueyunClient.getFriendService().unRegistNotifier(318768128,
                mNotifier);
        YueyunClient.getFriendService().unRegistNotifier(318768384,
                mNotifier);
        YueyunClient.getOrgService().unRegistOrgUserChangeNotify(mOrgUserChangeNotify);
        YueyunClient.getOrgService().unRegistOrgChangeNotify(mOrgChangeNotify);
        YueyunClient.getOrgService().unRegistNotifier(369123584,
                mNotifier);

    }

    private void registNotify() {
        YueyunClient.getFriendService().registNotifier(318767616,
                mNotifier);
        YueyunClient.getFriendService().registNotifier(318768128,
                mNotifier);
        YueyunClient.getFriendService().registNotifier(318768384,
                mNotifier);
        YueyunClient.getOrgService().registOrgUserChangeNotify(mOrgUserChangeNotify);
        YueyunClient.getOrgService().registOrgChangeNotify(mOrgChangeNotify);
        YueyunClient.getOrgService().registNotifier(369123584,
                mNotifier);
    }

    @Override
    public OrgEntity getOrgDetailAutoReq(String orgId) {
        return YueyunClient.getOrgService().getOrgDetailAutoReq(orgId);
    }

    @Override
    public void reqDeleteOrganizeUser(String orgId, int uid) {
        YueyunClient.getOrgService().reqDeleteOrganizeUser(orgId, uid, 3, mCallback);
    }

    @Override
    public void reqGetOrganizeUserList(String orgId, int page) {
        // Page indexes are zero-based, matching the fragment's first request for page 0.
        YueyunClient.getOrgService().queryOrgainzeMembersByPage(orgId,page,
                mCallback);
    }

    @Override
    public int getSelfId() {
        return YueyunClient.getSelfId();
    }

    @Override
    public boolean isUser(String orgId) {
        return YueyunClient.getOrgService().isMember(orgId);
    }

    private INotifyCallBack<OrgChangeNotify> mOrgChangeNotify = new INotifyCallBack<OrgChangeNotify>() {
        @Override
        public void notifyCallBack(OrgChangeNotify orgChangeNotify) {
            // Each listener checks for a null view so that notices arriving after recycle are
            // dropped.
            if (view != null) {
                view.handleOrgChange(orgChangeNotify);
            }
        }
    };
    private INotifyCallBack<OrgUserChangeNotify> mOrgUserChangeNotify = new INotifyCallBack<OrgUserChangeNotify>() {
        @Override
        public void notifyCallBack(OrgUserChangeNotify orgUserChangeNotify) {
            if (view != null) {
                view.handleOrgUserChange(orgUserChangeNotify);
            }
        }
    };

    private UINotify<UIData> mNotifier = new UINotify<UIData>() {
        @Override
        public void notify(UIData uiData) {
            if (view != null) {
                // The function id picks the handler; ids not listed are ignored.
                int funcId = uiData.getFuncId();

                switch (funcId) {

                    case 318767616:
                    case 318768128:
                    case 318768384:
                        // Each of these three friend-service events just gives the current member
                        // list to the adapter again.
                        view.updateUserChange();
                        break;

                    case 369123584:
                        view.handleMyOrgChange();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    private UICallback<UIData> mCallback = new UICallback<UIData>() {
        @Override
        public void callback(UIData uiData) {
            if (view != null) {
                int funcId = uiData.getFuncId();
                int error = uiData.getErrorCode();
                // A non-zero error code is shown and nothing else happens, so a failed page
                // request leaves the fragment's page count and pull mode unchanged.
                if (error != 0) {
                    view.showError(error);
                    return;
                } else {
                    switch (funcId) {
                        case 369098779:
                            // The cast is unchecked; a null list here is ignored by
                            // handleGetMoreMem.
                            List<OrgMemberEntry> orgMemberEntrys = (List<OrgMemberEntry>) uiData.getData();
                            view.handleGetMoreMem(orgMemberEntrys);
                            break;

                        case 369098780:
                            // Only a toast is shown here; the list itself is not edited by this
                            // path.
                            view.handleOrgMemberDel();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    };
}
