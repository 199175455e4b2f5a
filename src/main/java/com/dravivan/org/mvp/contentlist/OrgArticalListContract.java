package com.dravivan.org.mvp.contentlist;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;

/**
 * One org's article list (OrgArticalListActivity) and its presenter.
 */
public interface OrgArticalListContract {

    interface View extends BaseView<Presenter> {
        /** A pushed article (notice 369098761); the view keeps only its own org's. */
        void handleOrgArticalPush(OrgArtical artical);

        /** A page of articles, error code 0. */
        void handleOrgArticalListCallback(OrgArticalListCallback orgArticalListCallback);

        /** An org was updated or disbanded. */
        void handleOrgChange(OrgChangeNotify orgChangeNotify);
    }

    interface Presenter extends BasePresenter {
        /** Number of article drafts saved on this device. */
        int queryDraftsCount();

        boolean isMember(String orgId);

        /** The newest page. */
        void loadOrgArticalUp(String orgId);

        /** The page before lastOrgUpdateInfoTime (the publish time of the oldest article shown). */
        void loadOrgArticalDown(String orgId, long lastOrgUpdateInfoTime);
    }
}
