package com.dravivan.org.mvp.leavemsg;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;

import java.util.List;

/**
 * The leave-message lists (LeaveMsgListBaseFragment and its subclasses: an org's, mine sent,
 * mine received, pushed ones) and their one presenter.
 */
public interface LeaveMsgListContract {

    interface View extends BaseView<Presenter> {
        /** A page; orgId is null for my boxes and the pushed list. */
        void handleGetLeaveMsgList(String orgId, LeaveMsgListCallback.RefreshType refreshType,
                                   List<OrgLeaveMsgEntity> entities);

        void handleLeaveMsgChange(LeaveMsgChangeNotify change);
    }

    interface Presenter extends BasePresenter {
        void getMyPubLeaveMsgsUp();

        void getMyReceivedLeaveMsgsUp();

        void getMyPubLeaveMsgsDown(long timestamp);

        void getMyReceivedLeaveMsgsDown(long timestamp);

        void getOrgLeaveMsgUp(String orgId);

        void getOrgLeaveMsgDown(String orgId, long timestamp);

        void getPushLeaveMsgUp();

        void getPushLeaveMsgDown(long timestamp);

        void clearLeaveMsgRedPoint();

        int getSelfId();
    }
}
