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
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgContentListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgUserChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;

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
                local.clear();
                contents.check(0);
                syncOrganizeList(null);
            }
        });
        auth.registNotifier(UIData.createDefaultFuncId(AuthService.MID_LOGIN, 2), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                store.clear();
                local.clear();
                contents.check(0);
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

    // ------------------------------------------------------------------ article contents (detail screens, home page)

    final OrgContentStore contents = new OrgContentStore();

    private OrgContentStore contents() {
        contents.check(selfId());
        return contents;
    }

    /**
     * Adds into list the articles pushed to me (and not deleted here), newest first, published
     * before {@code before} (0: the newest), of orgId (null or "": of any org), 20 at most. The
     * first call after a login also asks the server for the newest articles of the orgs I
     * subscribe to; when new ones come, NOTIFY_ORG_SYNC_COMPLETE (369125376) is sent.
     */
    public void queryOrgPushArticalsDown(List<OrgArtical> list, String orgId, long before) {
        list.addAll(pushedArticles().articles(orgId, before, 20, true));
    }

    /** The store, after asking the server for the pushed articles the first time since a login. */
    private OrgContentStore pushedArticles() {
        OrgContentStore store = contents();
        if (selfId() != 0 && store.firstPushListAsk()) {
            commonSend(CID_PUSH_ARTICLES, OrgJson.obj("before", 0, "count", 50), null, null);
        }
        return store;
    }

    /**
     * Adds into list, for each org, the newest article pushed to me (and not deleted here), newest
     * first, count at most: each a web content with the org's type and status 1 when read. Asks
     * the server the first time, as queryOrgPushArticalsDown does.
     */
    public void queryPushWebContentPerOrg(List<OrganizeContent> list, int count) {
        java.util.Set<String> orgs = new java.util.HashSet<>();
        for (OrgArtical a : pushedArticles().articles(null, 0, Integer.MAX_VALUE, true)) {
            if (orgs.size() >= count) {
                break;
            }
            if (orgs.add(a.getOrgId())) {
                OrganizeContent c = asWebContent(a);
                c.setOrgType(queryOrgType(a.getOrgId()));
                if (c.getUrlList().isEmpty()) {
                    c.getUrlList().add(urlEntryOf(a)); // the home page shows an org's newest as its first entry
                }
                list.add(c);
            }
        }
    }

    /** Drops a pushed article from my home page's list (here only). */
    public void delteOrgContent(String contentId) {
        contents().delete(contentId);
    }

    /**
     * The known articles (seen in lists, pushes or my own publishing) that userId published,
     * newest first, each a web content.
     */
    public List<OrganizeContent> queryContentsByUserId(int userId) {
        List<OrganizeContent> out = new java.util.ArrayList<>();
        for (OrgArtical a : contents().articles(null, 0, Integer.MAX_VALUE, false)) {
            if (a.getPublisherId() == userId) {
                OrganizeContent c = asWebContent(a);
                c.setPublishUserId(userId);
                out.add(c);
            }
        }
        return out;
    }

    /**
     * Adds into list up to count of the org's newest known articles, each as a web content (an
     * OrganizeContent with one UrlEntry: the article's id, title, cover and page).
     */
    public void queryWebPushContents(List<OrganizeContent> list, String orgId, int count) {
        if (orgId == null || orgId.length() == 0) {
            return;
        }
        for (OrgArtical a : contents().articles(orgId, 0, count, false)) {
            OrganizeContent c = new OrganizeContent();
            c.setContentId(a.getContentId());
            c.setOrgnizeId(a.getOrgId());
            c.setOrgnizeName(queryOrgName(a.getOrgId()));
            c.setLogoId(queryOrgLogo(a.getOrgId()));
            c.setName(a.getTitle());
            c.setTimeStamp(a.getPubTime());
            c.setLinkUrl(a.getUrl());
            com.dravivan.sdklib.yueyunsdk.org.entities.UrlEntry u = new com.dravivan.sdklib.yueyunsdk.org.entities.UrlEntry();
            u.setContentId(a.getContentId());
            u.setTitle(a.getTitle());
            u.setLogo(a.getLogo());
            u.setUrl(a.getUrl());
            c.getUrlList().add(u);
            list.add(c);
        }
    }

    /** An article as a web content: an OrganizeContent with one UrlEntry (id, title, cover, page). */
    OrganizeContent asWebContent(OrgArtical a) {
        OrganizeContent c = new OrganizeContent();
        c.setContentId(a.getContentId());
        c.setOrgnizeId(a.getOrgId());
        c.setOrgnizeName(queryOrgName(a.getOrgId()));
        c.setLogoId(queryOrgLogo(a.getOrgId()));
        c.setName(a.getTitle());
        c.setTimeStamp(a.getPubTime());
        c.setLinkUrl(a.getUrl());
        c.setLogo(a.getLogo());
        c.setStatus(a.isReaded() ? 1 : 0);
        if (a.getUrl() == null || a.getUrl().isEmpty() || a.getContentType() == 1) {
            c.setStyle(1); // published here (text with media): its detail screen shows it
            return c;
        }
        c.getUrlList().add(urlEntryOf(a));
        return c;
    }

    private static com.dravivan.sdklib.yueyunsdk.org.entities.UrlEntry urlEntryOf(OrgArtical a) {
        com.dravivan.sdklib.yueyunsdk.org.entities.UrlEntry u = new com.dravivan.sdklib.yueyunsdk.org.entities.UrlEntry();
        u.setContentId(a.getContentId());
        u.setTitle(a.getTitle());
        u.setLogo(a.getLogo());
        u.setUrl(a.getUrl());
        return u;
    }

    /** Function id of the content-list pages told to loadContentUp/loadContentDown callers. */
    public static final int FUNC_CONTENT_LIST = (MID_ORG << 24) - 3; // 369098749

    /** Items in one content-list page. */
    public static final int CONTENT_PAGE_COUNT = 20;

    /**
     * The org's published articles, history mode: asks the server for all of them and tells
     * callBack (function id 369098749, data: OrgContentListCallback REFRESH_UP) the newest page.
     * Each item's index is its place counted from the oldest (1), so the last shown has the
     * lowest. contentType is not told apart: orgs publish one kind of content here.
     */
    public void loadContentUp(String orgId, int contentType, INotifyCallBack callBack) {
        reqContentPage(orgId, Integer.MAX_VALUE, OrgContentListCallback.RefreshType.REFRESH_UP, callBack);
    }

    /** Like loadContentUp, the page of items whose index is below startIndex (REFRESH_DOWN). */
    public void loadContentDown(String orgId, int contentType, int startIndex, INotifyCallBack callBack) {
        reqContentPage(orgId, startIndex, OrgContentListCallback.RefreshType.REFRESH_DOWN, callBack);
    }

    private void reqContentPage(final String orgId, final int belowIndex, final OrgContentListCallback.RefreshType type,
                                final INotifyCallBack callBack) {
        commonSend(CID_ARTICLES, OrgJson.obj("orgId", orgId, "before", 0, "count", 100000), orgId,
                new INotifyCallBack<UIData>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void notifyCallBack(UIData data) {
                        if (callBack == null) {
                            return;
                        }
                        List<OrganizeContent> page = new java.util.ArrayList<>();
                        if (data.getErrorCode() == 0 && data.getData() instanceof List) {
                            List<OrgArtical> all = (List<OrgArtical>) data.getData(); // newest first
                            for (int i = 0; i < all.size() && page.size() < CONTENT_PAGE_COUNT; i++) {
                                int index = all.size() - i;
                                if (index < belowIndex) {
                                    OrganizeContent c = asWebContent(all.get(i));
                                    c.setIndex(index);
                                    page.add(c);
                                }
                            }
                        }
                        callBack.notifyCallBack(new UIData(MID_ORG, FUNC_CONTENT_LIST, data.getErrorCode(),
                                new OrgContentListCallback(orgId, type, page)));
                    }
                });
    }

    /**
     * The org's articles pushed to me, push mode: the newest CONTENT_PAGE_COUNT, each with its
     * index, its place counted from the newest (1).
     */
    public List<OrganizeContent> loadPushContentList(String orgId, int contentType) {
        return pushContents(orgId, 1, CONTENT_PAGE_COUNT);
    }

    /** The page of pushed articles after index beginIndex (older ones). */
    public List<OrganizeContent> onPullUpPushContentToRefresh(String orgId, int contentType, int beginIndex) {
        return pushContents(orgId, beginIndex + 1, CONTENT_PAGE_COUNT);
    }

    /**
     * The pushed articles again from the newest, as many as were shown from beginIndex on (at
     * least a page), so new pushes come in at the top.
     */
    public List<OrganizeContent> onPullDownPushContentToRefresh(String orgId, int contentType, int beginIndex) {
        return pushContents(orgId, 1, CONTENT_PAGE_COUNT);
    }

    private List<OrganizeContent> pushContents(String orgId, int fromIndex, int count) {
        List<OrganizeContent> out = new java.util.ArrayList<>();
        if (orgId == null || orgId.length() == 0) {
            return out;
        }
        List<OrgArtical> all = contents().articles(orgId, 0, Integer.MAX_VALUE, true);
        for (int i = Math.max(fromIndex, 1) - 1; i < all.size() && out.size() < count; i++) {
            OrganizeContent c = asWebContent(all.get(i));
            c.setIndex(i + 1);
            out.add(c);
        }
        return out;
    }

    /** Marks the org's pushed articles read here (status 1: read); other statuses change nothing. */
    public void updateContentStatus(String orgId, int status) {
        if (status != 1 || orgId == null) {
            return;
        }
        for (OrgArtical a : contents().articles(orgId, 0, Integer.MAX_VALUE, true)) {
            contents().setRead(a.getContentId());
        }
    }

    /** Drops a pushed article from my home page's list (here only). */
    public void deletePushContent(OrgArtical artical) {
        if (artical != null) {
            contents().delete(artical.getContentId());
        }
    }

    /** Hears each article an org pushes to me (369098761; data: UIData of the OrgArtical). */
    public void registOrgPushArticals(INotifyCallBack callBack) {
        registNotifier(OrgDefine.NOTIFY_CONTENT_PUSH, callBack);
    }

    public void unRegistOrgPushArticals(INotifyCallBack callBack) {
        unRegistNotifier(OrgDefine.NOTIFY_CONTENT_PUSH, callBack);
    }

    /**
     * An article was opened from a list: it counts as read here (pubTime, its publish time, is
     * not needed for that).
     */
    public void addBrowHistory(String contentId, long pubTime) {
        if (contentId != null) {
            setArticleReaded(contentId);
        }
    }

    /**
     * The recommended articles kept here (pushed by the content module), newest first, published
     * before timestamp (0: the newest), a page at most.
     */
    public List<com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical> loadContentArticalListDown(long timestamp) {
        return com.dravivan.sdklib.yueyunsdk.content.ContentService.getInstance().loadRecommendDown(timestamp);
    }

    /** Marks an article read (here; lists show read ones grey). */
    public void setArticleReaded(String contentId) {
        contents().setRead(contentId);
    }

    /** The org article of this id as seen in a list or a push, or null. */
    public OrgArtical queryOrgArticalById(String contentId) {
        return contents().getArticle(contentId);
    }

    /** The id of the known article whose page is linkUrl, or null. */
    public String queryContentIdByUrl(String linkUrl) {
        return contents().contentIdOfUrl(linkUrl);
    }

    /**
     * The id a content page is praised under: its "fid" (or "contentId") URL parameter, else the
     * id of the known article with that page; "" when there is none.
     */
    public String getFid(String linkUrl) {
        if (linkUrl == null) {
            return "";
        }
        int q = linkUrl.indexOf('?');
        if (q >= 0) {
            for (String kv : linkUrl.substring(q + 1).split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) {
                    String k = kv.substring(0, e);
                    if (("fid".equals(k) || "contentId".equals(k)) && e + 1 < kv.length()) {
                        return kv.substring(e + 1);
                    }
                }
            }
        }
        String id = queryContentIdByUrl(linkUrl);
        return id == null ? "" : id;
    }

    public boolean isPariseByMe(String fid) {
        return contents().isPraised(fid);
    }

    /** Praises (praise true) or takes back my praise of the content (369098824). */
    public void reqContentPraise(String fid, boolean praise, INotifyCallBack callBack) {
        commonSend(CID_CONTENT_PRAISE, OrgJson.obj("contentId", fid, "praise", praise), fid, callBack);
    }

    /** Reports the content to the server's staff (369098849). */
    public void reqOrgContnetJubao(String contentId, INotifyCallBack callBack) {
        commonSend(CID_CONTENT_REPORT, OrgJson.obj("contentId", contentId), contentId, callBack);
    }

    /**
     * The known org articles (seen in lists and pushes) whose title or org name contains keyword,
     * newest first, 50 at most; answered at once from what is known here.
     */
    public List<com.dravivan.sdklib.yueyunsdk.org.entities.SearchOrgEntry> searchOrgContentByKeyword(String keyword) {
        List<com.dravivan.sdklib.yueyunsdk.org.entities.SearchOrgEntry> out = new java.util.ArrayList<>();
        if (keyword == null || keyword.length() == 0) {
            return out;
        }
        for (OrgArtical a : contents().articles(null, 0, Integer.MAX_VALUE, false)) {
            String org = queryOrgName(a.getOrgId());
            String title = a.getTitle() == null ? "" : a.getTitle();
            if (title.contains(keyword) || org.contains(keyword)) {
                com.dravivan.sdklib.yueyunsdk.org.entities.SearchOrgEntry e = new com.dravivan.sdklib.yueyunsdk.org.entities.SearchOrgEntry();
                e.setContentId(a.getContentId());
                e.setOrgId(a.getOrgId());
                e.setOrgName(org);
                e.setLogoId(queryOrgLogo(a.getOrgId()));
                e.setLinkUrl(a.getUrl());
                e.setContent(title);
                out.add(e);
                if (out.size() >= 50) {
                    break;
                }
            }
        }
        return out;
    }

    /** The content fetched with reqGetContentDetail, or null. */
    public OrganizeContent queryContentsByContentId(String contentId) {
        return contents().getContent(contentId);
    }

    /**
     * Fetches an article's content (its text and files) for queryContentsByContentId; the
     * callback gets function id 369098750 with the text as data.
     */
    public void reqGetContentDetail(String contentId, INotifyCallBack callBack) {
        commonSend(CID_CONTENT_DETAIL, OrgJson.obj("contentId", contentId), contentId, callBack);
    }

    // ------------------------------------------------------------------ article drafts (this device)

    final OrgLocalStore local = new OrgLocalStore();

    /** Number of the logged-in user's article drafts on this device. */
    public int queryDraftsCount() {
        return local.drafts().size();
    }

    /** Fills list with the drafts, newest saved first (what it held before goes). */
    public void queryDraftsDB(List<com.dravivan.sdklib.yueyunsdk.org.entities.DraftEntity> list) {
        list.clear();
        list.addAll(local.drafts());
    }

    /** Stores a new draft; returns its id. */
    public int insertDraft(com.dravivan.sdklib.yueyunsdk.org.entities.DraftEntity draft) {
        return local.insertDraft(draft);
    }

    /** Replaces the draft of draft's id. */
    public void updateDraft(com.dravivan.sdklib.yueyunsdk.org.entities.DraftEntity draft) {
        local.updateDraft(draft);
    }

    /** Deletes a draft (an unknown id, such as -1, does nothing). */
    public void deleteDraft(int draftId) {
        local.deleteDraft(draftId);
    }

    // ------------------------------------------------------------------ publishing, sign-ins

    /**
     * Publishes an article into content's org (CID_PUB_CONTENT, members only): its title (name),
     * cover file id, text body file id (txtBodyId, uploaded before), template (theme) and its
     * attachments (uploaded before), which its detail carries. The subscribers are pushed the new
     * article (notice 369098761). The reply's function id is FUNC_PUB_ORG_ARTICLE (369098815).
     */
    public void reqNewPubOrgnizationContent(com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent content,
                                            INotifyCallBack callBack) {
        commonSend(CID_PUB_CONTENT, OrgJson.obj("orgId", content.getOrgnizeId(), "title", content.getName(),
                "coverId", content.getCoverId(), "txtBodyId", content.getTxtBodyId(), "theme", content.getTheme(),
                "files", com.dravivan.sdklib.yueyunsdk.ent.EntJson.files(content.getAttachs())),
                Integer.valueOf(FUNC_PUB_ORG_ARTICLE), callBack);
    }

    /**
     * Publishes a document into the org (members only): title, text (head, then detail when not
     * null), the long text's file id (txtFileId, "" when none) and attachments (uploaded before).
     * The reply's function id is FUNC_PUB_ORG_CONTENT (369098751); subscribers are pushed it.
     */
    public void reqPubOrgContent(String orgId, String title, String head, String detail, String txtFileId,
                                 List<com.dravivan.sdklib.yueyunsdk.common.entities.FileParam> files,
                                 INotifyCallBack callBack) {
        org.json.JSONArray ids = new org.json.JSONArray();
        if (files != null) {
            for (com.dravivan.sdklib.yueyunsdk.common.entities.FileParam f : files) {
                ids.put(OrgJson.parse(OrgJson.obj("fileId", f.getFileId(), "fileType", f.getFileType(),
                        "duration", f.getDuration())));
            }
        }
        commonSend(CID_PUB_CONTENT, OrgJson.obj("orgId", orgId, "title", title,
                "text", (head == null ? "" : head) + (detail == null ? "" : detail),
                "txtBodyId", txtFileId, "files", ids), Integer.valueOf(FUNC_PUB_ORG_CONTENT), callBack);
    }

    /** The orgs I neither subscribe to nor belong to (reply data: List of OrgEntity). */
    public void reqGetRecommendOrg(INotifyCallBack callBack) {
        commonSend(CID_RECOMMEND_ORG, "{}", null, callBack);
    }

    /**
     * One page (from 1, 20 a page) of the org's sign-ins on a day: date "yyyyMMdd", or "" for
     * today (function id 369098797; data: Pair of the page and the List of SignEntry).
     */
    public void reqGetSignList(String date, String orgId, int page, INotifyCallBack callBack) {
        commonSend(CID_SIGN_LIST, OrgJson.obj("orgId", orgId, "date", date == null ? "" : date, "page", page),
                Integer.valueOf(page), callBack);
    }

    // ------------------------------------------------------------------ leave messages

    /** Hears LeaveMsgChangeNotify: a leave message came, was answered, read or fetched. */
    public void registLeaveMsgChangeNotify(INotifyCallBack<com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify> callBack) {
        registNotifier(NOTIFY_LEAVE_MSG_CHANGE_OBJ, callBack);
    }

    public void unRegistLeaveMsgChangeNotify(INotifyCallBack<com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify> callBack) {
        unRegistNotifier(NOTIFY_LEAVE_MSG_CHANGE_OBJ, callBack);
    }

    /** The newest leave messages I sent. */
    public void getMyPubLeaveMsgsUp(INotifyCallBack<LeaveMsgListCallback> callBack) {
        reqMyLeaveMsgs("pub", 0, LeaveMsgListCallback.RefreshType.REFRESH_UP, callBack);
    }

    public void getMyPubLeaveMsgsDown(long oldestTime, INotifyCallBack<LeaveMsgListCallback> callBack) {
        reqMyLeaveMsgs("pub", oldestTime, LeaveMsgListCallback.RefreshType.REFRESH_DOWN, callBack);
    }

    /** The newest leave messages written to me. */
    public void getMyReceivedLeaveMsgsUp(INotifyCallBack<LeaveMsgListCallback> callBack) {
        reqMyLeaveMsgs("received", 0, LeaveMsgListCallback.RefreshType.REFRESH_UP, callBack);
    }

    public void getMyReceivedLeaveMsgsDown(long oldestTime, INotifyCallBack<LeaveMsgListCallback> callBack) {
        reqMyLeaveMsgs("received", oldestTime, LeaveMsgListCallback.RefreshType.REFRESH_DOWN, callBack);
    }

    private void reqMyLeaveMsgs(String box, long before, final LeaveMsgListCallback.RefreshType type,
                                final INotifyCallBack<LeaveMsgListCallback> callBack) {
        commonSend(CID_MY_LEAVE_MSGS, OrgJson.obj("box", box, "before", before, "count", LeaveMsgListCallback.PAGE_COUNT),
                null, new INotifyCallBack<UIData>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void notifyCallBack(UIData data) {
                        if (callBack != null) {
                            List<OrgLeaveMsgEntity> list = data.getData() instanceof List ? (List<OrgLeaveMsgEntity>) data.getData() : null;
                            callBack.notifyCallBack(new LeaveMsgListCallback(null, type, list, data.getErrorCode()));
                        }
                    }
                });
    }

    /** The newest leave messages pushed to me since login (kept in memory), answered at once. */
    public void getPushLeaveMsgUp(INotifyCallBack<LeaveMsgListCallback> callBack) {
        if (callBack != null) {
            callBack.notifyCallBack(new LeaveMsgListCallback(null, LeaveMsgListCallback.RefreshType.REFRESH_UP,
                    local.pushed(0, LeaveMsgListCallback.PAGE_COUNT), 0));
        }
    }

    public void getPushLeaveMsgDown(long oldestTime, INotifyCallBack<LeaveMsgListCallback> callBack) {
        if (callBack != null) {
            callBack.notifyCallBack(new LeaveMsgListCallback(null, LeaveMsgListCallback.RefreshType.REFRESH_DOWN,
                    local.pushed(oldestTime, LeaveMsgListCallback.PAGE_COUNT), 0));
        }
    }

    /** Number of pushed leave messages not looked at since the last clearLeaveMsgRedPoint. */
    public int getLeaveMsgRedCount() {
        return local.unreadPushed();
    }

    public void clearLeaveMsgRedPoint() {
        local.clearUnreadPushed();
    }

    /** The leave message as known here (from lists, pushes and fetches), or null. */
    public OrgLeaveMsgEntity queryLeaveMsg(String msgId) {
        return local.leaveMsg(msgId);
    }

    /** Fetches the message (and its reply); the change listeners hear UPDATE with it. */
    public void reqLeaveMsgContent(String msgId) {
        commonSend(CID_LEAVE_MSG, OrgJson.obj("msgId", msgId), msgId, null);
    }

    /** As reqLeaveMsgContent: the reply travels with the message. */
    public void reqLeaveMsgReplayDetail(String msgId) {
        reqLeaveMsgContent(msgId);
    }

    /** Whether a leave message was pushed since the received-messages tab was last opened. */
    public boolean getLeaveMsgRedTitle() {
        return local.leaveMsgRedTitle;
    }

    /** Sets or clears the red mark of the received-messages tab. */
    public void configLeaveMsgRedTitle(boolean show) {
        local.leaveMsgRedTitle = show;
    }

    /** Marks a message to me read (here at once, then on the server). */
    public void setLeaveMsgReaded(String msgId) {
        OrgLeaveMsgEntity m = local.leaveMsg(msgId);
        if (m != null) {
            m.setReaded(true);
        }
        commonSend(CID_READ_LEAVE_MSG, OrgJson.obj("msgId", msgId), msgId, null);
    }

    /**
     * Fetches a long text of a leave message (file id) into the user's folder
     * (YFileHelper.makeTxtName); then the change listeners hear UPDATE for each message with it.
     */
    public void downloadLeaveMsgTxt(final String fileId) {
        if (fileId == null || fileId.length() == 0) {
            return;
        }
        String path = com.dravivan.sdklib.yueyunsdk.utils.YFileHelper.getPathByName(
                com.dravivan.sdklib.yueyunsdk.utils.YFileHelper.makeTxtName(fileId));
        YueyunClient.getFTransManager().download(fileId, "leave_msg", 7, path,
                new com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransObserver() {
                    @Override
                    public void onSuccess(com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam param, int code) {
                        YueyunClient.getFTransManager().delelteOneSuccessTask(fileId);
                        for (OrgLeaveMsgEntity m : local.leaveMsgsWithTxt(fileId)) {
                            OrgServiceProcess.getInstance().leaveMsgChanged(
                                    com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify.ChangeType.UPDATE, m);
                        }
                    }

                    @Override
                    public void onFailure(com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam param, int errorCode) {
                    }

                    @Override
                    public void onProgress(com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam param, long current, long total) {
                    }

                    @Override
                    public void onCancel(com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam param, int code) {
                    }

                    @Override
                    public void onOtherEvent(com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam param, int eventCode) {
                    }
                });
    }

    /**
     * Writes a leave message to a member of the org (369098784; data: the new OrgLeaveMsgEntity).
     * filePaths: local pictures, uploaded first (a failed upload fails the request with
     * errno 4 before anything is sent).
     */
    public void reqSendLeaveMsg(final String orgId, final int targetUserId, final String text, List<String> filePaths,
                                final INotifyCallBack callBack) {
        uploadAll(filePaths, new UploadDone() {
            @Override
            public void done(List<String> ids) {
                if (ids == null) {
                    failLater(CID_SEND_LEAVE_MSG, callBack);
                    return;
                }
                commonSend(CID_SEND_LEAVE_MSG, OrgJson.obj("orgId", orgId, "to", targetUserId, "text", text == null ? "" : text,
                        "files", new org.json.JSONArray(ids)), orgId, callBack);
            }
        });
    }

    /** Answers a leave message written to me (369098790; data: the OrgLeaveMsgEntity now). */
    public void reqReplayLeaveMsg(final String msgId, final String text, List<String> filePaths, final INotifyCallBack callBack) {
        uploadAll(filePaths, new UploadDone() {
            @Override
            public void done(List<String> ids) {
                if (ids == null) {
                    failLater(CID_REPLY_LEAVE_MSG, callBack);
                    return;
                }
                commonSend(CID_REPLY_LEAVE_MSG, OrgJson.obj("msgId", msgId, "text", text == null ? "" : text,
                        "files", new org.json.JSONArray(ids)), msgId, callBack);
            }
        });
    }

    private interface UploadDone {
        /** ids of the uploaded files in order, or null when one failed. */
        void done(List<String> ids);
    }

    /** Uploads the local files one after another (pictures, type 1), then tells done. */
    private void uploadAll(final List<String> paths, final UploadDone done) {
        final List<String> ids = new java.util.ArrayList<>();
        if (paths == null || paths.isEmpty()) {
            done.done(ids);
            return;
        }
        uploadNext(paths, 0, ids, done);
    }

    private void uploadNext(final List<String> paths, final int i, final List<String> ids, final UploadDone done) {
        if (i >= paths.size()) {
            done.done(ids);
            return;
        }
        String path = paths.get(i);
        if (path != null && !path.startsWith("/")) {
            path = com.dravivan.sdklib.yueyunsdk.utils.YFileHelper.getPathByName(path); // a name in the user's folder
        }
        String tmpId = "lm" + System.currentTimeMillis() + "_" + i;
        YueyunClient.getFTransManager().upload(tmpId, "leave_msg", 1, path,
                new com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransObserver() {
                    @Override
                    public void onSuccess(com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam param, int code) {
                        String real = param.getRealUploadfileId();
                        ids.add(real != null && real.length() > 0 ? real : param.getFileId());
                        uploadNext(paths, i + 1, ids, done);
                    }

                    @Override
                    public void onFailure(com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam param, int errorCode) {
                        done.done(null);
                    }

                    @Override
                    public void onProgress(com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam param, long current, long total) {
                    }

                    @Override
                    public void onCancel(com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam param, int code) {
                        done.done(null);
                    }

                    @Override
                    public void onOtherEvent(com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam param, int eventCode) {
                    }
                });
    }

    /** Tells callBack on the main thread that the request of cid failed (errno 4). */
    private void failLater(final int cid, final INotifyCallBack callBack) {
        if (callBack == null) {
            return;
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                callBack.notifyCallBack(new UIData(UIData.createDefaultFuncId(MID_ORG, cid), 4, null));
            }
        });
    }

    // ------------------------------------------------------------------ shared folders and files
    // (cids 100-107, replies in OrgShareFileProcess; stubs/PROTOCOL.md "Org shared files")

    final OrgShareFileStore shareFiles = new OrgShareFileStore();

    private OrgShareFileStore shareFiles() {
        shareFiles.check(selfId());
        return shareFiles;
    }

    private static String dirJson(com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir dir) {
        return OrgJson.obj("orgId", dir.getOrgId(), "dirId", dir.getId(), "name", dir.getName(),
                "mem", dir.getPermissionMem(), "vip", dir.getPermissionVip(), "sub", dir.getPermissionSub());
    }

    /** The org's shared folders; reply 369098854 with a ShareFolderCallback. */
    public void reqListDir(String orgId, INotifyCallBack callBack) {
        commonSend(OrgShareFileProcess.CID_LIST_DIR, OrgJson.obj("orgId", orgId), orgId, callBack);
    }

    /** Creates a folder (creator only); reply 369098852 with the new ShareFileDir, notice ADD. */
    public void reqCreateFolder(com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir dir, INotifyCallBack callBack) {
        commonSend(OrgShareFileProcess.CID_CREATE_DIR, dirJson(dir), dir, callBack);
    }

    /** Sets a folder's three masks (creator only); reply 369098853, notice UPDATE. */
    public void reqUpdateFolderRight(com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir dir, INotifyCallBack callBack) {
        commonSend(OrgShareFileProcess.CID_UPDATE_DIR_RIGHT, dirJson(dir), dir, callBack);
    }

    /** Deletes a folder and its files (creator only); reply 369098857, notice DELETE. */
    public void reqDelDir(com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir dir, INotifyCallBack callBack) {
        commonSend(OrgShareFileProcess.CID_DEL_DIR, OrgJson.obj("orgId", dir.getOrgId(), "dirId", dir.getId()), dir, callBack);
    }

    /** One page (from 1) of a folder's files, newest first; reply 369098856 with a ShareFileCallback. */
    public void reqListFile(String orgId, String dirId, int page, INotifyCallBack callBack) {
        commonSend(OrgShareFileProcess.CID_LIST_FILE, OrgJson.obj("orgId", orgId, "dirId", dirId, "page", page),
                new Object[]{orgId, dirId, page}, callBack);
    }

    /**
     * Tells the server an upload over the file port finished, so the file (real id) joins its
     * folder; reply 369098855 with the ShareFile, now status 2.
     */
    public void reqShareFileUploadSucc(com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFile file, INotifyCallBack callBack) {
        commonSend(OrgShareFileProcess.CID_UPLOAD_DONE, OrgJson.obj("orgId", file.getOrgId(), "dirId", file.getDirId(),
                "fileId", file.getRealFileId(), "name", file.getName(), "fileType", file.getFileType(),
                "size", file.getSize()), file, callBack);
    }

    /** Asks leave to download a shared file over HTTP; the reply sets the file's key. */
    public void reqGetShareFileDownId(com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFile file, INotifyCallBack callBack) {
        commonSend(OrgShareFileProcess.CID_DOWN_ID, OrgJson.obj("orgId", file.getOrgId(), "dirId", file.getDirId(),
                "fileId", file.getRealFileId()), file, callBack);
    }

    /**
     * Asks for the id of an HTTP upload into the file's folder; the reply sets the file's real id
     * and key (the file is listed once its bytes arrived).
     */
    public void reqGetShareFileUpId(com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFile file, INotifyCallBack callBack) {
        if (file.getSize() == 0 && file.getLocalPath() != null) {
            file.setSize(new java.io.File(file.getLocalPath()).length());
        }
        commonSend(OrgShareFileProcess.CID_UP_ID, OrgJson.obj("orgId", file.getOrgId(), "dirId", file.getDirId(),
                "name", file.getName(), "fileType", file.getFileType(), "size", file.getSize()), file, callBack);
    }

    /** Keeps (or replaces) this device's row of a shared file. */
    public void insertShareFile(com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFile file) {
        shareFiles().insert(file);
    }

    public void deleteShareFile(String realFileId) {
        shareFiles().deleteByRealId(realFileId);
    }

    public void updateStatusByRealId(String realFileId, int status) {
        shareFiles().updateStatusByRealId(realFileId, status);
    }

    public void updateStatusByInitId(String initFileId, int status) {
        shareFiles().updateStatusByInitId(initFileId, status);
    }

    /** Stores the real id (and status) an upload got from the server. */
    public void updateShareFileRealId(com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFile mirror) {
        shareFiles().updateRealId(mirror);
    }

    /** Fills files with this device's rows of the folder. */
    public void queryLocalFilesByDir(String dirId, List<com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFile> files) {
        files.addAll(shareFiles().byDir(dirId));
    }

    /** Fills files with my uploads into the folder that failed or were not confirmed. */
    public void queryUpFailureFileListByDir(String dirId, List<com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFile> files) {
        files.addAll(shareFiles().upFailuresByDir(dirId, selfId()));
    }
}
