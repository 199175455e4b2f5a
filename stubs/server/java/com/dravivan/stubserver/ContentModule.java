package com.dravivan.stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server that can't be had: the content module (mid 26) of stubs/PROTOCOL.md,
 * the home page's feeds. It holds the feed articles by type and the recommended articles (none
 * until a test adds some with {@link #addArticle} or {@link #addRecommend}; a recommended article
 * is pushed to the users online), and answers the article search of the article module
 * ({@link #search}) from its own articles and the orgs'; all in memory, lost on stop.
 */
public final class ContentModule implements Module {
    public static final int MID = 26;
    public static final int CID_ARTICLES = 1, CID_NEXT = 2, CID_HAND_CONTENT = 3, CID_PUSH_RECOMMEND = 4;
    /** errno: not logged in. */
    public static final int E_LOGIN = 1;

    private final Map<Integer, List<Map<String, Object>>> feeds = new LinkedHashMap<>(); // by type, oldest first
    private final List<Map<String, Object>> recommends = new ArrayList<>(); // oldest first
    private volatile StubServer server;
    private int nextContent = 1;
    private long lastTime;

    private long now() {
        long t = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = t;
        return t;
    }

    private Map<String, Object> article(String title, String url, String orgId, String photoCount, int stick) {
        long t = now();
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("contentId", "h" + nextContent++);
        a.put("title", title);
        a.put("logo", "");
        a.put("url", url == null ? "" : url);
        a.put("label", "");
        a.put("photoCount", photoCount == null ? "" : photoCount);
        a.put("orgID", orgId == null ? "" : orgId);
        a.put("contentPubTime", t);
        a.put("pubTime", t);
        a.put("isHasDetail", 1);
        a.put("isHotspot", 0);
        a.put("stickType", stick);
        a.put("nextContentList", 0);
        a.put("nativeTime", t);
        return a;
    }

    /**
     * Puts an article into the feed of a type (1: the home page's article feed); stick 1 makes
     * it a top article; photoCount is "" or comma-separated picture ids. Returns its id.
     */
    public synchronized String addArticle(int type, String title, String url, String orgId, String photoCount,
                                          int stick) {
        Map<String, Object> a = article(title, url, orgId, photoCount, stick);
        feeds.computeIfAbsent(type, k -> new ArrayList<>()).add(a);
        return (String) a.get("contentId");
    }

    /** Adds a recommended article and pushes it (cid 4) to every user online; returns its id. */
    public String addRecommend(String title, String url, String orgId) {
        Map<String, Object> a;
        synchronized (this) {
            a = article(title, url, orgId, "", 0);
            recommends.add(a);
        }
        StubServer s = server;
        if (s != null) {
            List<Object> one = new ArrayList<>();
            one.add(a);
            String json = Json.obj("articles", one);
            for (int iid : s.onlineUsers()) s.push(iid, MID, CID_PUSH_RECOMMEND, json);
        }
        return (String) a.get("contentId");
    }

    /** The newest-first page of list: entries whose key is below before (0: no bound), count at most. */
    private static List<Object> page(List<Map<String, Object>> list, String key, long before, int count) {
        List<Object> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0 && out.size() < count; i--) {
            long t = ((Number) list.get(i).get(key)).longValue();
            if (before <= 0 || t < before) out.add(list.get(i));
        }
        return out;
    }

    private static long num(Map<String, Object> body, String key) {
        return body.get(key) instanceof Number ? ((Number) body.get(key)).longValue() : 0;
    }

    @Override
    public synchronized Reply handle(StubServer server, Session session, Frame req, Map<String, Object> body) {
        this.server = server;
        if (session.getUserIid() == 0) return Reply.error(E_LOGIN);
        int type = (int) num(body, "type");
        int count = (int) num(body, "count");
        if (count <= 0) count = 10;
        List<Map<String, Object>> feed = feeds.getOrDefault(type, new ArrayList<>());
        switch (req.cid) {
            case CID_ARTICLES:
                return Reply.ok(Json.obj("articles", page(feed, "nativeTime", num(body, "before"), count)));
            case CID_NEXT: {
                List<Map<String, Object>> top = new ArrayList<>();
                for (Map<String, Object> a : feed) if (((Number) a.get("stickType")).intValue() == 1) top.add(a);
                return Reply.ok(Json.obj("articles", page(top, "nativeTime", 0, Integer.MAX_VALUE)));
            }
            case CID_HAND_CONTENT:
                return Reply.ok(Json.obj("articles", page(type == 0 ? recommends : feed, "pubTime",
                        num(body, "before"), count)));
            default:
                return null;
        }
    }

    /**
     * The article module's search (mid 24, cid 0x16) {"key","before","count"}: the orgs' articles
     * and the feeds' whose title holds key, newest first by publish time.
     */
    public static Reply search(StubServer server, Map<String, Object> body) {
        String key = Json.str(body, "key");
        if (key == null || key.trim().isEmpty()) return Reply.error(ArticleModule.E_BAD);
        key = key.trim();
        long before = num(body, "before");
        int count = (int) num(body, "count");
        if (count <= 0) count = 20;
        List<Map<String, Object>> all = new ArrayList<>();
        Module org = server.module(OrgModule.MID_ORG);
        if (org instanceof OrgModule) {
            for (Map<String, Object> a : ((OrgModule) org).articleList()) {
                Map<String, Object> hit = new LinkedHashMap<>(a);
                all.add(hit);
            }
        }
        Module content = server.module(MID);
        if (content instanceof ContentModule) {
            for (Map<String, Object> a : ((ContentModule) content).allArticles()) {
                Map<String, Object> hit = new LinkedHashMap<>();
                hit.put("contentId", a.get("contentId"));
                hit.put("orgId", a.get("orgID"));
                hit.put("title", a.get("title"));
                hit.put("logo", a.get("logo"));
                hit.put("url", a.get("url"));
                hit.put("pubTime", a.get("pubTime"));
                hit.put("hasDetail", 1);
                all.add(hit);
            }
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> a : all) {
            Object title = a.get("title");
            if (title != null && title.toString().contains(key)) hits.add(a);
        }
        hits.sort((x, y) -> Long.compare(((Number) x.get("pubTime")).longValue(), ((Number) y.get("pubTime")).longValue()));
        return Reply.ok(Json.obj("articles", page(hits, "pubTime", before, count)));
    }

    private synchronized List<Map<String, Object>> allArticles() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Collection<Map<String, Object>> l : feeds.values()) out.addAll(l);
        out.addAll(recommends);
        return out;
    }

    /** Lets pushes reach users before any request came to this module. */
    void attach(StubServer server) {
        this.server = server;
    }
}
