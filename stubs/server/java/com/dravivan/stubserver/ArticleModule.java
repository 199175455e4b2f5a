package com.dravivan.stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the server that can't be had: the article module (mid 24) of stubs/PROTOCOL.md.
 * It holds the comments of articles (any article id; an org's articles are "c1", "c2", ...), who
 * praised which article and the reports; all in memory, lost on stop.
 */
public final class ArticleModule implements Module {
    public static final int MID = 24;
    public static final int CID_COMMENTS = 0x12, CID_PUB_COMMENT = 0x13, CID_DEL_COMMENT = 0x14, CID_REPORT = 0x17,
            CID_PRAISE = 0x19;
    /** errno: not logged in, no such comment, not allowed, bad request, already so. */
    public static final int E_LOGIN = 1, E_NONE = 11, E_DENIED = 12, E_BAD = 13, E_ALREADY = 14;
    /** The longest comment, in characters. */
    public static final int MAX_TEXT = 140;

    private final Map<String, List<Map<String, Object>>> comments = new LinkedHashMap<>(); // oldest first
    private final Map<String, Set<Integer>> praises = new LinkedHashMap<>();
    private final List<String> reports = new ArrayList<>();
    private int nextComment = 1;

    // ------------------------------------------------------------------ queries (tests)

    public synchronized int commentCount(String articleId) {
        List<Map<String, Object>> l = comments.get(articleId);
        return l == null ? 0 : l.size();
    }

    public synchronized boolean isPraised(String articleId, int iid) {
        Set<Integer> s = praises.get(articleId);
        return s != null && s.contains(iid);
    }

    /** Records iid's praise of the article, as one sent from another device would be. */
    public synchronized void praise(String articleId, int iid) {
        praises.computeIfAbsent(articleId, k -> new HashSet<>()).add(iid);
    }

    /** "articleId by iid" of each report, oldest first. */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    @Override
    public synchronized Reply handle(StubServer server, Session session, Frame req, Map<String, Object> body) {
        int me = session.getUserIid();
        if (me == 0) return Reply.error(E_LOGIN);
        String articleId = Json.str(body, "articleId");
        switch (req.cid) {
            case CID_COMMENTS: {
                if (articleId == null) return Reply.error(E_BAD);
                List<Map<String, Object>> all = comments.get(articleId);
                long before = body.get("before") instanceof Number ? ((Number) body.get("before")).longValue() : 0;
                int count = body.get("count") instanceof Number ? ((Number) body.get("count")).intValue() : 10;
                if (count <= 0) count = 10;
                List<Object> page = new ArrayList<>();
                if (all != null) {
                    for (int i = all.size() - 1; i >= 0 && page.size() < count; i--) {
                        long t = ((Number) all.get(i).get("time")).longValue();
                        if (before <= 0 || t < before) page.add(all.get(i));
                    }
                }
                return Reply.ok(Json.obj("comments", page));
            }
            case CID_PUB_COMMENT: {
                String text = Json.str(body, "text");
                if (articleId == null || text == null || text.trim().isEmpty() || text.length() > MAX_TEXT) {
                    return Reply.error(E_BAD);
                }
                List<Map<String, Object>> all = comments.computeIfAbsent(articleId, k -> new ArrayList<>());
                long t = System.currentTimeMillis();
                if (!all.isEmpty()) {
                    long last = ((Number) all.get(all.size() - 1).get("time")).longValue();
                    if (t <= last) t = last + 1;
                }
                Users.User u = server.users().byIid(me);
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("commentId", "cm" + nextComment++);
                c.put("articleId", articleId);
                c.put("text", text);
                c.put("userId", me);
                c.put("nick", u == null ? String.valueOf(me) : u.name);
                c.put("time", t);
                c.put("targetId", Json.str(body, "targetId"));
                c.put("targetText", Json.str(body, "targetText"));
                c.put("replyName", Json.str(body, "replyName"));
                all.add(c);
                return Reply.ok(Json.obj("comment", c));
            }
            case CID_DEL_COMMENT: {
                String commentId = Json.str(body, "commentId");
                List<Map<String, Object>> all = articleId == null ? null : comments.get(articleId);
                if (all == null || commentId == null) return Reply.error(E_NONE);
                for (int i = 0; i < all.size(); i++) {
                    Map<String, Object> c = all.get(i);
                    if (commentId.equals(c.get("commentId"))) {
                        if (((Number) c.get("userId")).intValue() != me) return Reply.error(E_DENIED);
                        all.remove(i);
                        return Reply.ok(null);
                    }
                }
                return Reply.error(E_NONE);
            }
            case CID_REPORT:
                if (articleId == null) return Reply.error(E_BAD);
                reports.add(articleId + " by " + me);
                return Reply.ok(null);
            case 0x16: // search articles by a word of their title
                return ContentModule.search(server, body);
            case CID_PRAISE: {
                if (articleId == null) return Reply.error(E_BAD);
                Set<Integer> s = praises.computeIfAbsent(articleId, k -> new HashSet<>());
                return s.add(me) ? Reply.ok(null) : Reply.error(E_ALREADY);
            }
            default:
                return null;
        }
    }
}
