package com.dravivan.sdklib.yueyunsdk.artical;

import com.dravivan.sdklib.yueyunsdk.utils.JsonUtil;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.artical.entities.ArticalComment;
import com.dravivan.sdklib.yueyunsdk.artical.entities.Artical;
import com.dravivan.sdklib.yueyunsdk.artical.entities.ArticleCommentListCallback;
import com.dravivan.sdklib.yueyunsdk.artical.entities.ArticleCommentNewNotify;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseService;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.dravivan.sdklib.yueyunsdk.artical.ArticalDefine.*;

/**
 * The article module's request side (mid 24): the comments of an article (read a page, write one,
 * delete mine), praising and reporting an article. Replies are handled by
 * {@link ArticalServiceProcess}; a comment I wrote is also told to the new-comment listeners.
 */
public class ArticalService extends BaseService {
    private static final ArticalService instance = new ArticalService();

    private final BaseServiceShare share = new BaseServiceShare();
    /** Articles the logged-in user praised here (owner: that user's id). */
    private final Set<String> praised = Collections.synchronizedSet(new HashSet<String>());
    private volatile int praisedOwner;

    private ArticalService() {
    }

    public static ArticalService getInstance() {
        return instance;
    }

    @Override
    public int getServiceId() {
        return MID_ARTICAL;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return share;
    }

    static String obj(Object... kv) {
        return JsonUtil.obj(kv);
    }

    /** Hears ArticleCommentNewNotify: a comment was just published. */
    public void registArticalCommentNewNotify(INotifyCallBack<ArticleCommentNewNotify> callBack) {
        registNotifier(NOTIFY_COMMENT_NEW_OBJ, callBack);
    }

    public void unRegistArticalCommentNewNotify(INotifyCallBack<ArticleCommentNewNotify> callBack) {
        unRegistNotifier(NOTIFY_COMMENT_NEW_OBJ, callBack);
    }

    /**
     * The comments of the article older than lastCommentTime (0: the newest), newest first,
     * {@link ArticleCommentListCallback#ONE_PAGE_DATA_COUNT} a page.
     */
    public void getCommentsDown(final String articleId, long lastCommentTime,
                                final INotifyCallBack<ArticleCommentListCallback> callBack) {
        commonSend(CID_COMMENTS, obj("articleId", articleId, "before", lastCommentTime,
                "count", ArticleCommentListCallback.ONE_PAGE_DATA_COUNT), articleId, new INotifyCallBack<UIData>() {
            @Override
            @SuppressWarnings("unchecked")
            public void notifyCallBack(UIData data) {
                if (callBack != null) {
                    List<ArticalComment> list = data.getData() instanceof List ? (List<ArticalComment>) data.getData() : null;
                    callBack.notifyCallBack(new ArticleCommentListCallback(articleId, data.getErrorCode(), list));
                }
            }
        });
    }

    /**
     * Writes a comment on the article (402653203; data: the new ArticalComment), optionally in
     * answer to another comment (its id, the quoted text and its writer's name).
     */
    public void reqPubComment(String articleId, String text, String targetCommentId, String targetCommentData,
                              String replyUserName, INotifyCallBack callBack) {
        commonSend(CID_PUB_COMMENT, obj("articleId", articleId, "text", text, "targetId", targetCommentId,
                "targetText", targetCommentData, "replyName", replyUserName), articleId, callBack);
    }

    /** Deletes my comment commentId of the article. */
    public void reqArticleDelete(String articleId, String commentId, INotifyCallBack callBack) {
        commonSend(CID_DEL_COMMENT, obj("articleId", articleId, "commentId", commentId), commentId, callBack);
    }

    /**
     * Forgets a deleted comment here. Comments are not kept on this side (each screen holds the
     * pages it asked for), so there is nothing to drop.
     */
    public void deleteComment(String commentId) {
    }

    /**
     * The articles (of any org, and of the home page's feeds) whose title holds keyWord, newest
     * first, published before maxMsgId (a publish time; 0: the newest),
     * ArticleSearchCallback.ONE_PAGE_DATA_COUNT a page (402653206; data: an
     * ArticleSearchCallback). reqTimes counts the pages asked for in this search (1: the first).
     */
    public void reqArticleSearchGlobal(String keyWord, long maxMsgId, int reqTimes, INotifyCallBack callBack) {
        commonSend(CID_SEARCH, obj("key", keyWord, "before", maxMsgId, "count",
                com.dravivan.sdklib.yueyunsdk.artical.entities.ArticleSearchCallback.ONE_PAGE_DATA_COUNT,
                "times", reqTimes), keyWord, callBack);
    }

    /**
     * As reqArticleSearchGlobal, among the articles known here (those orgs pushed to me), a page
     * of ArticleSearchCallback.ONE_PAGE_DATA_COUNT; answered without the server.
     */
    public void reqArticleSearchLocal(String keyWord, long maxMsgId, INotifyCallBack callBack) {
        java.util.List<com.dravivan.sdklib.yueyunsdk.artical.entities.Artical> hits = new java.util.ArrayList<>();
        String key = keyWord == null ? "" : keyWord.trim();
        long before = maxMsgId;
        int max = com.dravivan.sdklib.yueyunsdk.artical.entities.ArticleSearchCallback.ONE_PAGE_DATA_COUNT;
        while (hits.size() < max) {
            java.util.List<com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical> page = new java.util.ArrayList<>();
            YueyunClient.getOrgService().queryOrgPushArticalsDown(page, null, before);
            if (page.isEmpty()) {
                break;
            }
            for (com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical a : page) {
                if (hits.size() < max && a.getTitle() != null && !key.isEmpty() && a.getTitle().contains(key)) {
                    hits.add(a);
                }
            }
            long last = page.get(page.size() - 1).getPubTime();
            if (last <= 0 || (before > 0 && last >= before)) {
                break;
            }
            before = last;
        }
        callbackUICustom(func(CID_SEARCH), 0, callBack,
                new com.dravivan.sdklib.yueyunsdk.artical.entities.ArticleSearchCallback(hits, 0));
    }

    /** Reports the article to the server's staff (402653207). */
    public void reqArticleReport(String articleId, INotifyCallBack callBack) {
        commonSend(CID_REPORT, obj("articleId", articleId), articleId, callBack);
    }

    /** Praises the article (402653209); errno 5 when I had done so before. */
    public void reqContentPraise(String articleId, INotifyCallBack callBack) {
        commonSend(CID_PRAISE, obj("articleId", articleId), articleId, callBack);
    }

    /**
     * The article as known here (an org article seen in a list or a push), with whether I praised
     * it on this device; null when it is not known.
     */
    public Artical queryArticleById(String articleId) {
        if (articleId == null) {
            return null;
        }
        Artical a = YueyunClient.getOrgService().queryOrgArticalById(articleId);
        if (a != null && isPraised(articleId)) {
            a.setPraise(1);
        }
        return a;
    }

    boolean isPraised(String articleId) {
        checkOwner();
        return praised.contains(articleId);
    }

    void setPraised(String articleId) {
        checkOwner();
        praised.add(articleId);
    }

    private void checkOwner() {
        int self = YueyunClient.getSelfId();
        if (self != praisedOwner) {
            praised.clear();
            praisedOwner = self;
        }
    }
}
