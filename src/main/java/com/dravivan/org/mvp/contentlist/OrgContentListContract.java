package com.dravivan.org.mvp.contentlist;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgContentListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;

import java.util.List;

/**
 * One org's content feed (OrgContentListBaseFragment and its subclasses) and its presenter.
 */
public interface OrgContentListContract {

    interface View extends BaseView<Presenter> {
        /** A pushed content item (notice 369098761). */
        void handleOrgContentPush(OrganizeContent content);

        void handleOrgChange(OrgChangeNotify orgChangeNotify);

        /** A page of the feed (369098749). */
        void handleOrgContentListCallback(OrgContentListCallback contentListCallback);
    }

    interface Presenter extends BasePresenter {
        void loadContentUp(String orgId, int contentType);

        void loadContentDown(String organizeId, int contentType, int startIndex);

        /** The pushed items kept on this device, newest first. */
        List<OrganizeContent> loadPushContentList(String organizeId, int contentType);

        List<OrganizeContent> onPullUpPushContentToRefresh(String organizeId, int contentType, int beginIndex);

        List<OrganizeContent> onPullDownPushContentToRefresh(String organizeId, int contentType, int beginIndex);

        int queryDraftsCount();

        String queryOrganizeName(String organizeId);

        void updateContentStatus(String organizeId, int statusRead);

        boolean isMember(String organizeId);
    }
}
