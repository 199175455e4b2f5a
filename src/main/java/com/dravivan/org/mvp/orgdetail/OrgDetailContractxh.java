/*
 * Declares the two halves of the sticky-nav org page. The View takes org changes, pushed articles,
 * leave-message pages, article-list pages and changes to my orgs. The Presenter offers paging
 * calls for articles and leave messages, the org lookup, subscribe, unsubscribe, quit and delete
 * actions, and two membership checks.
 */
package com.dravivan.org.mvp.orgdetail;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

/**
 * The org detail page with the sticky nav of articles and leave messages (OrgDetailFragmentxh)
 * and its presenter (OrgDetailPresenterxh).
 */
public interface OrgDetailContractxh {

    interface View extends BaseView<Presenter> {
        void handleOrgChange(OrgChangeNotify orgChangeNotify);

        /** An org pushed an article (notice 369098761). */
        void handleOrgContentPush(OrgArtical article);

        /**
         * Unlike OrgDetailContract's form, the page arrives as the whole LeaveMsgListCallback
         * rather than split into org id, refresh type and list.
         */
        void handleGetLeaveMsgList(LeaveMsgListCallback data);

        /** My orgs changed (notice 369123584). */
        void handleMyOrgChanged();

        void handleOrgArticalListCallback(OrgArticalListCallback orgArticalListCallback);
    }

    interface Presenter extends BasePresenter {
        void loadOrgArticalUp(String orgId);

        /**
         * Of each Up/Down pair, only the Down form takes a time to continue from.
         */
        void loadOrgArticalDown(String orgId, long oldestTime);

        void getOrgLeaveMsgUp(String orgId);

        void getOrgLeaveMsgDown(String orgId, long oldestMsgTime);

        OrgEntity getOrgDetailAutoReq(String orgId);

        void reqSubOrganize(String orgId);

        void reqUnsubscribeOrganize(String orgId);

        void reqQuitOrganize(String orgId);

        void reqDelOrg(String orgId, String name);

        boolean isSubed(String orgId);

        boolean isJoined(String orgId);
    }
}
