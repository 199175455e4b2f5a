package com.dravivan.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server that can't be had: the circle module (mid 20) of stubs/PROTOCOL.md:
 * each user's collections (collected article links) here, and the circle itself (posts, praise,
 * comments, albums and their pushes) in {@link CircleFeed}. In memory, lost on stop.
 */
public final class CircleModule implements Module {
    public static final int MID = 20;
    public static final int CID_COLLECT = 8, CID_DEL_COLLECTION = 9, CID_COLLECTIONS = 10;
    /** errno: not logged in, no such collection, bad request, already collected. */
    public static final int E_LOGIN = 1, E_NONE = 11, E_BAD = 13, E_ALREADY = 14;

    private final Map<Integer, List<Map<String, Object>>> collections = new LinkedHashMap<>(); // oldest first
    private int nextCollection = 1;
    private final CircleFeed feed = new CircleFeed();

    /** How many posts a user has in the circle (tests). */
    public synchronized int postCount(int iid) {
        return feed.postCount(iid);
    }

    /** How often a post was reported (tests). */
    public synchronized int reportsOf(String circleId) {
        return feed.reportsOf(circleId);
    }

    /** How many comments a post has (tests). */
    public synchronized int commentCount(String circleId) {
        return feed.commentCount(circleId);
    }

    /** The collected links of a user, oldest first (tests). */
    public synchronized List<String> collectedUrls(int iid) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> c : mine(iid)) out.add((String) c.get("url"));
        return out;
    }

    private List<Map<String, Object>> mine(int iid) {
        return collections.computeIfAbsent(iid, k -> new ArrayList<>());
    }

    @Override
    public synchronized Reply handle(StubServer server, Session session, Frame req, Map<String, Object> body) {
        int me = session.getUserIid();
        if (me == 0) return Reply.error(E_LOGIN);
        switch (req.cid) {
            case CID_COLLECTIONS:
                return Reply.ok(Json.obj("list", new ArrayList<Object>(mine(me))));
            case CID_COLLECT: {
                String url = Json.str(body, "url");
                if (url == null || url.isEmpty()) return Reply.error(E_BAD);
                for (Map<String, Object> c : mine(me)) {
                    if (url.equals(c.get("url"))) return Reply.error(E_ALREADY);
                }
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("collectId", "col" + nextCollection++);
                c.put("url", url);
                c.put("title", str(body, "title"));
                c.put("logo", str(body, "logo"));
                c.put("orgId", Json.str(body, "orgId"));
                c.put("articleId", Json.str(body, "articleId"));
                c.put("time", System.currentTimeMillis());
                mine(me).add(c);
                return Reply.ok(Json.obj("collection", c));
            }
            case CID_DEL_COLLECTION: {
                String id = Json.str(body, "collectId");
                List<Map<String, Object>> list = mine(me);
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).get("collectId").equals(id)) {
                        list.remove(i);
                        return Reply.ok(null);
                    }
                }
                return Reply.error(E_NONE);
            }
            default:
                return feed.handle(server, me, req.cid, body);
        }
    }

    private static String str(Map<String, Object> body, String key) {
        String v = Json.str(body, key);
        return v == null ? "" : v;
    }
}
