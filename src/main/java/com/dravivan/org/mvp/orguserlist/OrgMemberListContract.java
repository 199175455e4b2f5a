package com.dravivan.org.mvp.orguserlist;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgMemberEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgUserChangeNotify;

import java.util.List;

/**
 * An org's member list (OrgMemberListFragment), and its presenter.
 */
public interface OrgMemberListContract {

    interface View extends BaseView<Presenter> {
        /** Users' details changed (notices 318767616, 318768128, 318768384): redraw. */
        void updateUserChange();

        /** My relation to some org changed (notice 369123584). */
        void handleMyOrgChange();

        /** A page of members (369098779); may be null or empty. */
        void handleGetMoreMem(List<OrgMemberEntry> orgMemberEntrys);

        /** A member came, changed or went. */
        void handleOrgUserChange(OrgUserChangeNotify changeNotify);

        /** An org was updated or disbanded. */
        void handleOrgChange(OrgChangeNotify orgChangeNotify);

        /** The member was removed (369098780). */
        void handleOrgMemberDel();
    }

    interface Presenter extends BasePresenter {
        OrgEntity getOrgDetailAutoReq(String orgId);

        void reqDeleteOrganizeUser(String orgId, int uid);

        /** One page (0 the first) of 15 members. */
        void reqGetOrganizeUserList(String orgId, int page);

        int getSelfId();

        boolean isUser(String orgId);
    }
}
