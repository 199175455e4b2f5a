/*
 * Answers mid-22 requests from logged-in sessions and keeps orgs, join notices, article praises
 * and reports in memory. answer sends share cids to ShareModule and content cids to answerContent
 * before it needs an orgId. handle records the server, stores the default logo once, then builds
 * the reply under the module's lock while collecting pushes as Runnables, which run only after the
 * lock is released. addArticle, addLeaveMsg and disband also push outside the lock, using the
 * server of the last request, so they push nothing before any request has arrived. Articles and
 * leave messages get times from later, so each list's times rise strictly and page can walk back
 * from the newest with a "before" cursor. A notice waits until its addressee answers cid 19: agree
 * 2 adds the joiner as a member, and deleting an org drops its notices.
 */
package com.dravivan.stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the server that can't be had: the org module (mid 22) of stubs/PROTOCOL.md. It
 * holds orgs (企业号/机构) with their creator, members, subscribers, articles, leave messages and
 * sign-ins, and the join notices (applications and invitations) waiting for an answer; all in
 * memory, lost on stop.
 * <p>
 * A new module holds one demo org, "o1", whose creator (0) is no user: applications to it are
 * accepted at once. An org made without a logo gets {@link #DEFAULT_LOGO}.
 * {@code new OrgModule(false)} starts empty. Tests seed with
 * {@link #createOrg}, {@link #join}, {@link #addArticle}, {@link #addLeaveMsg} and read back with the
 * query methods.
 */
public final class OrgModule implements Module {
    public static final int MID_ORG = 22;

    public static final int CID_SYNC = 1, CID_DETAIL = 2, CID_INVITE = 14, CID_DEL_ORG = 16, CID_APPLY = 17,
            CID_ANSWER = 19, CID_CREATE = 21, CID_SEARCH = 24, CID_SUB = 25, CID_RELEASE = 26, CID_MEMBERS = 27,
            CID_DEL_MEMBER = 28, CID_ARTICLES = 30, CID_LEAVE_MSGS = 31, CID_SIGN = 44, CID_UPDATE_SUBJECT = 95;
    /** Article publishing, sign-in records and leave messages (see PROTOCOL.md). */
    public static final int CID_SEND_LEAVE_MSG = 32, CID_PUB_CONTENT = 33, CID_MY_LEAVE_MSGS = 34,
            CID_READ_LEAVE_MSG = 36, CID_LEAVE_MSG = 37, CID_REPLY_LEAVE_MSG = 38, CID_SIGN_LIST = 45;
    public static final int PUSH_LEAVE_MSG = 0x66;
    public static final int SIGN_PAGE = 20;
    /** Article contents (see PROTOCOL.md): detail, the articles pushed to me, praise, report. */
    public static final int CID_CONTENT_DETAIL = 46, CID_PUSH_ARTICLES = 47, CID_CONTENT_PRAISE = 72,
            CID_CONTENT_REPORT = 97;
    /** Orgs I neither subscribe to nor belong to (the search page's tags). */
    public static final int CID_RECOMMEND = 48;
    public static final int PUSH_CONTENT = 9, PUSH_RELATION = 0x61, PUSH_ORG_CHANGE = 0x62, PUSH_MEMBER_CHANGE = 0x63,
            PUSH_JOIN_NOTICE = 0x65;

    /** errno: not logged in, no such org (or user, notice), not allowed, bad request, already so. */
    public static final int E_LOGIN = 1, E_NONE = 11, E_DENIED = 12, E_BAD = 13, E_ALREADY = 14;

    public static final int MEMBER_PAGE = 15, SEARCH_PAGE = 20;
    /**
     * File id of the logo an org gets when it is made without one (the detail screen shows an
     * org only when it has a logo). The file, a plain green square, is put into the server's
     * file store at the first request.
     */
    public static final String DEFAULT_LOGO = "org-default-logo";
    /** The type of every join notice: userId joins orgId when the addressee agrees. */
    public static final int NOTICE_JOIN = 20;

    private static final class Org {
        String id, name, logo, subject, auth;
        int creator, type;
        long createTime;
        final Map<Integer, Long> members = new LinkedHashMap<>(); // iid -> join time
        final Set<Integer> subs = new LinkedHashSet<>();
        final List<Map<String, Object>> articles = new ArrayList<>(); // oldest first
        final List<Map<String, Object>> msgs = new ArrayList<>();     // oldest first
        final List<Map<String, Object>> signs = new ArrayList<>();
    }

    private static final class Notice {
        int id, type, userId, fromUserId, to;
        String orgId, reason;
        long time;
    }

    private final Map<String, Org> orgs = new LinkedHashMap<>();
    private final ShareModule share = new ShareModule(this); // shared folders and files (cids 100-107)
    private final Map<Integer, Notice> notices = new LinkedHashMap<>();
    private int nextOrg = 1, nextNotice = 1, nextContent = 1, nextMsg = 1;
    /** The server of the last request, for pushes made outside a request. */
    private volatile StubServer server;
    private volatile boolean logoStored;

    public OrgModule() {
        this(true);
    }

    public OrgModule(boolean demo) {
        if (demo) {
            String id = createOrg(0, "悦云服务中心", "悦云的官方组织：发布产品消息和使用指南，欢迎订阅。", "");
            setAuth(id, "官方认证");
            addArticle(id, "欢迎使用悦云", "", "");
            addArticle(id, "如何订阅一个组织", "", "");
        }
    }

    // ------------------------------------------------------------------ seeding and queries

    /** Makes an org (creator is its first member and subscriber unless 0); returns its id. */
    public synchronized String createOrg(int creator, String name, String subject, String logo) {
        Org o = new Org();
        o.id = "o" + nextOrg++;
        o.name = name;
        o.subject = subject == null ? "" : subject;
        o.logo = logo == null || logo.isEmpty() ? DEFAULT_LOGO : logo;
        o.auth = "";
        o.creator = creator;
        o.createTime = System.currentTimeMillis();
        if (creator != 0) {
            o.members.put(creator, o.createTime);
            o.subs.add(creator);
        }
        orgs.put(o.id, o);
        return o.id;
    }

    /** Makes the user a member (and subscriber) of the org, as an agreed application would. */
    public synchronized void join(String orgId, int iid) {
        Org o = orgs.get(orgId);
        if (o != null) {
            o.members.put(iid, System.currentTimeMillis());
            o.subs.add(iid);
        }
    }

    public synchronized void setAuth(String orgId, String auth) {
        Org o = orgs.get(orgId);
        if (o != null) o.auth = auth == null ? "" : auth;
    }

    /**
     * Publishes an article now and pushes it (cid 9) to the subscribers online; returns its id.
     */
    public String addArticle(String orgId, String title, String url, String logo) {
        Map<String, Object> a;
        List<Integer> to;
        synchronized (this) {
            Org o = orgs.get(orgId);
            if (o == null) return null;
            a = new LinkedHashMap<>();
            a.put("contentId", "c" + nextContent++);
            a.put("orgId", orgId);
            a.put("title", title);
            a.put("logo", logo == null ? "" : logo);
            a.put("url", url == null ? "" : url);
            a.put("pubTime", later(o.articles, "pubTime"));
            a.put("hasDetail", 1);
            a.put("style", url == null || url.isEmpty() ? 1 : 3);
            a.put("files", new ArrayList<Object>());
            a.put("publisher", 0);
            o.articles.add(a);
            to = new ArrayList<>(o.subs);
        }
        StubServer s = server;
        if (s != null) for (int iid : to) s.push(iid, MID_ORG, PUSH_CONTENT, Json.write(a));
        return (String) a.get("contentId");
    }

    /** Copies of every org's articles ({"contentId","orgId","title","logo","url","pubTime","hasDetail","publisher","style"}). */
    public synchronized List<Map<String, Object>> articleList() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Org o : orgs.values()) for (Map<String, Object> a : o.articles) out.add(new LinkedHashMap<>(a));
        return out;
    }

    /**
     * Stores a leave message from one user to a member of the org and pushes it (cid 0x66) to
     * the target when online, as a sent one would be; returns its id.
     */
    public String addLeaveMsg(String orgId, int from, int to, String text) {
        Map<String, Object> m;
        synchronized (this) {
            Org o = orgs.get(orgId);
            if (o == null) return null;
            m = new LinkedHashMap<>();
            m.put("msgId", "m" + nextMsg++);
            m.put("orgId", orgId);
            m.put("from", from);
            m.put("to", to);
            long t = later(o.msgs, "time");
            m.put("time", t);
            m.put("send", Json.parseObject(Json.obj("text", text, "time", t)));
            m.put("read", false);
            o.msgs.add(m);
        }
        StubServer s = server;
        if (s != null) s.push(to, MID_ORG, PUSH_LEAVE_MSG, Json.obj("msg", m));
        return (String) m.get("msgId");
    }

    /** Whether the leave message has a reply (tests). */
    public synchronized boolean isReplied(String msgId) {
        for (Org o : orgs.values()) {
            for (Map<String, Object> m : o.msgs) if (m.get("msgId").equals(msgId)) return m.get("reply") != null;
        }
        return false;
    }

    /** The ids of the leave messages from one user, oldest first (tests). */
    public synchronized List<String> leaveMsgsFrom(int iid) {
        List<String> out = new ArrayList<>();
        for (Org o : orgs.values()) {
            for (Map<String, Object> m : o.msgs) if (((Number) m.get("from")).intValue() == iid) out.add((String) m.get("msgId"));
        }
        return out;
    }

    // ------------------------------------------------------------------ article contents

    private final Map<String, Set<Integer>> contentPraises = new LinkedHashMap<>();
    private final List<String> contentReports = new ArrayList<>();

    /** Whether the user praises the article now (tests). */
    public synchronized boolean isContentPraised(String contentId, int iid) {
        Set<Integer> s = contentPraises.get(contentId);
        return s != null && s.contains(iid);
    }

    /** "contentId by iid" of each report of an article, oldest first (tests). */
    public synchronized List<String> contentReports() {
        return new ArrayList<>(contentReports);
    }

    /** A copy of the article, or null when no org has it. */
    public synchronized Map<String, Object> article(String contentId) {
        Org o = orgOfContent(contentId);
        if (o == null) return null;
        for (Map<String, Object> a : o.articles) if (contentId.equals(a.get("contentId"))) return new LinkedHashMap<>(a);
        return null;
    }

    /** The org holding the article, or null. */
    private Org orgOfContent(String contentId) {
        if (contentId == null) return null;
        for (Org x : orgs.values()) {
            for (Map<String, Object> a : x.articles) {
                if (contentId.equals(a.get("contentId"))) return x;
            }
        }
        return null;
    }

    private Reply answerContent(int me, int cid, Map<String, Object> body) {
        if (cid == CID_PUSH_ARTICLES) {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Org x : orgs.values()) {
                if (x.subs.contains(me)) all.addAll(x.articles);
            }
            all.sort((l, r) -> Long.compare(((Number) l.get("pubTime")).longValue(), ((Number) r.get("pubTime")).longValue()));
            return Reply.ok(Json.obj("articles", page(all, "pubTime", body)));
        }
        String contentId = Json.str(body, "contentId");
        Org o = orgOfContent(contentId);
        if (o == null) return Reply.error(E_NONE);
        switch (cid) {
            case CID_CONTENT_DETAIL: {
                Map<String, Object> a = null;
                for (Map<String, Object> x : o.articles) {
                    if (contentId.equals(x.get("contentId"))) a = x;
                }
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("contentId", contentId);
                c.put("orgId", o.id);
                c.put("orgName", o.name);
                c.put("title", a.get("title"));
                Object text = a.get("text");
                c.put("text", text == null ? "" : text);
                c.put("logo", a.get("logo"));
                c.put("url", a.get("url"));
                c.put("pubTime", a.get("pubTime"));
                Object publisher = a.get("publisher");
                c.put("publisher", publisher == null ? 0 : publisher);
                c.put("style", a.get("style"));
                c.put("files", a.get("files"));
                return Reply.ok(Json.obj("content", c));
            }
            case CID_CONTENT_PRAISE: {
                boolean praise = !Boolean.FALSE.equals(body.get("praise"));
                Set<Integer> s = contentPraises.computeIfAbsent(contentId, k -> new LinkedHashSet<>());
                if (praise ? !s.add(me) : !s.remove(me)) return Reply.error(E_ALREADY);
                return Reply.ok(Json.obj("contentId", contentId, "praised", praise));
            }
            case CID_CONTENT_REPORT:
                contentReports.add(contentId + " by " + me);
                return Reply.ok(null);
            default:
                return null;
        }
    }

    /** A time after every "key" time in list, so each item has its own (lists are paged by time). */
    private static long later(List<Map<String, Object>> list, String key) {
        long t = System.currentTimeMillis();
        if (!list.isEmpty()) {
            long last = ((Number) list.get(list.size() - 1).get(key)).longValue();
            if (t <= last) t = last + 1;
        }
        return t;
    }

    /**
     * Disbands the org as its creator's delete would: it is gone, and its members and subscribers
     * online are told (push cid 0x62, type "disband").
     */
    public void disband(String orgId) {
        List<Runnable> pushes = new ArrayList<>();
        StubServer s = server;
        synchronized (this) {
            Org o = orgs.get(orgId);
            if (o == null) return;
            removeOrg(s, o, -1, pushes);
        }
        for (Runnable r : pushes) r.run();
    }

    public synchronized List<String> orgIds() {
        return new ArrayList<>(orgs.keySet());
    }

    /** The org's creator (0 for none), or -1 when there is no such org. */
    public synchronized int creatorOf(String orgId) {
        Org o = orgs.get(orgId);
        return o == null ? -1 : o.creator;
    }

    public synchronized boolean exists(String orgId) {
        return orgs.containsKey(orgId);
    }

    public synchronized boolean isMember(String orgId, int iid) {
        Org o = orgs.get(orgId);
        return o != null && o.members.containsKey(iid);
    }

    public synchronized boolean isSubscriber(String orgId, int iid) {
        Org o = orgs.get(orgId);
        return o != null && o.subs.contains(iid);
    }

    /** The orgs the user doesn't subscribe to, as the class module's recommended orgs (cid 0x34). */
    public synchronized List<Object> notSubscribedBy(int iid) {
        List<Object> out = new ArrayList<>();
        for (Org o : orgs.values()) {
            if (o.subs.contains(iid)) continue;
            Map<String, Object> m = orgMap(o);
            m.put("orgName", m.remove("name"));
            m.put("logoId", m.remove("logo"));
            m.put("creater", m.remove("creator"));
            out.add(m);
        }
        return out;
    }

    public synchronized String subjectOf(String orgId) {
        Org o = orgs.get(orgId);
        return o == null ? null : o.subject;
    }

    /** The ids of the notices waiting for this user's answer. */
    public synchronized List<Integer> noticesFor(int iid) {
        List<Integer> out = new ArrayList<>();
        for (Notice n : notices.values()) if (n.to == iid) out.add(n.id);
        return out;
    }

    /** Records a member's sign-in now, as a cid 44 from them would. */
    public synchronized void addSign(String orgId, int iid, String address) {
        Org o = orgs.get(orgId);
        if (o == null) return;
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("uid", iid);
        s.put("time", System.currentTimeMillis());
        s.put("lac", "");
        s.put("address", address);
        o.signs.add(s);
    }

    public synchronized int signCount(String orgId) {
        Org o = orgs.get(orgId);
        return o == null ? 0 : o.signs.size();
    }

    /** Gives an article its attachments ([{"fileId","fileType","duration"}]), which cid 46 hands back. */
    public synchronized void setFiles(String contentId, List<Map<String, Object>> files) {
        for (Map<String, Object> a : orgOfContent(contentId).articles) {
            if (contentId.equals(a.get("contentId"))) a.put("files", files);
        }
    }

    // ------------------------------------------------------------------ requests

    private void storeDefaultLogo(StubServer server) {
        if (logoStored) return;
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, 0x3CB371);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            server.files().put(DEFAULT_LOGO, out.toByteArray());
            logoStored = true;
        } catch (java.io.IOException e) {
            // the logo then shows nothing; the org is still there
            logoStored = true;
        }
    }

    @Override
    public Reply handle(StubServer server, Session session, Frame req, Map<String, Object> body) {
        this.server = server;
        storeDefaultLogo(server);
        int me = session.getUserIid();
        if (me == 0) return Reply.error(E_LOGIN);
        List<Runnable> pushes = new ArrayList<>();
        Reply reply;
        synchronized (this) {
            reply = answer(server, me, req.cid, body, pushes);
        }
        for (Runnable r : pushes) r.run();
        return reply;
    }

    private Reply answer(StubServer server, int me, int cid, Map<String, Object> body, List<Runnable> pushes) {
        String orgId = Json.str(body, "orgId");
        Org o = orgId == null ? null : orgs.get(orgId);
        if (ShareModule.handles(cid)) {
            return share.answer(server, me, cid, body); // shared folders and files
        }
        if (cid == CID_CONTENT_DETAIL || cid == CID_PUSH_ARTICLES || cid == CID_CONTENT_PRAISE
                || cid == CID_CONTENT_REPORT) {
            return answerContent(me, cid, body);
        }
        switch (cid) {
            case CID_SYNC: {
                List<Object> list = new ArrayList<>();
                List<Object> subed = new ArrayList<>();
                List<Object> joined = new ArrayList<>();
                for (Org x : orgs.values()) {
                    boolean s = x.subs.contains(me), m = x.members.containsKey(me);
                    if (s || m) list.add(orgMap(x));
                    if (s) subed.add(x.id);
                    if (m) joined.add(x.id);
                }
                List<Object> ns = new ArrayList<>();
                for (Notice n : notices.values()) if (n.to == me) ns.add(noticeMap(server, n));
                return Reply.ok(Json.obj("orgs", list, "subed", subed, "joined", joined, "notices", ns));
            }
            case CID_SEARCH: {
                String key = Json.str(body, "key");
                int page = Math.max(1, num(body, "page", 1));
                List<Object> hits = new ArrayList<>();
                for (Org x : orgs.values()) {
                    if (key != null && x.name.contains(key)) hits.add(orgMap(x));
                }
                int from = Math.min(hits.size(), (page - 1) * SEARCH_PAGE);
                int to = Math.min(hits.size(), from + SEARCH_PAGE);
                return Reply.ok(Json.obj("orgs", new ArrayList<>(hits.subList(from, to))));
            }
            case CID_CREATE: {
                String name = Json.str(body, "name");
                if (name == null || name.trim().isEmpty()) return Reply.error(E_BAD);
                String id = createOrg(me, name.trim(), Json.str(body, "subject"), Json.str(body, "logo"));
                return Reply.ok(Json.obj("org", orgMap(orgs.get(id))));
            }
            case CID_RECOMMEND: {
                List<Object> list = new ArrayList<>();
                for (Org x : orgs.values()) {
                    if (!x.subs.contains(me) && !x.members.containsKey(me) && list.size() < SEARCH_PAGE) list.add(orgMap(x));
                }
                return Reply.ok(Json.obj("orgs", list));
            }
            case CID_ANSWER:
                return answerNotice(server, me, num(body, "notifyId", 0), num(body, "agree", 0), pushes);
            case CID_MY_LEAVE_MSGS:
            case CID_LEAVE_MSG:
            case CID_READ_LEAVE_MSG:
            case CID_REPLY_LEAVE_MSG:
                return answerLeaveMsg(server, me, cid, body, pushes);
            default:
                break;
        }
        if (o == null) return Reply.error(orgId == null ? E_BAD : E_NONE);
        switch (cid) {
            case CID_DETAIL:
                return Reply.ok(relation(o, me));
            case CID_SUB:
                o.subs.add(me);
                return Reply.ok(relation(o, me));
            case CID_RELEASE: {
                int type = num(body, "type", 0);
                if (type == 1) {
                    o.subs.remove(me);
                } else if (type == 3) {
                    if (o.creator == me) return Reply.error(E_DENIED);
                    if (o.members.remove(me) != null) memberPush(server, o, me, "delete", pushes);
                } else {
                    return Reply.error(E_BAD);
                }
                return Reply.ok(relation(o, me));
            }
            case CID_APPLY: {
                if (o.members.containsKey(me)) return Reply.error(E_ALREADY);
                if (o.creator == 0) { // no one to answer: accepted at once
                    o.members.put(me, System.currentTimeMillis());
                    memberPush(server, o, me, "add", pushes);
                    relationPush(server, o, me, pushes);
                    return Reply.ok(null);
                }
                Notice n = newNotice(o, me, me, o.creator, Json.str(body, "reason"));
                noticePush(server, n, pushes);
                return Reply.ok(null);
            }
            case CID_INVITE: {
                int uid = num(body, "userId", 0);
                if (!o.members.containsKey(me)) return Reply.error(E_DENIED);
                if (server.users().byIid(uid) == null) return Reply.error(E_NONE);
                if (o.members.containsKey(uid)) return Reply.error(E_ALREADY);
                Notice n = newNotice(o, uid, me, uid, null);
                noticePush(server, n, pushes);
                return Reply.ok(null);
            }
            case CID_DEL_ORG: {
                if (o.creator != me) return Reply.error(E_DENIED);
                removeOrg(server, o, me, pushes);
                return Reply.ok(null);
            }
            case CID_UPDATE_SUBJECT: {
                if (o.creator != me) return Reply.error(E_DENIED);
                String subject = Json.str(body, "subject");
                o.subject = subject == null ? "" : subject;
                Set<Integer> told = new LinkedHashSet<>(o.members.keySet());
                told.addAll(o.subs);
                told.remove(me);
                final String text = Json.obj("type", "update", "org", orgMap(o));
                for (final int iid : told) {
                    pushes.add(() -> server.push(iid, MID_ORG, PUSH_ORG_CHANGE, text));
                }
                return Reply.ok(null);
            }
            case CID_MEMBERS: {
                int page = Math.max(1, num(body, "page", 1));
                List<Integer> ids = new ArrayList<>(o.members.keySet());
                if (ids.remove((Integer) o.creator)) ids.add(0, o.creator);
                int from = Math.min(ids.size(), (page - 1) * MEMBER_PAGE);
                int to = Math.min(ids.size(), from + MEMBER_PAGE);
                List<Object> out = new ArrayList<>();
                for (int iid : ids.subList(from, to)) out.add(memberMap(server, o, iid));
                return Reply.ok(Json.obj("members", out));
            }
            case CID_DEL_MEMBER: {
                int uid = num(body, "userId", 0);
                if (o.creator != me || uid == me) return Reply.error(E_DENIED);
                if (o.members.remove(uid) == null) return Reply.error(E_NONE);
                memberPush(server, o, uid, "delete", pushes);
                relationPush(server, o, uid, pushes);
                return Reply.ok(null);
            }
            case CID_ARTICLES:
                return Reply.ok(Json.obj("articles", page(o.articles, "pubTime", body)));
            case CID_LEAVE_MSGS:
                return Reply.ok(Json.obj("msgs", page(o.msgs, "time", body)));
            case CID_SIGN: {
                if (!o.members.containsKey(me)) return Reply.error(E_DENIED);
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("uid", me);
                s.put("time", System.currentTimeMillis());
                s.put("lac", Json.str(body, "lac"));
                s.put("address", Json.str(body, "address"));
                o.signs.add(s);
                return Reply.ok(Json.obj("msg", "签到成功"));
            }
            case CID_SEND_LEAVE_MSG: {
                int to = num(body, "to", 0);
                if (to == me) return Reply.error(E_BAD);
                if (!o.members.containsKey(to)) return Reply.error(E_NONE);
                String text = Json.str(body, "text");
                List<Object> files = fileIds(body);
                if ((text == null || text.isEmpty()) && files.isEmpty()) return Reply.error(E_BAD);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("msgId", "m" + nextMsg++);
                m.put("orgId", o.id);
                m.put("from", me);
                m.put("to", to);
                long t = later(o.msgs, "time");
                m.put("time", t);
                m.put("send", side(text, t, files));
                m.put("read", false);
                o.msgs.add(m);
                final String push = Json.obj("msg", m);
                final int target = to;
                pushes.add(() -> server.push(target, MID_ORG, PUSH_LEAVE_MSG, push));
                return Reply.ok(Json.obj("msg", m));
            }
            case CID_PUB_CONTENT: {
                if (!o.members.containsKey(me)) return Reply.error(E_DENIED);
                String title = Json.str(body, "title");
                if (title == null || title.trim().isEmpty()) return Reply.error(E_BAD);
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("contentId", "c" + nextContent++);
                a.put("orgId", o.id);
                a.put("title", title.trim());
                String cover = Json.str(body, "coverId");
                a.put("logo", cover == null ? "" : cover);
                // the page this server serves for it; "style" still tells it from a link article
                a.put("url", server.pageUrl("/content.html?id=" + a.get("contentId")));
                a.put("pubTime", later(o.articles, "pubTime"));
                a.put("hasDetail", 1);
                String txt = Json.str(body, "txtBodyId");
                a.put("txtBodyId", txt == null ? "" : txt);
                a.put("theme", num(body, "theme", 0));
                a.put("publisher", me);
                a.put("style", 1);
                a.put("files", body.get("files") instanceof List ? body.get("files") : new ArrayList<Object>());
                String text = Json.str(body, "text");
                if (text != null && !text.isEmpty()) a.put("text", text);
                o.articles.add(a);
                final String pushed = Json.write(a);
                for (final int iid : new ArrayList<>(o.subs)) {
                    if (iid != me) pushes.add(() -> server.push(iid, MID_ORG, PUSH_CONTENT, pushed));
                }
                return Reply.ok(Json.obj("article", a));
            }
            case CID_SIGN_LIST: {
                if (!o.members.containsKey(me)) return Reply.error(E_DENIED);
                String date = Json.str(body, "date");
                java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMdd");
                String day = date == null || date.isEmpty() ? f.format(new java.util.Date()) : date;
                int page = Math.max(1, num(body, "page", 1));
                List<Object> hits = new ArrayList<>();
                for (int i = o.signs.size() - 1; i >= 0; i--) {
                    Map<String, Object> sg = o.signs.get(i);
                    if (day.equals(f.format(new java.util.Date(((Number) sg.get("time")).longValue())))) hits.add(sg);
                }
                int from = Math.min(hits.size(), (page - 1) * SIGN_PAGE);
                int to = Math.min(hits.size(), from + SIGN_PAGE);
                return Reply.ok(Json.obj("page", page, "signs", new ArrayList<>(hits.subList(from, to))));
            }
            default:
                return null;
        }
    }

    /** Requests about leave messages that name no org: my boxes, one message, read, reply. */
    private Reply answerLeaveMsg(final StubServer server, int me, int cid, Map<String, Object> body, List<Runnable> pushes) {
        if (cid == CID_MY_LEAVE_MSGS) {
            String box = Json.str(body, "box");
            boolean pub = "pub".equals(box);
            if (!pub && !"received".equals(box)) return Reply.error(E_BAD);
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Org x : orgs.values()) {
                for (Map<String, Object> m : x.msgs) {
                    int who = ((Number) m.get(pub ? "from" : "to")).intValue();
                    if (who == me) mine.add(m);
                }
            }
            mine.sort((a, b) -> Long.compare(((Number) a.get("time")).longValue(), ((Number) b.get("time")).longValue()));
            return Reply.ok(Json.obj("msgs", page(mine, "time", body)));
        }
        String msgId = Json.str(body, "msgId");
        Map<String, Object> m = null;
        for (Org x : orgs.values()) {
            for (Map<String, Object> y : x.msgs) if (y.get("msgId").equals(msgId)) m = y;
        }
        if (m == null) return Reply.error(msgId == null ? E_BAD : E_NONE);
        int from = ((Number) m.get("from")).intValue(), to = ((Number) m.get("to")).intValue();
        if (me != from && me != to) return Reply.error(E_DENIED);
        switch (cid) {
            case CID_LEAVE_MSG:
                return Reply.ok(Json.obj("msg", m));
            case CID_READ_LEAVE_MSG:
                if (me == to) m.put("read", true);
                return Reply.ok(null);
            default: { // CID_REPLY_LEAVE_MSG
                if (me != to) return Reply.error(E_DENIED);
                if (m.get("reply") != null) return Reply.error(E_ALREADY);
                String text = Json.str(body, "text");
                List<Object> files = fileIds(body);
                if ((text == null || text.isEmpty()) && files.isEmpty()) return Reply.error(E_BAD);
                m.put("reply", side(text, System.currentTimeMillis(), files));
                m.put("read", true);
                final String push = Json.obj("msg", m);
                final int writer = from;
                pushes.add(() -> server.push(writer, MID_ORG, PUSH_LEAVE_MSG, push));
                return Reply.ok(Json.obj("msg", m));
            }
        }
    }

    /** One side of a leave message: {"text","time","files"}. */
    private static Map<String, Object> side(String text, long time, List<Object> files) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("text", text == null ? "" : text);
        m.put("time", time);
        m.put("files", files);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> fileIds(Map<String, Object> body) {
        Object v = body.get("files");
        List<Object> out = new ArrayList<>();
        if (v instanceof List) {
            for (Object x : (List<Object>) v) if (x != null) out.add(String.valueOf(x));
        }
        return out;
    }

    private Reply answerNotice(StubServer server, int me, int noticeId, int agree, List<Runnable> pushes) {
        Notice n = notices.get(noticeId);
        if (n == null) return Reply.error(E_NONE);
        if (n.to != me) return Reply.error(E_DENIED);
        if (agree != 2 && agree != 3) return Reply.error(E_BAD);
        notices.remove(noticeId);
        Org o = orgs.get(n.orgId);
        if (o == null) return Reply.error(E_NONE);
        if (agree == 2 && !o.members.containsKey(n.userId)) {
            o.members.put(n.userId, System.currentTimeMillis());
            memberPush(server, o, n.userId, "add", pushes);
            if (n.userId != me) relationPush(server, o, n.userId, pushes);
        }
        return Reply.ok(relation(o, me));
    }

    /** Drops the org and its notices; everyone related but "except" is told (when a server is known). */
    private void removeOrg(final StubServer server, Org o, int except, List<Runnable> pushes) {
        orgs.remove(o.id);
        for (Iterator<Notice> it = notices.values().iterator(); it.hasNext(); ) {
            if (it.next().orgId.equals(o.id)) it.remove();
        }
        if (server == null) return;
        Set<Integer> told = new LinkedHashSet<>(o.members.keySet());
        told.addAll(o.subs);
        told.remove(except);
        final String text = Json.obj("type", "disband", "org", orgMap(o));
        for (final int iid : told) {
            pushes.add(() -> server.push(iid, MID_ORG, PUSH_ORG_CHANGE, text));
        }
    }

    private Notice newNotice(Org o, int joiner, int from, int to, String reason) {
        Notice n = new Notice();
        n.id = nextNotice++;
        n.type = NOTICE_JOIN;
        n.orgId = o.id;
        n.userId = joiner;
        n.fromUserId = from;
        n.to = to;
        n.reason = reason == null ? "" : reason;
        n.time = System.currentTimeMillis();
        notices.put(n.id, n);
        return n;
    }

    // ------------------------------------------------------------------ pushes (sent after the reply is built)

    private void noticePush(final StubServer server, Notice n, List<Runnable> pushes) {
        final int to = n.to;
        final String text = Json.write(noticeMap(server, n));
        pushes.add(() -> server.push(to, MID_ORG, PUSH_JOIN_NOTICE, text));
    }

    private void relationPush(final StubServer server, Org o, final int iid, List<Runnable> pushes) {
        final String text = relation(o, iid);
        pushes.add(() -> server.push(iid, MID_ORG, PUSH_RELATION, text));
    }

    /** Tells every member (the one concerned too) that a member came, changed or went. */
    private void memberPush(final StubServer server, Org o, int iid, String type, List<Runnable> pushes) {
        final String text = Json.obj("orgId", o.id, "type", type, "member", memberMap(server, o, iid));
        Set<Integer> told = new LinkedHashSet<>(o.members.keySet());
        told.add(iid);
        for (final int to : told) {
            pushes.add(() -> server.push(to, MID_ORG, PUSH_MEMBER_CHANGE, text));
        }
    }

    // ------------------------------------------------------------------ JSON

    private String relation(Org o, int iid) {
        return Json.obj("orgId", o.id, "subed", o.subs.contains(iid), "member", o.members.containsKey(iid),
                "org", orgMap(o));
    }

    private static Map<String, Object> orgMap(Org o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orgId", o.id);
        m.put("name", o.name);
        m.put("logo", o.logo);
        m.put("subject", o.subject);
        m.put("auth", o.auth);
        m.put("creator", o.creator);
        m.put("type", o.type);
        m.put("subCount", o.subs.size());
        m.put("memberCount", o.members.size());
        m.put("createTime", o.createTime);
        return m;
    }

    private static String nameOf(StubServer server, int iid) {
        Users.User u = server.users().byIid(iid);
        return u == null || u.name == null ? "" : u.name;
    }

    private static Map<String, Object> memberMap(StubServer server, Org o, int iid) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", iid);
        m.put("name", nameOf(server, iid));
        m.put("creator", iid == o.creator);
        Long t = o.members.get(iid);
        m.put("joinTime", t == null ? 0L : t);
        return m;
    }

    private Map<String, Object> noticeMap(StubServer server, Notice n) {
        Org o = orgs.get(n.orgId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", n.id);
        m.put("type", n.type);
        m.put("orgId", n.orgId);
        m.put("orgName", o == null ? "" : o.name);
        m.put("userId", n.userId);
        m.put("userName", nameOf(server, n.userId));
        m.put("fromUserId", n.fromUserId);
        m.put("fromName", nameOf(server, n.fromUserId));
        m.put("reason", n.reason);
        m.put("time", n.time);
        return m;
    }

    /** Newest first: the count items older than "before" (0: the newest). */
    private static List<Object> page(List<Map<String, Object>> list, String timeKey, Map<String, Object> body) {
        long before = num(body, "before", 0L);
        int count = num(body, "count", 10);
        if (count <= 0) count = 10;
        List<Object> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0 && out.size() < count; i--) {
            Map<String, Object> item = list.get(i);
            long t = ((Number) item.get(timeKey)).longValue();
            if (before <= 0 || t < before) out.add(item);
        }
        return out;
    }

    private static int num(Map<String, Object> body, String key, int dflt) {
        Object v = body.get(key);
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof String) {
            try {
                return Integer.parseInt((String) v);
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
        return dflt;
    }

    private static long num(Map<String, Object> body, String key, long dflt) {
        Object v = body.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        return dflt;
    }
}
