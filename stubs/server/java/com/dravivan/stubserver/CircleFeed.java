package com.dravivan.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the server that can't be had: the circle itself, for {@link CircleModule} (mid 20,
 * stubs/PROTOCOL.md "Circle, mid 20"): posts (text and files, or a forwarded link), praise,
 * reports and comments. A user sees the posts of the user and of the user's friends (as
 * {@link FriendModule} knows them); new posts are pushed to the author's friends, new comments to
 * the post's author, the user replied to and the post's earlier commenters. In memory, lost on
 * stop. Called under CircleModule's lock.
 */
final class CircleFeed {
    static final int CID_SEND = 1, CID_DELETE = 2, CID_PRAISE = 3, CID_UNPRAISE = 4, CID_LIST = 5, CID_FORWARD = 6,
            CID_ALBUM = 7, CID_COMMENTS = 11, CID_COMMENT = 12, CID_DEL_COMMENT = 13, CID_CONTENT = 14,
            CID_ADDITION = 15, CID_REPORT = 19, CID_GET = 21;
    static final int PUSH_NEW = 16, PUSH_CHANGE = 17, PUSH_DELETE = 18, PUSH_COMMENT = 20;
    /** errno: no such post or comment, not mine, bad request, already praised, may not comment. */
    static final int E_NONE = 11, E_DENIED = 12, E_BAD = 13, E_ALREADY = 14, E_NO_COMMENT = 51;
    static final int TITLE_LENGTH = 40, TEXT_MAX = 512, COMMENT_MAX = 140, PAGE_MAX = 50;

    private static final class Post {
        String id;
        int userId;
        long time;
        int type;
        String text = "";
        List<Object> files = new ArrayList<>();
        String linkUrl, logo, articleId, linkTitle;
        final Set<Integer> praisers = new LinkedHashSet<>();
        int reports;
    }

    private static final class Comment {
        String id, circleId;
        int userId, toUser;
        long time;
        String content = "", addition = "";
    }

    private final Map<String, Post> posts = new LinkedHashMap<>();     // oldest first
    private final Map<String, Comment> comments = new LinkedHashMap<>(); // oldest first
    private int nextPost = 1, nextComment = 1;
    private long lastTime;

    // ------------------------------------------------------------------ for tests

    int postCount(int userId) {
        int n = 0;
        for (Post p : posts.values()) if (p.userId == userId) n++;
        return n;
    }

    int reportsOf(String circleId) {
        Post p = posts.get(circleId);
        return p == null ? 0 : p.reports;
    }

    int commentCount(String circleId) {
        int n = 0;
        for (Comment c : comments.values()) if (c.circleId.equals(circleId)) n++;
        return n;
    }

    // ------------------------------------------------------------------ requests

