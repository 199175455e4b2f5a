package com.dravivan.sdklib.yueyunsdk.org;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.AuthService;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseService;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.NotifyEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgUserChangeNotify;

import java.util.List;

import static com.dravivan.sdklib.yueyunsdk.org.OrgDefine.*;

/**
 * The org module's request side (mid 22): orgs (企业号/机构) that users create, subscribe to and
 * join, their members, articles and leave messages, and the join notices between them.
 * <p>
 * Requests go out with {@link #commonSend}; the reply reaches the callback as a UIData whose
 * function id is 22 << 24 | cid (see {@link OrgDefine}), handled by {@link OrgServiceProcess}.
 * The list requests (articles, leave messages) answer their own callback types instead.
 * What is known of my orgs is kept in memory ({@link OrgStore}) and synced from the server after
 * each login (or on first use, for a login kept from an earlier run).
 */
public class OrgService extends BaseService {
    private static final OrgService instance = new OrgService();

    private final BaseServiceShare share = new BaseServiceShare();
    final OrgStore store = new OrgStore();
    private volatile boolean syncing;
    private volatile long syncStart;

    private OrgService() {
        // A login (reply of mid 18 cid 1) starts a sync of the new user's orgs; a logout forgets.
        AuthService auth = AuthService.getInstance();
        auth.registNotifier(UIData.createDefaultFuncId(AuthService.MID_LOGIN, 1), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                store.clear();
                syncOrganizeList(null);
            }
        });
        auth.registNotifier(UIData.createDefaultFuncId(AuthService.MID_LOGIN, 2), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                store.clear();
            }
        });
    }

    public static OrgService getInstance() {
        return instance;
    }

    @Override
    public int getServiceId() {
        return MID_ORG;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return share;
    }

    private static int selfId() {
        return YueyunClient.getSelfId();
    }

    // ------------------------------------------------------------------ listeners

    /** Hears OrgChangeNotify: an org was updated or disbanded. */
    public void registOrgChangeNotify(INotifyCallBack<OrgChangeNotify> callBack) {
        registNotifier(NOTIFY_ORG_CHANGE_OBJ, callBack);
    }

    public void unRegistOrgChangeNotify(INotifyCallBack<OrgChangeNotify> callBack) {
        unRegistNotifier(NOTIFY_ORG_CHANGE_OBJ, callBack);
    }

    /** Hears OrgUserChangeNotify: a member of an org came or went. */
    public void registOrgUserChangeNotify(INotifyCallBack<OrgUserChangeNotify> callBack) {
        registNotifier(NOTIFY_ORG_USER_CHANGE_OBJ, callBack);
    }

    public void unRegistOrgUserChangeNotify(INotifyCallBack<OrgUserChangeNotify> callBack) {
        unRegistNotifier(NOTIFY_ORG_USER_CHANGE_OBJ, callBack);
    }

    // ------------------------------------------------------------------ my orgs

    /**
     * Fetches my orgs, subscriptions and waiting notices and replaces what is known; then
     * NOTIFY_ORG_SYNC_COMPLETE and NOTIFY_MY_ORG_CHANGE are sent. callBack (may be null) gets
     * the reply (function id 369098753).
     */
    public void syncOrganizeList(final INotifyCallBack callBack) {
        syncing = true;
        syncStart = System.currentTimeMillis();
        commonSend(CID_SYNC_ORGS, "{}", Integer.valueOf(selfId()), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                syncing = false;
                if (callBack != null) {
                    callBack.notifyCallBack(data);
                }
            }
        });
    }

    /** Whether the lists still have to be synced for the user logged in now. */
    public boolean getIsSyncOrganizeList() {
        int self = selfId();
        return self != 0 && store.getOwner() != self;
    }

    /**
     * Starts a sync when one is due and none is running (a sync unanswered for 30 s counts as
     * lost). What another user's session left here is dropped first.
     */
    private void ensureSynced() {
        if (getIsSyncOrganizeList()) {
            if (store.getOwner() != 0) {
                store.clear();
            }
            if (!syncing || System.currentTimeMillis() - syncStart > 30000) {
                syncOrganizeList(null);
            }
        }
    }

    /** Adds the orgs I subscribe to into list. */
    public void getAllSubedOrgs(List<OrgEntity> list) {
        ensureSynced();
        list.addAll(store.subedOrgs());
    }

    /** Adds the orgs I am a member of into list. */
    public void getAllJoinedOrgs(List<OrgEntity> list) {
        ensureSynced();
        list.addAll(store.joinedOrgs());
    }

    /** The orgs I belong to or subscribe to. */
    public List<OrgEntity> getALLValidateOrgs() {
        ensureSynced();
        return store.validOrgs();
    }

    public boolean isSubed(String orgId) {
        ensureSynced();
        return store.isSubed(orgId);
    }

    public boolean isMember(String orgId) {
        ensureSynced();
        return store.isJoined(orgId);
    }

    /**
     * The org chosen as this user's default (the org screens read the same preference:
     * SHARE_FILE_CURRENT_ENTERPRISE, key self id + "SHARE_DEFAULT_ORG_ID"), or "".
     */
    public String getDefaultOrgId() {
        android.content.Context context = YueyunClient.getAppContext();
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("SHARE_FILE_CURRENT_ENTERPRISE", android.content.Context.MODE_PRIVATE)
                .getString(selfId() + "SHARE_DEFAULT_ORG_ID", "");
    }

    public boolean isCreator(String orgId) {
        OrgEntity e = store.getOrg(orgId);
        return e != null && e.getCreater() == selfId();
    }

    /**
     * The org as known here (a copy), or null; a fresh copy is asked for at once, and when it
     * comes the org-change listeners hear UPDATE (and NOTIFY_MY_ORG_CHANGE when my relation to it
     * is new or changed).
     */
    public OrgEntity getOrgDetailAutoReq(String orgId) {
        ensureSynced();
        commonSend(CID_ORG_DETAIL, OrgJson.obj("orgId", orgId), orgId, null);
        return store.getOrg(orgId);
    }

    /** As getOrgDetailAutoReq, with a callback for the reply (data: the OrgEntity). */
    public void reqOrgService(String orgId, INotifyCallBack callBack) {
        commonSend(CID_ORG_DETAIL, OrgJson.obj("orgId", orgId), orgId, callBack);
    }

    /** The org's name, or "" when it is not known here. */
    public String queryOrgName(String orgId) {
        OrgEntity e = store.getOrg(orgId);
        return e == null || e.getOrgName() == null ? "" : e.getOrgName();
    }

    public String queryOrgLogo(String orgId) {
        OrgEntity e = store.getOrg(orgId);
        return e == null || e.getLogoId() == null ? "" : e.getLogoId();
    }

    public int queryOrgType(String orgId) {
        OrgEntity e = store.getOrg(orgId);
        return e == null ? 0 : e.getType();
    }

    /**
     * The join notice about this org that waits for my answer (an application to my org, or an
     * invitation to me), or null.
     */
    public NotifyEntry queryApplyNotify(String orgId) {
        ensureSynced();
        return store.getNotice(orgId);
    }

    // ------------------------------------------------------------------ relations

    /** Subscribes me to the org (369098777). */
    public void reqSubOrganize(String orgId, INotifyCallBack callBack) {
        commonSend(CID_SUB_ORG, OrgJson.obj("orgId", orgId), orgId, callBack);
    }

    /**
     * Ends a relation: type {@link OrgDefine#RELEASE_UNSUBSCRIBE} (1) unsubscribes,
     * {@link OrgDefine#RELEASE_QUIT} (3) leaves the org. NOTIFY_MY_ORG_CHANGE follows a success.
     */
    public void reqReleaseRelationship(String orgId, int type, INotifyCallBack callBack) {
        commonSend(CID_RELEASE, OrgJson.obj("orgId", orgId, "type", type), orgId, callBack);
    }

    /** Asks the org's creator to let me join (369098769); reason is shown to the creator. */
    public void reqApplyJoinOrganize(String orgId, String reason, int type, INotifyCallBack callBack) {
        commonSend(CID_APPLY_JOIN, OrgJson.obj("orgId", orgId, "reason", reason, "type", type), orgId, callBack);
    }

    /**
     * Answers join notice notifyId (369098771): agree 2 lets userId join orgId, 3 refuses.
     */
    public void reqAnsInviteOrganize(int notifyId, String orgId, int userId, int agree, int type,
                                     INotifyCallBack callBack) {
        commonSend(CID_ANSWER_JOIN, OrgJson.obj("notifyId", notifyId, "orgId", orgId, "userId", userId,
                "agree", agree, "type", type), new int[]{notifyId, userId, agree}, callBack);
    }

    /** Invites a user into the org (369098766); the user gets a join notice. */
    public void reqInviteUser(String orgId, String orgName, String logoId, int userId, INotifyCallBack callBack) {
        commonSend(CID_INVITE_USER, OrgJson.obj("orgId", orgId, "orgName", orgName, "logo", logoId,
                "userId", userId), orgId, callBack);
    }

    // ------------------------------------------------------------------ the org itself

    /** Creates an org (369098773; data: the new OrgEntity). logo is an uploaded file id. */
    public void reqCreateOrganize(String title, String content, String logo, INotifyCallBack callBack) {
        commonSend(CID_CREATE_ORG, OrgJson.obj("name", title, "subject", content, "logo", logo), null, callBack);
    }

    /** Disbands the org (369098768); only its creator may. */
    public void reqDelOrg(String orgId, String orgName, String userName, INotifyCallBack callBack) {
        commonSend(CID_DEL_ORG, OrgJson.obj("orgId", orgId, "orgName", orgName, "userName", userName), orgId, callBack);
    }

    /** Replaces the org's introduction (369098847); only its creator may. */
    public void reqUpdateOrgSubject(String orgId, String subject, INotifyCallBack callBack) {
        commonSend(CID_UPDATE_SUBJECT, OrgJson.obj("orgId", orgId, "subject", subject),
                new String[]{orgId, subject}, callBack);
    }

    /** Orgs whose name contains key, page from 1 (369098776; data: List of OrgEntity). */
    public void reqSearchOrgByName(String key, int page, INotifyCallBack callBack) {
        commonSend(CID_SEARCH_ORG, OrgJson.obj("key", key, "page", page), null, callBack);
    }

    /** Signs in at a place: lac "latitude,longitude", address text (369098796; data: a tip). */
    public void reqSign(String orgId, String lac, String address, INotifyCallBack callBack) {
        commonSend(CID_SIGN, OrgJson.obj("orgId", orgId, "lac", lac, "address", address), orgId, callBack);
    }

    // ------------------------------------------------------------------ members

    /**
     * One page of the org's members, {@link OrgDefine#MEMBER_PAGE_SIZE} each, page 0 the first
     * (the server counts from 1), the creator first (369098779; data: List of OrgMemberEntry).
     */
    public void queryOrgainzeMembersByPage(String orgId, int page, INotifyCallBack callBack) {
        int p = Math.max(page, 0);
        commonSend(CID_MEMBERS, OrgJson.obj("orgId", orgId, "page", p + 1), new Object[]{orgId, p}, callBack);
    }

    /**
     * Adds into ids the member ids known here (from member pages asked for since login, kept up
     * to date by member pushes).
     */
    public void queryOrgainzeUserIds(String orgId, List<Integer> ids) {
        ids.addAll(store.memberIds(orgId));
    }

    /** Removes a member (369098780); only the creator may. */
    public void reqDeleteOrganizeUser(String orgId, int userId, int type, INotifyCallBack callBack) {
        commonSend(CID_DEL_MEMBER, OrgJson.obj("orgId", orgId, "userId", userId, "type", type), orgId, callBack);
    }

    // ------------------------------------------------------------------ articles and leave messages

    /** The org's newest articles. */
    public void getOrgArticalsUp(String orgId, INotifyCallBack<OrgArticalListCallback> callBack) {
        reqArticals(orgId, 0, OrgArticalListCallback.RefreshType.REFRESH_UP, callBack);
    }

    /** The org's articles published before oldestTime. */
    public void getOrgArticalsDown(String orgId, long oldestTime, INotifyCallBack<OrgArticalListCallback> callBack) {
        reqArticals(orgId, oldestTime, OrgArticalListCallback.RefreshType.REFRESH_DOWN, callBack);
    }

    private void reqArticals(final String orgId, long before, final OrgArticalListCallback.RefreshType type,
                             final INotifyCallBack<OrgArticalListCallback> callBack) {
        commonSend(CID_ARTICLES, OrgJson.obj("orgId", orgId, "before", before, "count", OrgArticalListCallback.PAGE_COUNT),
                orgId, new INotifyCallBack<UIData>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void notifyCallBack(UIData data) {
                        if (callBack != null) {
                            List<OrgArtical> list = data.getData() instanceof List ? (List<OrgArtical>) data.getData() : null;
                            callBack.notifyCallBack(new OrgArticalListCallback(orgId, type, list, data.getErrorCode()));
                        }
                    }
                });
    }

    /** The org's newest leave messages. */
    public void getOrgLeaveMsgsUp(String orgId, INotifyCallBack<LeaveMsgListCallback> callBack) {
        reqLeaveMsgs(orgId, 0, LeaveMsgListCallback.RefreshType.REFRESH_UP, callBack);
    }

    /** The org's leave messages sent before oldestTime (note the order of the arguments). */
    public void getOrgLeaveMsgsDown(long oldestTime, String orgId, INotifyCallBack<LeaveMsgListCallback> callBack) {
        reqLeaveMsgs(orgId, oldestTime, LeaveMsgListCallback.RefreshType.REFRESH_DOWN, callBack);
    }

    private void reqLeaveMsgs(final String orgId, long before, final LeaveMsgListCallback.RefreshType type,
                              final INotifyCallBack<LeaveMsgListCallback> callBack) {
        commonSend(CID_LEAVE_MSGS, OrgJson.obj("orgId", orgId, "before", before, "count", LeaveMsgListCallback.PAGE_COUNT),
                orgId, new INotifyCallBack<UIData>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void notifyCallBack(UIData data) {
                        if (callBack != null) {
                            List<OrgLeaveMsgEntity> list = data.getData() instanceof List ? (List<OrgLeaveMsgEntity>) data.getData() : null;
                            callBack.notifyCallBack(new LeaveMsgListCallback(orgId, type, list, data.getErrorCode()));
                        }
                    }
                });
    }
}
