package com.dravivan.org.mvp.searchactical;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.artical.entities.Artical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.List;

/**
 * The home page's search of articles and orgs: HomeSearchActivity is the view,
 * HomeArticleSearchPresenter the presenter.
 */
public interface HomeArticleSearchContract {

    interface Presenter extends BasePresenter {
        /** A page of articles whose title holds keyWord, published before maxMsgId (0: newest). */
        void reqArticleSearchGlobal(String keyWord, long maxMsgId, int count);

        /** The same among the articles known on this device. */
        void reqArticleSearchLocal(String keyWord, long maxMsgId);

        /** The recommended (hot) orgs. */
        void reqGetRecommendOrg();

        void insertBrowHistory(Artical article);

        /** A page of orgs whose name holds orgName. */
        void searchOrgByName(String orgName, int page);
    }

    interface View extends BaseView<Presenter> {
        void handleSearchResult(List<Artical> articles);

        void handleGetRecommondOrgs(List<OrgEntity> organizeEntries);

        void handleOrgSearch(List<OrgEntity> organizeEntries);

        void handleOrgChange(OrgChangeNotify orgChangeNotify);
    }
}
