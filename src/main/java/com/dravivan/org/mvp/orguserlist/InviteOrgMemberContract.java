package com.dravivan.org.mvp.orguserlist;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.List;

/**
 * Inviting my friends who are not members into an org (InviteOrgMemberFragment), and its
 * presenter.
 */
public interface InviteOrgMemberContract {

    interface View extends BaseView<Presenter> {
        /** The invitation was sent (369098766). */
        void handleInviteUser();

        /** Users' details changed (notice 318767616): redraw. */
        void handleUserChange();
    }

    interface Presenter extends BasePresenter {
        int getSelfId();

        UserEntity getSelfInfo();

        /** The org as known here (a fresh copy is asked for). */
        OrgEntity getOrgDetailAutoReq(String orgId);

        /** My friends (a list the caller may change). */
        List<UserEntity> queryAllFriendsFromDb();

        void reqInviteUser(String orgId, String orgName, String orgLogId, int userId);

        /** The user as known here, or null (asked for). */
        UserEntity getUserInfo(int userId);

        String getUserNick(int userId);

        /** Adds the org's member ids known here into members. */
        void queryOrgUserIds(String orgId, List<Integer> members);
    }
}
