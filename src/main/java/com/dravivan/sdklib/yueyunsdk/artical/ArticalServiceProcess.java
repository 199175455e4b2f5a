/*
 * Turns the article replies that ArticalProcess routes here into the data a request's callback
 * receives. Each handler first calls getParam with the reply's message id; only handlePraise uses
 * the kept value, as the article id. Each then gives commonHandle an RspHandle whose onSuccess
 * parses the reply's JSON param and returns the reply's data, such as the List that
 * getCommentsDown reads. The BaseServiceShare and the praised set belong to ArticalService, so the
 * request and reply sides share that state.
 */
package com.dravivan.sdklib.yueyunsdk.artical;

import com.dravivan.sdklib.yueyunsdk.artical.entities.ArticalComment;
import com.dravivan.sdklib.yueyunsdk.artical.entities.ArticleCommentNewNotify;
import com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine;
import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.common.service.RspHandle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.dravivan.sdklib.yueyunsdk.artical.ArticalDefine.*;

/**
 * The article module's reply side: comment pages become ArticalComment lists, a comment I wrote is
 * told to the new-comment listeners, a praise is remembered.
 */
public class ArticalServiceProcess extends BaseServiceProcess {
    private static final ArticalServiceProcess instance = new ArticalServiceProcess();

    private ArticalServiceProcess() {
    }

    public static ArticalServiceProcess getInstance() {
        return instance;
    }

    @Override
    public void onStatusChanged() {
    }

    @Override
    protected void syncModuleData() {
        // The module has nothing to fetch after login, so its sync is reported finished at once.
        onModuleDataSynced();
    }

    @Override
    public int getServiceId() {
        return MID_ARTICAL;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        // Uses the request side's share, so requests sent by ArticalService and the replies
        // handled here meet in one BaseServiceShare.
        return ArticalService.getInstance().getServiceShare();
    }

    /**
     * Null, empty or malformed param text all give an empty object, so the handlers' opt reads
     * fall back to their defaults (an empty list, a null comment) instead of throwing.
     */
    private static JSONObject json(RspParam rspParam) {
        String text = rspParam.getParam();
        if (text == null || text.length() == 0) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static String str(JSONObject o, String key) {
        // isNull is true for a missing key and for a JSON null, so both give null here; optString
        // alone would turn a JSON null into the text "null".
        return o.isNull(key) ? null : o.optString(key, null);
    }

    /** {"commentId","articleId","text","userId","nick","time","targetId","targetText","replyName"} */
    static ArticalComment comment(JSONObject o) {
        // Text and nick default to empty strings and userId and time to 0, while the ids, quoted
        // text and reply name stay null, so a comment that answers no one has null target fields.
        ArticalComment c = new ArticalComment();
        c.setCommentId(str(o, "commentId"));
        c.setArticalId(str(o, "articleId"));
        c.setCommentData(o.optString("text", ""));
        c.setPubUserId(o.optInt("userId"));
        c.setPubUserNick(o.optString("nick", ""));
        c.setTimestamp(o.optLong("time"));
        c.setTargetCommentId(str(o, "targetId"));
        c.setTargetCommentData(str(o, "targetText"));
        c.setReplyUserName(str(o, "replyName"));
        return c;
    }

    public void handleComments(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                List<ArticalComment> list = new ArrayList<>();
                // A missing array gives an empty list, not null, and entries that are not objects
                // are skipped, so three entries with one bad one yield two comments.
                JSONArray a = json(rspParam).optJSONArray("comments");
                if (a != null) {
                    for (int i = 0; i < a.length(); i++) {
                        JSONObject o = a.optJSONObject(i);
                        if (o != null) {
                            list.add(comment(o));
                        }
                    }
                }
                return list;
            }
        });
    }

    public void handlePubComment(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject o = json(rspParam).optJSONObject("comment");
                if (o == null) {
                    return null;
                }
                ArticalComment c = comment(o);
                // The new-comment listeners hear it too, not only the request's own callback, so
                // each screen showing the article can add it.
                notifyUIObj(NOTIFY_COMMENT_NEW_OBJ, new ArticleCommentNewNotify(c));
                return c;
            }
        });
    }

    public void handlePraise(final RspParam rspParam) {
        // The kept parameter may be null, so both outcomes check it before marking the article.
        final String articleId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                if (articleId != null) {
                    ArticalService.getInstance().setPraised(articleId);
                }
                return null;
            }

            @Override
            public Object onFailure() {
                // praised before (on another device, or before this login)
                if (rspParam.getErrcode() == SdkDefine.ERR_ALREADY && articleId != null) {
                    // This lets queryArticleById show the article as praised, the same as after a
                    // success; any other error code leaves the set unchanged.
                    ArticalService.getInstance().setPraised(articleId);
                }
                return null;
            }
        });
    }

    /**
     * A page of the article search {"articles":[{"contentId","orgId","title","logo","url",
     * "pubTime","hasDetail"}]}; data: an ArticleSearchCallback.
     */
    public void handleSearch(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                List<com.dravivan.sdklib.yueyunsdk.artical.entities.Artical> list = new ArrayList<>();
                JSONArray a = json(rspParam).optJSONArray("articles");
                if (a != null) {
                    for (int i = 0; i < a.length(); i++) {
                        JSONObject o = a.optJSONObject(i);
                        if (o != null) {
                            list.add(searchHit(o));
                        }
                    }
                }
                // Has the same shape reqArticleSearchLocal builds, so a caller can handle both
                // searches alike.
                return new com.dravivan.sdklib.yueyunsdk.artical.entities.ArticleSearchCallback(list, 0);
            }
        });
    }

    static com.dravivan.sdklib.yueyunsdk.artical.entities.Artical searchHit(JSONObject o) {
        com.dravivan.sdklib.yueyunsdk.artical.entities.Artical a = new com.dravivan.sdklib.yueyunsdk.artical.entities.Artical();
        a.setContentId(str(o, "contentId"));
        a.setOrgID(str(o, "orgId"));
        a.setTitle(o.optString("title", ""));
        a.setLogo(o.optString("logo", ""));
        a.setUrl(o.optString("url", ""));
        a.setPubTime(o.optLong("pubTime"));
        // hasDetail defaults to 1 when absent, while pubTime defaults to 0; the ids stay null, and
        // title, logo and url become empty strings.
        a.setIsHasDetail(o.optInt("hasDetail", 1));
        return a;
    }

    /** Replies that carry nothing but their code (delete a comment, report). */
    public void handlePlain(RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam);
    }
}
