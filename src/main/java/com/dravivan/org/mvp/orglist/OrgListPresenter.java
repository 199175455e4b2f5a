/*
 * Connects the organization list view to the organization service: it forwards the view's data
 * queries, starts a server sync, and turns service notifications into calls on the view. The
 * constructor binds itself to the view and registers its listeners at once, and recycle undoes
 * both. Every callback checks for a null view, so anything arriving after recycle is dropped.
 */
package com.dravivan.org.mvp.orglist;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.UINotify;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.ent.EntDefine;
import com.dravivan.sdklib.yueyunsdk.org.OrgDefine;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.List;

public class OrgListPresenter implements OrgListContract.Presenter {
    private OrgListContract.View view;
    /**
     * Shared by the three notification ids registered in registNotify; the function id of each
     * delivery selects the view method, and other ids are ignored.
     */
    private UINotify<UIData> mNotify = new UINotify<UIData>() {
        @Override
        public void notify(UIData data) {
            if (view == null) {
                return;
            }
            int notifyId = data.getFuncId();
            if (notifyId == OrgDefine.NOTIFY_ORG_SYNC_COMPLETE) {
                view.handleOrgSyncCompleted();
            } else if (notifyId == OrgDefine.NOTIFY_MY_ORG_CHANGE) {
                view.handleMyOrgChange();
            }else if (notifyId == EntDefine.NOTIFY_ENT_POST) {
                view.handleEntPostFinish();
            }

        }
    };


    public OrgListPresenter(OrgListContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        // The listener fields are declared below the constructor, but as instance initializers
        // they are already assigned when this runs.
        registNotify();
    }

    private void registNotify() {

        YueyunClient.getOldEntService().registNotifier(EntDefine.NOTIFY_ENT_POST, mNotify);
        YueyunClient.getOrgService().registNotifier(OrgDefine.NOTIFY_ORG_SYNC_COMPLETE, mNotify);
        YueyunClient.getOrgService().registOrgChangeNotify(mOrgChangeNotify);
        YueyunClient.getOrgService().registNotifier(OrgDefine.NOTIFY_MY_ORG_CHANGE, mNotify);
    }

    /**
     * Must mirror registNotify exactly, using the same listener objects, so that nothing keeps
     * calling into a finished view.
     */
    private void unRegistNotify() {
        YueyunClient.getOldEntService().unRegistNotifier(EntDefine.NOTIFY_ENT_POST, mNotify);
        YueyunClient.getOrgService().unRegistNotifier(OrgDefine.NOTIFY_ORG_SYNC_COMPLETE, mNotify);
        YueyunClient.getOrgService().unRegistOrgChangeNotify(mOrgChangeNotify);
        YueyunClient.getOrgService().unRegistNotifier(OrgDefine.NOTIFY_MY_ORG_CHANGE, mNotify);
    }

    private INotifyCallBack<OrgChangeNotify> mOrgChangeNotify = new INotifyCallBack<OrgChangeNotify>() {
        @Override
        public void notifyCallBack(OrgChangeNotify data) {
            if (view == null) {
                return;
            }
            view.handleOrgChange(data);
        }
    };


    @Override
    public void recycle() {
        unRegistNotify();
        // Cleared after unregistering so that any callback already queued finds null and returns.
        view = null;
    }

    @Override
    public void syncOrganizeList() {
        YueyunClient.getOrgService().syncOrganizeList(mCallback);
    }

    @Override
    public void getAllSubedOrgs(List<OrgEntity> mOrgList) {
        // Fills the caller's list in place; nothing is returned.
        YueyunClient.getOrgService().getAllSubedOrgs(mOrgList);
    }

    @Override
    public List<OrgEntity> getALLValidateOrgs() {
        return YueyunClient.getOrgService().getALLValidateOrgs();
    }

    @Override
    public void getAllJoinedOrgs(List<OrgEntity> mOrgList) {
        YueyunClient.getOrgService().getAllJoinedOrgs(mOrgList);
    }

    @Override
    public String getDefaultOrgId() {
        return YueyunClient.getOrgService().getDefaultOrgId();
    }

    private UICallback<UIData> mCallback = new UICallback<UIData>() {
        @Override
        public void callback(UIData data) {
            if (view == null) {
                return;
            }
            int errorCode = data.getErrorCode();
            view.dismissProgress();
            // A nonzero code shows an error, yet the list is still reloaded from the local store,
            // so whatever is cached is displayed either way.
            if (errorCode != 0) {
                view.showError(errorCode);
            }
            view.handleSyncOrganizeList();
        }
    };

}
