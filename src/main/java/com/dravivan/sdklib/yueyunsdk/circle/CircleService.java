package com.dravivan.sdklib.yueyunsdk.circle;

import com.dravivan.sdklib.yueyunsdk.utils.JsonUtil;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.AuthService;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleListCallback;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleNewNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionListCallback;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CommentChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CommentListCallback;
import com.dravivan.sdklib.yueyunsdk.circle.entities.MyCircleUpdateNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.ShareComment;
import com.dravivan.sdklib.yueyunsdk.circle.entities.UserCircleUpdateNotify;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseService;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransObserver;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The circle module's request side (mid 20): my collections (collect an article by its link,
 * delete a collection, which link is collected, pages of them), and the circle itself: posts of
 * me and my friends (write, forward a link, delete, praise, report), each user's album, and the
 * comments of a post. My collections are fetched after each login and kept in memory; posts and
 * comments heard of are kept in {@link CircleStore} (also in memory, per user). Changes reach the
 * listeners registered here. Replies and pushes are handled by {@link CircleServiceProcess};
 * payloads in stubs/PROTOCOL.md, "Circle, mid 20".
 */
public class CircleService extends BaseService {
    public static final int MID_CIRCLE = 20;
    public static final int CID_COLLECT = 8;          // reply 335544328
    public static final int CID_DEL_COLLECTION = 9;   // reply 335544329
    public static final int CID_COLLECTIONS = 10;     // all my collections
    /** Listener id of registCollectionChangeNotify (CollectionChangeNotify objects). */
    static final int NOTIFY_COLLECTION_CHANGE_OBJ = (MID_CIRCLE << 24) | (CID_COLLECT << 8);

    private static final CircleService instance = new CircleService();

    private final BaseServiceShare share = new BaseServiceShare();
    /** collect id -> my collection, newest last; owner: the user they belong to. */
    private final Map<String, CollectionEntity> collections = new LinkedHashMap<>();
    private int owner;

