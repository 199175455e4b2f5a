package com.dravivan.org.mvp.orglist;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.List;

/**
 * The home page's pager of orgs (OrgHomeListFragment) and its presenter.
 */
public interface OrgHomeListContract {

    interface View extends BaseView<Presenter> {
        /** My orgs changed (notice 369123584). */
        void handleMyOrgChange();

        /** The org list was synced (notice 369125376). */
        void handleSyncList();

        void handleOrgChange(OrgChangeNotify orgChangeNotify);

        /** The enterprise post list came (notice 553648167). */
        void handleEntPostFinish();
    }

    interface Presenter extends BasePresenter {
        /** The orgs I subscribe to or belong to. */
        List<OrgEntity> getALLVelidateOrgainzes();

        String getDefaultOrgId();

        /** Asks for the enterprise posts; handleEntPostFinish tells when they came. */
        void reqEnterprisePost();
    }
}
