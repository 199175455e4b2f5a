/*
 * Applies the circle module's server replies and pushes to local state and then tells the UI
 * listeners. Each reply handler first reads the value getParam returns for the reply's message id.
 * It then hands commonHandle a RspHandle whose onSuccess parses the reply text, writes either
 * CircleService's collection list or CircleStore, fires notifyUIObj events and returns the object
 * commonHandle receives. Push handlers parse, ack, then update the store the same way. Listeners
 * hear about a post only after the store holds it, so anything they read back is already current.
 */
package com.dravivan.sdklib.yueyunsdk.circle;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleNewNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CommentChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.MyCircleUpdateNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.ShareComment;
import com.dravivan.sdklib.yueyunsdk.circle.entities.UserCircleUpdateNotify;
import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.common.service.RspHandle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The circle module's reply side: keeps {@link CircleService}'s list of my collections, and the
 * posts and comments of replies and pushes in {@link CircleStore}, and tells the listeners.
 */
public class CircleServiceProcess extends BaseServiceProcess {
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final CircleServiceProcess instance = new CircleServiceProcess();

    private CircleServiceProcess() {
    }

    public static CircleServiceProcess getInstance() {
        return instance;
    }

    @Override
    public void onStatusChanged() {
    }

    @Override
    protected void syncModuleData() {
        // The module has nothing to load on sync, so it reports the sync finished at once.
        onModuleDataSynced();
    }

    @Override
    public int getServiceId() {
        return CircleService.MID_CIRCLE;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return CircleService.getInstance().getServiceShare();
    }

    /**
     * Never returns null: a missing, empty or malformed body yields an empty object. For example,
     * text "" gives {}, so optJSONObject("circle") is null and most handlers return null without
     * notifying.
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

    /** {"collectId","url","title","logo","orgId","articleId","time"} */
    static CollectionEntity collection(JSONObject o) {
        // A key that is absent or JSON null gives null for url, orgId and articleId, because
        // isNull is true in both cases. collectId, title and logo fall back to "", and a missing
        // time reads as 0.
        CollectionEntity e = new CollectionEntity();
        e.setCollectId(o.optString("collectId", ""));
        e.setUrl(o.isNull("url") ? null : o.optString("url"));
        e.setTitle(o.optString("title", ""));
        e.setLogo(o.optString("logo", ""));
        e.setOrgId(o.isNull("orgId") ? null : o.optString("orgId"));
        e.setArticleId(o.isNull("articleId") ? null : o.optString("articleId"));
        e.setCollectTime(o.optLong("time"));
        return e;
    }