    private CircleService() {
        AuthService auth = AuthService.getInstance();
        auth.registNotifier(UIData.createDefaultFuncId(AuthService.MID_LOGIN, 1), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                resetFor(YueyunClient.getSelfId());
                CircleStore.get().resetFor(YueyunClient.getSelfId());
                syncCollections();
            }
        });
        auth.registNotifier(UIData.createDefaultFuncId(AuthService.MID_LOGIN, 2), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                clear();
                CircleStore.get().resetFor(0);
            }
        });
    }

    public static CircleService getInstance() {
        return instance;
    }

    @Override
    public int getServiceId() {
        return MID_CIRCLE;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return share;
    }

    static String obj(Object... kv) {
        return JsonUtil.obj(kv);
    }

    private synchronized void clear() {
        resetFor(0);
    }

    private synchronized void resetFor(int who) {
        collections.clear();
        owner = who;
    }

    /** Fetches all my collections, replacing what is known (a login kept from an earlier run asks on first use). */
    public void syncCollections() {
        commonSend(CID_COLLECTIONS, "{}", Integer.valueOf(YueyunClient.getSelfId()), null);
    }

    synchronized void replaceCollections(int who, List<CollectionEntity> list) {
        collections.clear();
        for (CollectionEntity e : list) {
            collections.put(e.getCollectId(), e);
        }
        owner = who;
    }

    synchronized void putCollection(CollectionEntity e) {
        collections.put(e.getCollectId(), e);
    }

    synchronized CollectionEntity removeCollection(String collectId) {
        return collections.remove(collectId);
    }

    /** Hears CollectionChangeNotify: a collection of mine was added or deleted. */
    public void registCollectionChangeNotify(INotifyCallBack<CollectionChangeNotify> callBack) {
        registNotifier(NOTIFY_COLLECTION_CHANGE_OBJ, callBack);
    }

    public void unRegistCollectionChangeNotify(INotifyCallBack<CollectionChangeNotify> callBack) {
        unRegistNotifier(NOTIFY_COLLECTION_CHANGE_OBJ, callBack);
    }

    /** Collects the link (335544328; data: the new CollectionEntity); then ADD is told. */
    public void reqCollectShare(String title, String logo, String linkUrl, String orgId, String contentId,
                                INotifyCallBack callBack) {
        commonSend(CID_COLLECT, obj("title", title, "logo", logo, "url", linkUrl, "orgId", orgId,
                "articleId", contentId), null, callBack);
    }

    /** Deletes my collection (335544329); then DELETE is told. */
    public void reqDelCollection(String collectId, INotifyCallBack callBack) {
        commonSend(CID_DEL_COLLECTION, obj("collectId", collectId), collectId, callBack);
    }

    /** The id of my collection of this link, or null when the link is not collected. */
    public synchronized String queryCollectIdByUrl(String linkUrl) {
        int self = YueyunClient.getSelfId();
        if (self != 0 && owner != self) {
            collections.clear();
            owner = self;
            syncCollections();
            return null;
        }
        if (linkUrl == null) {
            return null;
        }
        for (CollectionEntity e : collections.values()) {
            if (linkUrl.equals(e.getUrl())) {
                return e.getCollectId();
            }
        }
        return null;
    }

    /** My collections as known here, newest last. */
    public synchronized List<CollectionEntity> queryCollections() {
        return new ArrayList<>(collections.values());
    }

    // ================================================================== posts, comments, praise
    // (the circle itself; replies in CircleServiceProcess, store in CircleStore)

    public static final int CID_SEND_SHARE = 1;       // reply 335544321
    public static final int CID_DEL_SHARE = 2;        // reply 335544322
    public static final int CID_PRAISE = 3;           // reply 335544323
    public static final int CID_CANCEL_PRAISE = 4;    // reply 335544324
    public static final int CID_SHARE_LIST = 5;       // the circle, a page
    public static final int CID_FORWARD = 6;          // reply 335544326
    public static final int CID_USER_SHARE_LIST = 7;  // one user's album, a page
    public static final int CID_COMMENT_LIST = 11;    // a post's comments, a page
    public static final int CID_SEND_COMMENT = 12;    // reply 335544332
    public static final int CID_DEL_COMMENT = 13;     // reply 335544333
    public static final int CID_SHARE_CONTENT = 14;   // a post's text after its title
    public static final int CID_COMMENT_ADDITION = 15;// a comment's text after its content
    public static final int CID_PUSH_NEW_SHARE = 16;  // push: a friend's new post
    public static final int CID_PUSH_SHARE_CHANGE = 17; // push: a post's counts changed
    public static final int CID_PUSH_DEL_SHARE = 18;  // push: a post was deleted
    public static final int CID_REPORT = 19;          // reply 335544339
    public static final int CID_PUSH_COMMENT = 20;    // push: a new comment
    public static final int CID_GET_SHARE = 21;       // one post
    /** Error code of the callback when an attached file could not be uploaded. */
    public static final int CODE_UPLOAD_FAILED = -3;
    /** Posts, comments and collections per page. */
    static final int PAGE = 10;

    /** Listener ids (objects, not UIData): CircleChangeNotify, MyCircleUpdateNotify, ... */
    static final int NOTIFY_CIRCLE_CHANGE_OBJ = (MID_CIRCLE << 24) | (CID_SEND_SHARE << 8);
    static final int NOTIFY_MY_CIRCLE_UPDATE_OBJ = (MID_CIRCLE << 24) | (CID_PUSH_SHARE_CHANGE << 8);
    static final int NOTIFY_USER_CIRCLE_UPDATE_OBJ = (MID_CIRCLE << 24) | (CID_USER_SHARE_LIST << 8);
    static final int NOTIFY_COMMENT_CHANGE_OBJ = (MID_CIRCLE << 24) | (CID_SEND_COMMENT << 8);
    static final int NOTIFY_NEW_CIRCLE_OBJ = (MID_CIRCLE << 24) | (CID_PUSH_NEW_SHARE << 8);

    private static CircleServiceProcess process() {
        return CircleServiceProcess.getInstance();
    }

    private static CircleStore store() {
        return CircleStore.get();
    }

    private static void onMain(Runnable r) {
        com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil.getMainHandler().post(r);
    }

    private static int err(UIData d) {
        return d == null ? com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine.CODE_NETBROKEN : d.getErrorCode();
    }

    private static boolean offline(int code) {
        return code == com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine.CODE_NETBROKEN;
    }

    // ------------------------------------------------------------------ listeners

    /** Hears CircleChangeNotify: a post joined (mine, or a friend's) or left the circle. */
    public void registCircleChangeNotify(INotifyCallBack<CircleChangeNotify> callBack) {
        registNotifier(NOTIFY_CIRCLE_CHANGE_OBJ, callBack);
    }

    public void unRegistCircleChangeNotify(INotifyCallBack<CircleChangeNotify> callBack) {
        unRegistNotifier(NOTIFY_CIRCLE_CHANGE_OBJ, callBack);
    }

    /** Hears MyCircleUpdateNotify: a post of the circle changed (server copy, counts, text, files). */
    public void registMyCircleUpdateNotify(INotifyCallBack<MyCircleUpdateNotify> callBack) {
        registNotifier(NOTIFY_MY_CIRCLE_UPDATE_OBJ, callBack);
    }

    public void unRegistMyCircleUpdateNotify(INotifyCallBack<MyCircleUpdateNotify> callBack) {
        unRegistNotifier(NOTIFY_MY_CIRCLE_UPDATE_OBJ, callBack);
    }

    /** Hears UserCircleUpdateNotify: a post of its author's album changed. */
    public void registUserCircleUpdateNotify(INotifyCallBack<UserCircleUpdateNotify> callBack) {
        registNotifier(NOTIFY_USER_CIRCLE_UPDATE_OBJ, callBack);
    }

    public void unRegistUserCircleUpdateNotify(INotifyCallBack<UserCircleUpdateNotify> callBack) {
        unRegistNotifier(NOTIFY_USER_CIRCLE_UPDATE_OBJ, callBack);
    }

    /** Hears CommentChangeNotify: a comment was added, deleted, or its addition came. */
    public void registCommentChangeNotify(INotifyCallBack<CommentChangeNotify> callBack) {
        registNotifier(NOTIFY_COMMENT_CHANGE_OBJ, callBack);
    }

    public void unRegistCommentChangeNotify(INotifyCallBack<CommentChangeNotify> callBack) {
        unRegistNotifier(NOTIFY_COMMENT_CHANGE_OBJ, callBack);
    }

    /** Hears CircleNewNotify: something new (a friend's post, a comment to me); the red point is on. */
    public void registNewCircleNotify(INotifyCallBack<CircleNewNotify> callBack) {
        registNotifier(NOTIFY_NEW_CIRCLE_OBJ, callBack);
    }

    public void unRegistNewCircleNotify(INotifyCallBack<CircleNewNotify> callBack) {
        unRegistNotifier(NOTIFY_NEW_CIRCLE_OBJ, callBack);
    }

    /** Whether something new came to the circle since the feed was last loaded. */
    public boolean hasCircleRedPoint() {
        return store().hasRedPoint();
    }

    // ------------------------------------------------------------------ pages of posts

    /** The newest page of the circle (my posts and my friends'); seeing it clears the red point. */
    public void loadShareListUpTime(INotifyCallBack<CircleListCallback> callBack) {
        store().setRedPoint(false);
        sharePage(0, 0, callBack);
    }

    /** The page of the circle older than timestamp (the pubTime of the oldest post shown). */
    public void loadShareListDownTime(long timestamp, INotifyCallBack<CircleListCallback> callBack) {
        sharePage(0, timestamp, callBack);
    }

    /** The newest page of one user's album. */
    public void loadUserShareListTimeUp(int userId, INotifyCallBack<CircleListCallback> callBack) {
        sharePage(userId, 0, callBack);
    }

    /** The page of one user's album older than timestamp. */
    public void loadUserShareListTimeDown(int userId, long timestamp, INotifyCallBack<CircleListCallback> callBack) {
        sharePage(userId, timestamp, callBack);
    }

    /**
     * Asks the server for a page (userId 0: the circle, else that user's album) older than
     * before (0: the newest); offline, the page comes from the store. The newest page also
     * carries my posts still being sent.
     */
    private void sharePage(final int userId, final long before, final INotifyCallBack<CircleListCallback> callBack) {
        final CircleListCallback.CircleType circleType = userId == 0
                ? CircleListCallback.CircleType.TYPE_CIRCLE : CircleListCallback.CircleType.TYPE_PERSONAL;
        final CircleListCallback.RefreshType refreshType = before <= 0
                ? CircleListCallback.RefreshType.TYPE_UP : CircleListCallback.RefreshType.TYPE_DOWN;
        INotifyCallBack<UIData> answer = new INotifyCallBack<UIData>() {
            @Override
            @SuppressWarnings("unchecked")
            public void notifyCallBack(UIData d) {
                int code = err(d);
                List<CircleEntity> page;
                if (code == 0 && d.getData() instanceof List) {
                    page = (List<CircleEntity>) d.getData();
                } else if (offline(code)) {
                    code = 0;
                    page = storedPage(userId, before);
                } else {
                    page = new ArrayList<>();
                }
                if (code == 0 && before <= 0) {
                    page = withSending(userId, page);
                }
                if (callBack != null) {
                    callBack.notifyCallBack(new CircleListCallback(code, circleType, refreshType, userId, page));
                }
            }
        };
        if (userId == 0) {
            commonSend(CID_SHARE_LIST, obj("before", before, "count", PAGE), null, answer);
        } else {
            commonSend(CID_USER_SHARE_LIST, obj("userId", userId, "before", before, "count", PAGE), null, answer);
        }
    }

    /** The store's page: the album's user, or the circle (me and my friends). */
    private List<CircleEntity> storedPage(int userId, long before) {
        List<CircleEntity> page;
        if (userId != 0) {
            page = store().page(before, PAGE, null, userId);
        } else {
            java.util.Set<Integer> authors = new java.util.HashSet<>();
            authors.add(YueyunClient.getSelfId());
            for (com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity u
                    : YueyunClient.getFriendService().queryAllFriendsFromDb()) {
                authors.add(u.getUserId());
            }
            page = store().page(before, PAGE, authors, null);
        }
        List<CircleEntity> out = new ArrayList<>();
        for (CircleEntity e : page) {
            if (!e.isSending()) {
                out.add(e);
            }
        }
        return out;
    }

    /** The page with my posts still being sent (when the page is the circle or my album) on top. */
    private List<CircleEntity> withSending(int userId, List<CircleEntity> page) {
        int self = YueyunClient.getSelfId();
        if (userId != 0 && userId != self) {
            return page;
        }
        List<CircleEntity> out = new ArrayList<>();
        for (CircleEntity e : store().page(0, Integer.MAX_VALUE, null, self)) {
            if (e.isSending() && !page.contains(e)) {
                out.add(e);
            }
        }
        out.addAll(page);
        return out;
    }

    /** The post as the store has it; unknown here, a bare post of that id, and the server is asked. */
    public CircleEntity queryShareByIdDB(String circleId) {
        CircleEntity e = store().get(circleId);
        if (e == null) {
            e = new CircleEntity();
            e.setCircleId(circleId);
            e.setCircleTitle("");
            if (circleId != null) {
                commonSend(CID_GET_SHARE, obj("circleId", circleId), circleId, null);
            }
        }
        return e;
    }

    /**
     * Fetches the text of a post after its title; the post then comes to MyCircleUpdateNotify
     * (and UserCircleUpdateNotify) listeners. Asked once at a time per post.
     */
    public void reqCircleContent(String circleId, INotifyCallBack callBack) {
        if (circleId == null || !store().has(circleId)) {
            return;
        }
        CircleEntity e = store().get(circleId);
        if (e == null || e.isSending() || !store().askContent(circleId)) {
            return;
        }
        commonSend(CID_SHARE_CONTENT, obj("circleId", circleId), circleId, askAgainOnError(circleId, false, callBack));
    }

    // ------------------------------------------------------------------ writing posts

    /**
     * Posts text (up to 512 characters) and files to the circle. The post shows at once
     * (CircleChangeNotify ADD, with a temporary id); the files are uploaded, the post is sent,
     * and the server's copy replaces it (MyCircleUpdateNotify, same tmpCircleId). When that
     * fails the post leaves again (CircleChangeNotify DELETE).
     */
    public void reqSendShare(final String content, List<FileParam> files) {
        final String text = content == null ? "" : content;
        final List<FileParam> mine = new ArrayList<>();
        if (files != null) {
            for (FileParam f : files) {
                if (f != null) {
                    mine.add(uploadCopy(f));
                }
            }
        }
        final String tmpId = "tmp" + java.util.UUID.randomUUID().toString().replace("-", "");
        final CircleEntity local = new CircleEntity();
        local.setCircleId(tmpId);
        local.setTmpCircleId(tmpId);
        local.setPubUserId(YueyunClient.getSelfId());
        local.setPubTime(System.currentTimeMillis());
        local.setType(CircleEntity.typeOf(mine));
        setText(local, text);
        List<FileParam> shown = new ArrayList<>();
        for (FileParam f : mine) {
            FileParam s = new FileParam(f.getFileId(), f.getFileName(), f.getFileType());
            java.io.File file = localFile(f);
            if (file != null) {
                // shown from the local file until the server's copy comes
                s.setFileId(file.getAbsolutePath());
                s.setPath(file.getAbsolutePath());
            }
            s.setDuration(f.getDuration());
            s.setPicW(f.getPicW());
            s.setPicH(f.getPicH());
            shown.add(s);
        }
        local.setAttaths(shown);
        final CircleEntity kept = store().put(local);
        process().notifyUIObj(NOTIFY_CIRCLE_CHANGE_OBJ, new CircleChangeNotify(CircleChangeNotify.Type.ADD, kept));

        final INotifyCallBack<UIData> answer = new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData d) {
                if (err(d) != 0) {
                    CircleEntity gone = store().remove(tmpId);
                    if (gone != null) {
                        process().notifyUIObj(NOTIFY_CIRCLE_CHANGE_OBJ,
                                new CircleChangeNotify(CircleChangeNotify.Type.DELETE, gone));
                    }
                }
            }
        };
        uploadThen(mine, 0, UIData.createDefaultFuncId(MID_CIRCLE, CID_SEND_SHARE), answer, new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                try {
                    body.put("tmpId", tmpId);
                    body.put("content", text);
                    body.put("files", CircleJson.files(mine));
                } catch (JSONException ignored) {
                    // plain keys
                }
                commonSend(CID_SEND_SHARE, body.toString(), tmpId, answer);
            }
        });
    }

    /** Title: the first TITLE_LENGTH characters; the rest is the detail content. */
    private static void setText(CircleEntity e, String text) {
        if (text.length() > CircleEntity.TITLE_LENGTH) {
            e.setCircleTitle(text.substring(0, CircleEntity.TITLE_LENGTH));
            e.setHasContent(true);
            e.setDetailContent(text.substring(CircleEntity.TITLE_LENGTH));
        } else {
            e.setCircleTitle(text);
            e.setHasContent(false);
        }
    }

    private static FileParam uploadCopy(FileParam f) {
        FileParam c = new FileParam(f.getFileId(), f.getFileName(), f.getFileType());
        c.setPath(f.getPath());
        c.setUpStatus(f.getUpStatus());
        c.setDuration(f.getDuration());
        c.setPicW(f.getPicW());
        c.setPicH(f.getPicH());
        c.setFileSize(f.getFileSize());
        return c;
    }

    /** The local file of an attachment not uploaded yet, or null. */
    private static java.io.File localFile(FileParam f) {
        if (f == null || f.getUpStatus() == FileParam.UP_DONE) {
            return null;
        }
        if (f.getPath() != null && new java.io.File(f.getPath()).isFile()) {
            return new java.io.File(f.getPath());
        }
        String name = f.getFileName();
        if (name != null && name.length() > 0) {
            if (new java.io.File(name).isAbsolute() && new java.io.File(name).isFile()) {
                return new java.io.File(name);
            }
            try {
                java.io.File byName = new java.io.File(YFileHelper.getPathByName(name));
                if (byName.isFile()) {
                    return byName;
                }
            } catch (RuntimeException ignored) {
                // no app context
            }
        }
        String id = f.getFileId();
        if (id != null && id.startsWith("/") && new java.io.File(id).isFile()) {
            return new java.io.File(id);
        }
        return null;
    }

    /**
     * Uploads the attachments that lie in local files, in order (each gets its server id and,
     * with no size known, its size), then runs then; a failed upload answers the callback with
     * CODE_UPLOAD_FAILED under funcId instead.
     */
    private void uploadThen(final List<FileParam> files, final int index, final int funcId,
                            final INotifyCallBack callBack, final Runnable then) {
        int i = index;
        while (i < files.size() && localFile(files.get(i)) == null) {
            i++;
        }
        if (i >= files.size()) {
            then.run();
            return;
        }
        final int at = i;
        final FileParam f = files.get(at);
        java.io.File file = localFile(f);
        if (f.getFileSize() <= 0) {
            f.setFileSize(file.length());
        }
        if (f.getFileName() == null) {
            f.setFileName(file.getName());
        }
        YueyunClient.getFTransManager().upload(file.getName(), "circle", f.getFileType(), file.getAbsolutePath(),
                new FTransObserver() {
                    @Override
                    public void onSuccess(FileTransferParam param, int code) {
                        f.setFileId(param.getRealUploadfileId());
                        f.setUpStatus(FileParam.UP_DONE);
                        YueyunClient.getFTransManager().delelteOneSuccessTask(param.getFileId());
                        uploadThen(files, at + 1, funcId, callBack, then);
                    }

                    @Override
                    public void onFailure(FileTransferParam param, int errorCode) {
                        f.setUpStatus(FileParam.UP_FAILED);
                        if (callBack != null) {
                            callbackUICustom(funcId, CODE_UPLOAD_FAILED, callBack);
                        }
                    }

                    @Override
                    public void onProgress(FileTransferParam param, long current, long total) {
                    }

                    @Override
                    public void onCancel(FileTransferParam param, int code) {
                        onFailure(param, code);
                    }

                    @Override
                    public void onOtherEvent(FileTransferParam param, int eventCode) {
                    }
                });
    }

    /**
     * Forwards a link (an article) to the circle with my own words (335544326); the new post
     * then joins the circle (CircleChangeNotify ADD).
     */
    public void reqForwardShare(String selfTitle, String title, String logo, String url, String articleId,
                                INotifyCallBack callBack) {
        commonSend(CID_FORWARD, obj("selfTitle", selfTitle == null ? "" : selfTitle, "title", title, "logo", logo,
                "url", url, "articleId", articleId), null, callBack);
    }

    /** Deletes my post (335544322); it then leaves the circle (CircleChangeNotify DELETE). */
    public void reqDelShare(String circleId, INotifyCallBack callBack) {
        commonSend(CID_DEL_SHARE, obj("circleId", circleId), circleId, callBack);
    }

    /** Praises a post as userId (me) (335544323); the post's new counts then come to update listeners. */
    public void reqPraise(String circleId, int userId, INotifyCallBack callBack) {
        commonSend(CID_PRAISE, obj("circleId", circleId), circleId, callBack);
    }

    /** Takes my praise back (335544324). */
    public void reqCancelPraise(String circleId, int userId, INotifyCallBack callBack) {
        commonSend(CID_CANCEL_PRAISE, obj("circleId", circleId), circleId, callBack);
    }

    /** Reports a post as improper (335544339). */
    public void reqReportShare(String circleId, INotifyCallBack callBack) {
        commonSend(CID_REPORT, obj("circleId", circleId), circleId, callBack);
    }

    // ------------------------------------------------------------------ comments

    /** The newest page of a post's comments. */
    public void loadCircleCommentListUp(String circleId, INotifyCallBack<CommentListCallback> callBack) {
        commentPage(circleId, 0, callBack);
    }

    /** The page of a post's comments older than timestamp (the oldest shown). */
    public void loadCircleCommentListDown(String circleId, long timestamp, INotifyCallBack<CommentListCallback> callBack) {
        commentPage(circleId, timestamp, callBack);
    }

    private void commentPage(final String circleId, final long before, final INotifyCallBack<CommentListCallback> callBack) {
        final CommentListCallback.RefreshType type = before <= 0
                ? CommentListCallback.RefreshType.REFRESH_UP : CommentListCallback.RefreshType.REFRESH_DOWN;
        commonSend(CID_COMMENT_LIST, obj("circleId", circleId, "before", before, "count", PAGE), circleId,
                new INotifyCallBack<UIData>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void notifyCallBack(UIData d) {
                        int code = err(d);
                        List<ShareComment> page = code == 0 && d.getData() instanceof List
                                ? (List<ShareComment>) d.getData() : new ArrayList<ShareComment>();
                        if (callBack != null) {
                            callBack.notifyCallBack(new CommentListCallback(code, circleId == null ? "" : circleId, type, page));
                        }
                    }
                });
    }

    /**
     * Comments on a post, or replies to toUser (0: none) (335544332): title is shown at once,
     * content (may be null) after it. The comment then comes to CommentChangeNotify (ADD)
     * listeners and the post's new count to update listeners.
     */
    public void reqSendComment(String circleId, String title, String content, int toUser, INotifyCallBack callBack) {
        commonSend(CID_SEND_COMMENT, obj("circleId", circleId, "content", title == null ? "" : title,
                "addtion", content == null ? "" : content, "toUser", toUser), content == null ? "" : content, callBack);
    }

    /** Deletes my comment (335544333); CommentChangeNotify DELETE follows. */
    public void reqDelComment(String circleId, String commentId, INotifyCallBack callBack) {
        commonSend(CID_DEL_COMMENT, obj("circleId", circleId, "commentId", commentId), commentId, callBack);
    }

    /** Fetches a comment's text after its content; CommentChangeNotify UPDATE follows. Asked once at a time. */
    public void reqGetCommentAddtion(String commentId, INotifyCallBack callBack) {
        if (commentId == null || !store().askAddition(commentId)) {
            return;
        }
        commonSend(CID_COMMENT_ADDITION, obj("commentId", commentId), commentId, askAgainOnError(commentId, true, callBack));
    }

    /** The callback, after which a failed ask for a post's content (a comment's addition) may be made again. */
    private static INotifyCallBack<UIData> askAgainOnError(final String id, final boolean comment,
                                                          final INotifyCallBack callBack) {
        return new INotifyCallBack<UIData>() {
            @Override
            @SuppressWarnings("unchecked")
            public void notifyCallBack(UIData d) {
                if (err(d) != 0) {
                    if (comment) {
                        store().additionFailed(id);
                    } else {
                        store().contentFailed(id);
                    }
                }
                if (callBack != null) {
                    callBack.notifyCallBack(d);
                }
            }
        };
    }

    // ------------------------------------------------------------------ files

    /**
     * Fetches a file of a post (type 1 picture, 2 audio, 3 video, 7 text) into the user's folder
     * under its usual name (YFileHelper.makeFileName), unless it is there or on its way; the posts
     * that carry it then come to update listeners, to be drawn again. Local paths are ignored.
     */
    public void downloadFileTcp(final String fileId, int type, boolean isCircleThumbnail) {
        if (fileId == null || fileId.length() == 0 || fileId.startsWith("/")) {
            return;
        }
        final String path;
        try {
            path = YFileHelper.getPathByName(YFileHelper.makeFileName(fileId, type));
        } catch (RuntimeException e) {
            return;
        }
        if (new java.io.File(path).isFile() || YueyunClient.getFTransManager().isDownloading(fileId, type)) {
            return;
        }
        YueyunClient.getFTransManager().download(fileId, "circle", type, path, new FTransObserver() {
            @Override
            public void onSuccess(FileTransferParam param, int code) {
                YueyunClient.getFTransManager().delelteOneSuccessTask(fileId);
                for (CircleEntity e : store().withFile(fileId)) {
                    process().notifyUpdate(e);
                }
            }

            @Override
            public void onFailure(FileTransferParam param, int errorCode) {
            }

            @Override
            public void onProgress(FileTransferParam param, long current, long total) {
            }

            @Override
            public void onCancel(FileTransferParam param, int code) {
            }

            @Override
            public void onOtherEvent(FileTransferParam param, int eventCode) {
            }
        });
    }

    // ------------------------------------------------------------------ my collections, in pages

    /** My collections, newest first, as known here. */
    private synchronized List<CollectionEntity> collectionsNewestFirst() {
        List<CollectionEntity> list = new ArrayList<>(collections.values());
        java.util.Collections.reverse(list);
        java.util.Collections.sort(list, new java.util.Comparator<CollectionEntity>() {
            @Override
            public int compare(CollectionEntity a, CollectionEntity b) {
                return Long.compare(b.getCollectTime(), a.getCollectTime());
            }
        });
        return list;
    }

    /** A page of my collections collected before before (0: the newest). */
    private List<CollectionEntity> collectionPage(long before) {
        List<CollectionEntity> out = new ArrayList<>();
        for (CollectionEntity e : collectionsNewestFirst()) {
            if (before > 0 && e.getCollectTime() >= before) {
                continue;
            }
            out.add(e);
            if (out.size() >= PAGE) {
                break;
            }
        }
        return out;
    }

    /** Fetches my collections afresh and gives the newest page (TYPE_UP); offline, what is known. */
    public void loadMyCollectionUp(final INotifyCallBack<CollectionListCallback> callBack) {
        commonSend(CID_COLLECTIONS, "{}", Integer.valueOf(YueyunClient.getSelfId()), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData d) {
                int code = err(d);
                if (offline(code)) {
                    code = 0;
                }
                if (callBack != null) {
                    callBack.notifyCallBack(new CollectionListCallback(code, CollectionListCallback.RefreshType.TYPE_UP,
                            code == 0 ? collectionPage(0) : new ArrayList<CollectionEntity>()));
                }
            }
        });
    }

    /**
     * With isF5 (a pull to refresh) as {@link #loadMyCollectionUp}; else the page collected
     * before excollectTime (TYPE_DOWN), from what is known.
     */
    public void loadMyCollectionDown(final long excollectTime, boolean isF5,
                                     final INotifyCallBack<CollectionListCallback> callBack) {
        if (isF5) {
            loadMyCollectionUp(callBack);
            return;
        }
        final List<CollectionEntity> page = collectionPage(excollectTime);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.notifyCallBack(new CollectionListCallback(0, CollectionListCallback.RefreshType.TYPE_DOWN, page));
                }
            }
        });
    }
}