    Module.Reply handle(StubServer server, int me, int cid, Map<String, Object> body) {
        switch (cid) {
            case CID_SEND:
                return send(server, me, body);
            case CID_FORWARD:
                return forward(server, me, body);
            case CID_DELETE: {
                Post p = posts.get(Json.str(body, "circleId"));
                if (p == null) return Module.Reply.error(E_NONE);
                if (p.userId != me) return Module.Reply.error(E_DENIED);
                posts.remove(p.id);
                comments.values().removeIf(c -> c.circleId.equals(p.id));
                for (int f : friendsOf(server, me)) {
                    server.push(f, CircleModule.MID, PUSH_DELETE, Json.obj("circleId", p.id, "userId", me));
                }
                return Module.Reply.ok(null);
            }
            case CID_PRAISE:
            case CID_UNPRAISE: {
                Post p = visible(server, me, Json.str(body, "circleId"));
                if (p == null) return Module.Reply.error(E_NONE);
                if (cid == CID_PRAISE) {
                    if (!p.praisers.add(me)) return Module.Reply.error(E_ALREADY);
                } else {
                    p.praisers.remove(me);
                }
                if (p.userId != me) {
                    server.push(p.userId, CircleModule.MID, PUSH_CHANGE, Json.obj("circle", view(p, p.userId)));
                }
                return Module.Reply.ok(Json.obj("circle", view(p, me)));
            }
            case CID_REPORT: {
                Post p = visible(server, me, Json.str(body, "circleId"));
                if (p == null) return Module.Reply.error(E_NONE);
                p.reports++;
                return Module.Reply.ok(null);
            }
            case CID_GET: {
                Post p = visible(server, me, Json.str(body, "circleId"));
                if (p == null) return Module.Reply.error(E_NONE);
                return Module.Reply.ok(Json.obj("circle", view(p, me)));
            }
            case CID_CONTENT: {
                Post p = visible(server, me, Json.str(body, "circleId"));
                if (p == null) return Module.Reply.error(E_NONE);
                String rest = p.text.length() > TITLE_LENGTH ? p.text.substring(TITLE_LENGTH) : "";
                return Module.Reply.ok(Json.obj("circleId", p.id, "content", rest));
            }
            case CID_LIST:
            case CID_ALBUM: {
                long before = num(body, "before");
                int count = (int) Math.max(1, Math.min(PAGE_MAX, num(body, "count") <= 0 ? 10 : num(body, "count")));
                int only = cid == CID_ALBUM ? (int) num(body, "userId") : 0;
                List<Object> list = new ArrayList<>();
                if (cid == CID_LIST || canSee(server, me, only)) {
                    List<Post> all = new ArrayList<>(posts.values());
                    Collections.reverse(all);
                    for (Post p : all) {
                        if (list.size() >= count) break;
                        if (before > 0 && p.time >= before) continue;
                        if (cid == CID_ALBUM ? p.userId != only : !canSee(server, me, p.userId)) continue;
                        list.add(view(p, me));
                    }
                }
                return Module.Reply.ok(Json.obj("list", list));
            }
            case CID_COMMENTS: {
                Post p = visible(server, me, Json.str(body, "circleId"));
                if (p == null) return Module.Reply.error(E_NONE);
                long before = num(body, "before");
                int count = (int) Math.max(1, Math.min(PAGE_MAX, num(body, "count") <= 0 ? 10 : num(body, "count")));
                List<Comment> all = new ArrayList<>(comments.values());
                Collections.reverse(all);
                List<Object> list = new ArrayList<>();
                for (Comment c : all) {
                    if (list.size() >= count) break;
                    if (!c.circleId.equals(p.id) || (before > 0 && c.time >= before)) continue;
                    list.add(view(c));
                }
                return Module.Reply.ok(Json.obj("comments", list));
            }
            case CID_COMMENT:
                return comment(server, me, body);
            case CID_DEL_COMMENT: {
                Comment c = comments.get(Json.str(body, "commentId"));
                if (c == null) return Module.Reply.error(E_NONE);
                if (c.userId != me) return Module.Reply.error(E_DENIED);
                comments.remove(c.id);
                Post p = posts.get(c.circleId);
                return Module.Reply.ok(p == null ? null : Json.obj("circle", view(p, me)));
            }
            case CID_ADDITION: {
                Comment c = comments.get(Json.str(body, "commentId"));
                if (c == null || visible(server, me, c.circleId) == null) return Module.Reply.error(E_NONE);
                return Module.Reply.ok(Json.obj("commentId", c.id, "circleId", c.circleId, "addtion", c.addition));
            }
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    private Module.Reply send(StubServer server, int me, Map<String, Object> body) {
        String text = str(body, "content");
        List<Object> files = new ArrayList<>();
        Object raw = body.get("files");
        if (raw instanceof List) {
            for (Object o : (List<Object>) raw) {
                if (o instanceof Map && Json.str((Map<String, Object>) o, "fileId") != null) files.add(o);
            }
        }
        if (text.length() > TEXT_MAX || (text.trim().isEmpty() && files.isEmpty())) return Module.Reply.error(E_BAD);
        Post p = newPost(me);
        p.text = text;
        p.files = files;
        p.type = typeOf(files);
        Map<String, Object> mine = view(p, me);
        mine.put("tmpCircleId", Json.str(body, "tmpId"));
        pushNew(server, p);
        return Module.Reply.ok(Json.obj("circle", mine));
    }

    private Module.Reply forward(StubServer server, int me, Map<String, Object> body) {
        String url = Json.str(body, "url");
        if (url == null || url.isEmpty()) return Module.Reply.error(E_BAD);
        String text = str(body, "selfTitle");
        if (text.length() > TEXT_MAX) return Module.Reply.error(E_BAD);
        Post p = newPost(me);
        p.type = 4;
        p.text = text;
        p.linkUrl = url;
        p.logo = Json.str(body, "logo");
        p.articleId = Json.str(body, "articleId");
        p.linkTitle = str(body, "title");
        pushNew(server, p);
        return Module.Reply.ok(Json.obj("circle", view(p, me)));
    }

    private Module.Reply comment(StubServer server, int me, Map<String, Object> body) {
        Post p = posts.get(Json.str(body, "circleId"));
        if (p == null) return Module.Reply.error(E_NONE);
        if (!canSee(server, me, p.userId)) return Module.Reply.error(E_NO_COMMENT);
        String content = str(body, "content"), addition = str(body, "addtion");
        if (content.trim().isEmpty() && addition.trim().isEmpty()) return Module.Reply.error(E_BAD);
        if (content.length() + addition.length() > COMMENT_MAX) return Module.Reply.error(E_BAD);
        Comment c = new Comment();
        c.id = "cm" + nextComment++;
        c.circleId = p.id;
        c.userId = me;
        c.toUser = (int) num(body, "toUser");
        c.time = nextTime();
        c.content = content;
        c.addition = addition;
        Set<Integer> to = new LinkedHashSet<>();
        to.add(p.userId);
        if (c.toUser != 0) to.add(c.toUser);
        for (Comment o : comments.values()) if (o.circleId.equals(p.id)) to.add(o.userId);
        comments.put(c.id, c);
        to.remove(me);
        for (int u : to) {
            if (canSee(server, u, p.userId)) {
                server.push(u, CircleModule.MID, PUSH_COMMENT, Json.obj("comment", view(c), "circle", view(p, u)));
            }
        }
        return Module.Reply.ok(Json.obj("comment", view(c), "circle", view(p, me)));
    }

    // ------------------------------------------------------------------ helpers

    private Post newPost(int me) {
        Post p = new Post();
        p.id = "ci" + nextPost++;
        p.userId = me;
        p.time = nextTime();
        posts.put(p.id, p);
        return p;
    }

    /** Now, but always later than the time given before (pages are cut by time). */
    private long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private void pushNew(StubServer server, Post p) {
        for (int f : friendsOf(server, p.userId)) {
            server.push(f, CircleModule.MID, PUSH_NEW, Json.obj("circle", view(p, f)));
        }
    }

    /** 1 one picture, 6 pictures, 2 audio, 3 video (by the first file), 5 text only. */
    @SuppressWarnings("unchecked")
    private static int typeOf(List<Object> files) {
        if (files.isEmpty()) return 5;
        int first = (int) num((Map<String, Object>) files.get(0), "fileType");
        if (first == 2) return 2;
        if (first == 3) return 3;
        if (first != 1) return 5;
        int pictures = 0;
        for (Object o : files) if (num((Map<String, Object>) o, "fileType") == 1) pictures++;
        return pictures > 1 ? 6 : 1;
    }

    private static List<Integer> friendsOf(StubServer server, int iid) {
        Module m = server.module(FriendModule.MID_FRIEND);
        return m instanceof FriendModule ? ((FriendModule) m).friendsOf(iid) : new ArrayList<Integer>();
    }

    /** Whether viewer sees author's posts: the same user, or friends. */
    private static boolean canSee(StubServer server, int viewer, int author) {
        return viewer != 0 && (viewer == author || friendsOf(server, viewer).contains(author));
    }

    private Post visible(StubServer server, int me, String circleId) {
        Post p = circleId == null ? null : posts.get(circleId);
        return p != null && canSee(server, me, p.userId) ? p : null;
    }

    /** The post as viewer sees it. */
    private Map<String, Object> view(Post p, int viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("circleId", p.id);
        m.put("userId", p.userId);
        m.put("time", p.time);
        m.put("type", p.type);
        m.put("title", p.text.length() > TITLE_LENGTH ? p.text.substring(0, TITLE_LENGTH) : p.text);
        m.put("hasContent", p.text.length() > TITLE_LENGTH);
        m.put("files", p.files);
        m.put("linkUrl", p.linkUrl);
        m.put("logo", p.logo);
        m.put("articleId", p.articleId);
        m.put("linkTitle", p.linkTitle);
        int n = 0;
        for (Comment c : comments.values()) if (c.circleId.equals(p.id)) n++;
        m.put("commentCount", n);
        m.put("praiseCount", p.praisers.size());
        m.put("praised", p.praisers.contains(viewer));
        return m;
    }

    private static Map<String, Object> view(Comment c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("commentId", c.id);
        m.put("circleId", c.circleId);
        m.put("userId", c.userId);
        m.put("toUser", c.toUser);
        m.put("time", c.time);
        m.put("content", c.content);
        m.put("hasDetail", !c.addition.isEmpty());
        return m;
    }

    private static String str(Map<String, Object> body, String key) {
        String v = Json.str(body, key);
        return v == null ? "" : v;
    }

    private static long num(Map<String, Object> body, String key) {
        Object v = body.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? 0 : Long.parseLong(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
