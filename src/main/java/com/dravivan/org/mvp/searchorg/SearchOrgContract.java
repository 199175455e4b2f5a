package com.dravivan.org.mvp.searchorg;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.List;

/**
 * Searching orgs by name, with recommended orgs first (SearchOrgFragment), and its presenter.
 */
public interface SearchOrgContract {

    interface View extends BaseView<Presenter> {
        /** The recommended orgs (553648180). */
        void handleGetRecommondOrgs(List<OrgEntity> organizeEntries);

        /** A page of orgs whose name has the key (369098776). */
        void handleOrgSearch(List<OrgEntity> organizeEntries);

        /** An org was updated or disbanded. */
        void handleOrgChange(OrgChangeNotify orgChangeNotify);
    }

    interface Presenter extends BasePresenter {
        void reqGetRecommendOrg();

        /** pageIndex from 1. */
        void searchOrgByName(String keyWord, int pageIndex);
    }
}