    public void handleCollections(final RspParam rspParam) {
        final Integer who = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                List<CollectionEntity> list = new ArrayList<>();
                JSONArray a = json(rspParam).optJSONArray("list");
                if (a != null) {
                    // Entries that are not objects are skipped rather than failing the whole list.
                    for (int i = 0; i < a.length(); i++) {
                        JSONObject o = a.optJSONObject(i);
                        if (o != null) {
                            list.add(collection(o));
                        }
                    }
                }
                // Replaces that user's whole list, so an empty or missing "list" clears it.
                CircleService.getInstance().replaceCollections(who != null ? who : YueyunClient.getSelfId(), list);
                return list;
            }
        });
    }

    public void handleCollect(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // Without a "collection" object nothing is stored and no ADD event is sent.
                JSONObject o = json(rspParam).optJSONObject("collection");
                if (o == null) {
                    return null;
                }
                CollectionEntity e = collection(o);
                CircleService.getInstance().putCollection(e);
                notifyUIObj(CircleService.NOTIFY_COLLECTION_CHANGE_OBJ,
                        new CollectionChangeNotify(CollectionChangeNotify.Type.ADD, e));
                return e;
            }
        });
    }

    public void handleDelCollection(final RspParam rspParam) {
        final String collectId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // When the id is null or not in the list, a bare entity carrying only the id is
                // built so the DELETE event still names the removed collection.
                CollectionEntity e = collectId == null ? null : CircleService.getInstance().removeCollection(collectId);
                if (e == null) {
                    e = new CollectionEntity();
                    e.setCollectId(collectId);
                }
                notifyUIObj(CircleService.NOTIFY_COLLECTION_CHANGE_OBJ,
                        new CollectionChangeNotify(CollectionChangeNotify.Type.DELETE, e));
                return null;
            }
        });
    }

    public void handlePlain(RspParam rspParam) {
        getParam(rspParam.getMsgId());
        // No local state changes; the reply only goes through common handling.
        commonHandle(rspParam);
    }

    // ================================================================== posts, comments, praise

    private static CircleStore store() {
        return CircleStore.get();
    }

    /** Tells the update listeners (the circle's and the author's album's) that a post changed. */
    void notifyUpdate(CircleEntity e) {
        // Guards against setDetail returning null for a post that is not kept.
        if (e == null) {
            return;
        }
        // Two events are sent for each change: one for the circle's listeners and one keyed by the
        // author's id for that author's album.
        notifyUIObj(CircleService.NOTIFY_MY_CIRCLE_UPDATE_OBJ, new MyCircleUpdateNotify(e));
        notifyUIObj(CircleService.NOTIFY_USER_CIRCLE_UPDATE_OBJ, new UserCircleUpdateNotify(e.getPubUserId(), e));
    }

    private void notifyChange(CircleChangeNotify.Type type, CircleEntity e) {
        notifyUIObj(CircleService.NOTIFY_CIRCLE_CHANGE_OBJ, new CircleChangeNotify(type, e));
    }

    /**
     * Used for DELETE events when the removed post was never stored here, so listeners still get
     * its id.
     */
    private static CircleEntity bare(String circleId) {
        CircleEntity e = new CircleEntity();
        e.setCircleId(circleId);
        return e;
    }

    /** A page of the circle or of an album: {"list":[circle]}; the posts are kept. */
    public void handleShareList(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // Each post is merged through put, which keeps already fetched detail content and
                // local file paths. The returned list holds those merged copies, not the parsed
                // ones.
                return store().putAll(CircleJson.circles(json(rspParam).optJSONArray("list")));
            }
        });
    }

    /** My post arrived: {"circle"} with my tmpCircleId; it replaces the local copy. */
    public void handleSendShare(final RspParam rspParam) {
        final String tmpId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                CircleEntity e = CircleJson.circle(json(rspParam).optJSONObject("circle"));
                if (e == null) {
                    return null;
                }
                // Attaches the request's temporary id so put can find and drop the local sending
                // copy. Example: the local post is kept under "t1" and the reply brings circle
                // "c9" with no tmpCircleId. It gets "t1", and put then finds nothing under "c9",
                // removes "t1" and stores the merged post under "c9".
                if (e.getTmpCircleId() == null) {
                    e.setTmpCircleId(tmpId);
                }
                // Checked before put, because put removes the temporary entry; checked afterwards
                // it would be false. A post that replaced a local copy is an UPDATE, otherwise it
                // is an ADD.
                boolean known = tmpId != null && store().has(tmpId);
                CircleEntity kept = store().put(e);
                if (known) {
                    notifyUpdate(kept);
                } else {
                    notifyChange(CircleChangeNotify.Type.ADD, kept);
                }
                return kept;
            }
        });
    }

    /** A link I forwarded: {"circle"}; it joins the circle. */
    public void handleForward(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                CircleEntity e = CircleJson.circle(json(rspParam).optJSONObject("circle"));
                if (e == null) {
                    return null;
                }
                // Always reported as ADD, even when the store already held this post.
                CircleEntity kept = store().put(e);
                notifyChange(CircleChangeNotify.Type.ADD, kept);
                return kept;
            }
        });
    }

    /** My post was deleted; it leaves the circle. */
    public void handleDelShare(final RspParam rspParam) {
        final String circleId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // A null id removes nothing and yields bare(null).
                CircleEntity gone = store().remove(circleId);
                notifyChange(CircleChangeNotify.Type.DELETE, gone != null ? gone : bare(circleId));
                return null;
            }
        });
    }

    /** A post with new counts (praise, cancel praise, one post asked for): {"circle"}. */
    public void handleOneShare(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                CircleEntity e = CircleJson.circle(json(rspParam).optJSONObject("circle"));
                if (e == null) {
                    return null;
                }
                CircleEntity kept = store().put(e);
                notifyUpdate(kept);
                return kept;
            }
        });
    }

    /** A post's text after its title: {"circleId","content"}. */
    public void handleShareContent(final RspParam rspParam) {
        final String circleId = getParam(rspParam.getMsgId());
        // On a failed reply the asked mark is cleared first, so askContent returns true again and
        // the content can be requested anew.
        if (!isRspSuccess(rspParam) && circleId != null) {
            store().contentFailed(circleId);
        }
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject j = json(rspParam);
                // The id in the reply wins; the request's id is used only when the reply omits it.
                String id = j.optString("circleId", circleId);
                // Also clears the asked mark. For a post not kept here it returns null, and no
                // update is sent.
                CircleEntity e = store().setDetail(id, j.optString("content", ""));
                notifyUpdate(e);
                return e;
            }
        });
    }

    /** A page of comments: {"comments":[comment]}, newest first. */
    public void handleCommentList(final RspParam rspParam) {
        getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // Each comment goes through putComment, which keeps a stored addition when the new
                // copy has none.
                return store().putComments(CircleJson.comments(json(rspParam).optJSONArray("comments")));
            }
        });
    }

    /** My comment arrived: {"comment","circle"}. */
    public void handleSendComment(final RspParam rspParam) {
        final String addition = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject j = json(rspParam);
                ShareComment c = CircleJson.comment(j.optJSONObject("comment"));
                if (c == null) {
                    return null;
                }
                // The value recorded with the request overrides the addition in the reply.
                if (addition != null) {
                    c.setAddtion(addition);
                }
                ShareComment kept = store().putComment(c);
                notifyUIObj(CircleService.NOTIFY_COMMENT_CHANGE_OBJ,
                        new CommentChangeNotify(CommentChangeNotify.Type.ADD, kept.getCircleId(), kept));
                // The "circle" object is optional; when present it carries the post's new comment
                // count.
                CircleEntity e = CircleJson.circle(j.optJSONObject("circle"));
                if (e != null) {
                    notifyUpdate(store().put(e));
                }
                return kept;
            }
        });
    }

    /** My comment was deleted: {"circle"} (the post's new count). */
    public void handleDelComment(final RspParam rspParam) {
        final String commentId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                // Parsed before the removal so that a comment not kept locally can still be
                // reported with its post's id.
                CircleEntity e = CircleJson.circle(json(rspParam).optJSONObject("circle"));
                ShareComment gone = store().removeComment(commentId);
                if (gone == null) {
                    gone = new ShareComment();
                    gone.setCommentId(commentId);
                    gone.setCircleId(e != null ? e.getCircleId() : null);
                }
                notifyUIObj(CircleService.NOTIFY_COMMENT_CHANGE_OBJ,
                        new CommentChangeNotify(CommentChangeNotify.Type.DELETE, gone.getCircleId(), gone));
                if (e != null) {
                    notifyUpdate(store().put(e));
                }
                return null;
            }
        });
    }

    /** A comment's addition: {"commentId","circleId","addtion"}. */
    public void handleCommentAddition(final RspParam rspParam) {
        final String commentId = getParam(rspParam.getMsgId());
        // Same retry rule as content: a failure frees the comment so askAddition succeeds again.
        if (!isRspSuccess(rspParam) && commentId != null) {
            store().additionFailed(commentId);
        }
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject j = json(rspParam);
                String id = j.optString("commentId", commentId);
                ShareComment c = store().setAddition(id, j.optString("addtion", ""));
                // When the comment is not kept here, one is built from the reply so listeners
                // still receive the addition.
                if (c == null) {
                    c = new ShareComment();
                    c.setCommentId(id);
                    c.setCircleId(CircleJson.optStr(j, "circleId"));
                    c.setAddtion(j.optString("addtion", ""));
                }
                notifyUIObj(CircleService.NOTIFY_COMMENT_CHANGE_OBJ,
                        new CommentChangeNotify(CommentChangeNotify.Type.UPDATE, c.getCircleId(), c));
                return c;
            }
        });
    }

    // ------------------------------------------------------------------ pushes

    /** cid 16 {"circle"}: a friend's new post; it joins the circle and the red point goes on. */
    public void handlePushNewShare(RspParam rspParam) {
        JSONObject j = json(rspParam);
        // Acknowledged even when the body is empty or malformed, because the ack comes before any
        // check of the contents.
        ack(rspParam);
        CircleEntity e = CircleJson.circle(j.optJSONObject("circle"));
        // A post already known is dropped entirely: no store write, no event, no red point. This
        // prevents a repeated push from lighting the red point again.
        if (e == null || store().has(e.getCircleId())) {
            return;
        }
        CircleEntity kept = store().put(e);
        notifyChange(CircleChangeNotify.Type.ADD, kept);
        // The user's own posts join the circle but never light the red point.
        if (kept.getPubUserId() != YueyunClient.getSelfId()) {
            store().setRedPoint(true);
            notifyUIObj(CircleService.NOTIFY_NEW_CIRCLE_OBJ,
                    new CircleNewNotify(kept.getCircleId(), kept.getPubUserId(), false));
        }
    }

    /** cid 17 {"circle"}: a post's counts changed (someone praised or commented on it). */
    public void handlePushShareChange(RspParam rspParam) {
        JSONObject j = json(rspParam);
        ack(rspParam);
        CircleEntity e = CircleJson.circle(j.optJSONObject("circle"));
        if (e != null) {
            // A push whose "circle" cannot be parsed is acknowledged and otherwise ignored.
            notifyUpdate(store().put(e));
        }
    }

    /** cid 18 {"circleId"}: a post was deleted by its author. */
    public void handlePushDelShare(RspParam rspParam) {
        JSONObject j = json(rspParam);
        ack(rspParam);
        // Without a circle id there is nothing to remove and no event is sent.
        String circleId = CircleJson.optStr(j, "circleId");
        if (circleId == null) {
            return;
        }
        CircleEntity gone = store().remove(circleId);
        notifyChange(CircleChangeNotify.Type.DELETE, gone != null ? gone : bare(circleId));
    }

    /** cid 20 {"comment","circle"}: a new comment on a post I can see; to me, the red point goes on. */
    public void handlePushComment(RspParam rspParam) {
        JSONObject j = json(rspParam);
        ack(rspParam);
        ShareComment c = CircleJson.comment(j.optJSONObject("comment"));
        CircleEntity e = CircleJson.circle(j.optJSONObject("circle"));
        // The post is parsed first but ignored when there is no comment, so the whole push then
        // does nothing.
        if (c == null) {
            return;
        }
        ShareComment kept = store().putComment(c);
        notifyUIObj(CircleService.NOTIFY_COMMENT_CHANGE_OBJ,
                new CommentChangeNotify(CommentChangeNotify.Type.ADD, kept.getCircleId(), kept));
        if (e != null) {
            notifyUpdate(store().put(e));
        }
        int self = YueyunClient.getSelfId();
        // A comment concerns me when it replies to me or sits on my post. Example with self 7:
        // toUser 3 on a post by 7 gives toMe true, but if the commenter is 7 the red point stays
        // off.
        boolean toMe = kept.getToUser() == self || (e != null && e.getPubUserId() == self);
        if (toMe && kept.getUserId() != self) {
            store().setRedPoint(true);
            notifyUIObj(CircleService.NOTIFY_NEW_CIRCLE_OBJ,
                    new CircleNewNotify(kept.getCircleId(), kept.getUserId(), true));
        }
    }
}
