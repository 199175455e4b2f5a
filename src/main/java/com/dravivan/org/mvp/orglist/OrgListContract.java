package com.dravivan.org.mvp.orglist;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.List;

/**
 * The lists of my orgs and subscriptions (OrgListFragmentGreen, OrgListNewActivity) and their
 * presenter.
 */
public interface OrgListContract {

    interface View extends BaseView<Presenter> {
        /** A sync asked for by the view answered (whatever its result). */
        void handleSyncOrganizeList();

        /** The class module's enterprise post answered (553648167). */
        void handleEntPostFinish();

        /** My org lists were synced (369125376). */
        void handleOrgSyncCompleted();

        /** My relation to an org changed (369123584). */
        void handleMyOrgChange();

        /** An org was updated or disbanded. */
        void handleOrgChange(OrgChangeNotify orgChangeNotify);
    }

    interface Presenter extends BasePresenter {
        void syncOrganizeList();

        /** Adds the orgs I subscribe to into the list. */
        void getAllSubedOrgs(List<OrgEntity> mOrgList);

        List<OrgEntity> getALLValidateOrgs();

        /** Adds the orgs I am a member of into the list. */
        void getAllJoinedOrgs(List<OrgEntity> mOrgList);

        String getDefaultOrgId();
    }
}
