package com.dravivan.org.mvp.orgdetail;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.NotifyEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgMemberEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgUserChangeNotify;

import java.util.List;

/**
 * The org detail screen (OrgDetailFragment, also OrgNewDetailFragment) and its presenter
 * (OrgDetailPresenter).
 */
public interface OrgDetailContract {

    interface View extends BaseView<Presenter> {
        /** My application to join was sent. */
        void handleApplyAdd();

        void handleGetLeaveMsgList(String orgId, LeaveMsgListCallback.RefreshType refreshType,
                                   List<OrgLeaveMsgEntity> messageList);

        /** The subscription succeeded. */
        void handleSubOrg();

        /** A join notice was answered, or the org was deleted. */
        void handleOrgApply();

        /** A page of the org's members arrived. */
        void handleGetOrgUsers(List<OrgMemberEntry> entries);

        /** My friends (and so the names shown) changed. */
        void handleUserChange();

        void handleOrgUserChange(OrgUserChangeNotify userChangeNotify);

        /** My subscriptions or memberships changed. */
        void handleMyOrgChange();

        void handleOrgChange(OrgChangeNotify orgChangeNotify);

        void handleOrgArticalListCallback(OrgArticalListCallback orgArticalListCallback);

        void handleOrgContentPush(OrgArtical orgArtical);
    }

    interface Presenter extends BasePresenter {
        void loadOrgArticalUp(String orgId);

        void loadOrgArticalDown(String orgId, long oldestTime);

        void getOrgLeaveMsgUp(String orgId);

        void getOrgLeaveMsgDown(String orgId, long oldestMsgTime);

        void reqOrgService(String orgId);

        /** The org as known now (null when not known yet); a fresh copy follows as handleOrgChange. */
        OrgEntity getOrgDetailAutoReq(String orgId);

        /** The first page of members, answered by handleGetOrgUsers. */
        void queryPartOrgMembers(String orgId);

        /** agree: 2 agree, 3 refuse. */
        void reqAnsInviteOrganize(int notifyId, String orgId, int userId, int agree);

        void reqSign(String orgId, String lac, String address);

        void reqSubOrganize(String orgId);

        void reqUnsubscribeOrganize(String orgId);

        void reqApplyJoinOrganize(String orgId, String reason);

        void reqQuitOrganize(String orgId);

        void reqDelOrg(String orgId, String name);

        /** The join notice about this org waiting for my answer, or null. */
        NotifyEntry queryApplyNotify(String orgId);

        String queryOrgName(String orgId);

        int getSelfId();

        boolean isSubed(String orgId);

        boolean isJoined(String orgId);
    }
}
