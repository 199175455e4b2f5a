/*
 * Bridges the SDK services to the org home list view. The constructor attaches itself to the view,
 * then registers one UINotify for three function ids plus a separate org-change callback. Incoming
 * events go to the view's handle methods while a view is attached. recycle unregisters the same
 * set and drops the view, after which callbacks are ignored. The data getters delegate straight to
 * the org service.
 */
package com.dravivan.org.mvp.orglist;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.UINotify;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.ent.EntDefine;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.List;

public class OrgHomeListPresenter implements OrgHomeListContract.Presenter {

    private OrgHomeListContract.View view;

    /**
     * Field initializers run before this body, so mNotify and mOrgChangeNotify already exist when
     * registNotify passes them to the services.
     */
    public OrgHomeListPresenter(OrgHomeListContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        registNotify();
    }

    private INotifyCallBack<OrgChangeNotify> mOrgChangeNotify = new INotifyCallBack<OrgChangeNotify>() {
        @Override
        public void notifyCallBack(OrgChangeNotify data) {
            if (OrgHomeListPresenter.this.view != null) {
                OrgHomeListPresenter.this.view.handleOrgChange(data);
            }
        }
    };

    /**
     * Must register exactly the ids and callbacks that unRegistNotify removes, or a recycled
     * presenter keeps receiving events.
     */
    private void registNotify(){
        YueyunClient.getOrgService().registNotifier(369125376,mNotify);
        YueyunClient.getOldEntService().registNotifier(EntDefine.NOTIFY_ENT_POST,mNotify);
        YueyunClient.getOrgService().registNotifier(369123584,mNotify);
        YueyunClient.getOrgService().registOrgChangeNotify(mOrgChangeNotify);
    }


    private void unRegistNotify(){
        YueyunClient.getOrgService().unRegistNotifier(369125376,mNotify);
        YueyunClient.getOldEntService().unRegistNotifier(EntDefine.NOTIFY_ENT_POST,mNotify);
        YueyunClient.getOrgService().unRegistNotifier(369123584,mNotify);
        YueyunClient.getOrgService().unRegistOrgChangeNotify(mOrgChangeNotify);
    }




   private UINotify<UIData> mNotify = new UINotify<UIData>() {
        @Override
        public void notify(UIData data) {
            // The view check drops events that arrive after recycle has cleared it. Function ids
            // other than the three cases are ignored.
            if (view != null) {
                switch (data.getFuncId()) {
                    case EntDefine.NOTIFY_ENT_POST:
                        OrgHomeListPresenter.this.view.handleEntPostFinish();
                        break;
                    case 369125376:
                        OrgHomeListPresenter.this.view.handleSyncList();
                        break;
                    case 369123584:
                        OrgHomeListPresenter.this.view.handleMyOrgChange();
                        break;
                }
            }
        }
    };




    /**
     * Nothing in this class sets the view again, so a recycled presenter stays detached.
     */
    @Override
    public void recycle() {
        this.unRegistNotify();
        this.view = null;

    }

    @Override
    public  List<OrgEntity> getALLVelidateOrgainzes() {
        return YueyunClient.getOrgService().getALLValidateOrgs();
    }

    @Override
    public String getDefaultOrgId() {

        return YueyunClient.getOrgService().getDefaultOrgId();
    }

    @Override
    public void reqEnterprisePost() {
        YueyunClient.getOldEntService().reqEnterprisePost(null);
    }
}
