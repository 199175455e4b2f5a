package com.dravivan.circle.circlenew.mvp.collection;

import com.dravivan.circle.circlenew.mvp.CircleBasePresenter;
import com.dravivan.circle.circlenew.mvp.CircleBaseView;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionListCallback;

import java.util.List;

/**
 * My collected articles (MyCollectionActivity).
 */
public interface CollectionContract {

    interface View extends CircleBaseView {
        /** Stop the pull-to-refresh. */
        void completeRefresh();

        /** A page of collections came. */
        void handleGetCollectionList(CollectionListCallback.RefreshType type, List<CollectionEntity> entityList);

        /** A collection was added or deleted. */
        void handleCollectionChange(CollectionChangeNotify notify);
    }

    interface Presenter extends CircleBasePresenter {
        String queryOrgName(String orgId);

        void reqDelCollectShare(String collectId);

        void loadMyCollectionUp();

        /** The page before excollectTime; isF5: a pull to refresh (the newest page afresh). */
        void loadMyCollectionDown(long excollectTime, boolean isF5);
    }
}
