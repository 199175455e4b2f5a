package com.dravivan.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the server that can't be had: the group module (mid 23) of stubs/PROTOCOL.md
 * ("Group, mid 23"). It holds group chats with their name, owner (creator) and members, in
 * memory, lost on stop. The payloads follow the SDK's GroupJsonBuilder / GroupJsonParser (short
 * keys: d group id, n name, i owner, p type, u users, a user id, b nick).
 * <p>
 * A request about a group sends the group id as dstId. Changes are pushed to the members online
 * with srcId = the group id: cid 6 (a change: created, left, came, removed, disbanded, renamed)
 * and cid 3 to the one removed. Tests seed with {@link #createGroup} and read back with the query
 * methods; {@link #pushMemberList} sends the cid-7 push, which no request causes.
 */
public final class GroupModule implements Module {
    public static final int MID = 23;

    public static final int CID_CREATE = 1, CID_INVITE = 2, CID_EXIT = 4, CID_DISBAND = 5, CID_KICK = 8,
            CID_MY_GROUPS = 9, CID_MODIFY = 10, CID_INFO = 11, CID_MEMBERS = 15;
    public static final int PUSH_KICKED_OFF = 3, PUSH_CHANGE = 6, PUSH_MEMBERS = 7;

    /** status of a cid-6 push (the SDK's GroupInfoChange.STATUS_*). */
    public static final int S_CREATE = 1, S_EXIT = 2, S_ENTER = 3, S_KICK = 4, S_DISBAND = 5, S_INFO = 6;

    /** errno: not logged in, no such group (or user), not allowed, bad request. */
    public static final int E_LOGIN = 1, E_NONE = 11, E_DENIED = 12, E_BAD = 13;

    /** The first group id; ids go up from here. */
    public static final int FIRST_ID = 20001;

    /** Pushes start here so their msgId numbers never meet StubServer.push's or ClassModule's. */
    private static final AtomicLong pushSeq = new AtomicLong(2L << 36);

    private static final class Group {
        int id, creator, type;
        String name;
        long createTime;
        final Map<Integer, Long> members = new LinkedHashMap<>(); // iid -> join time, creator first
    }

    /** One push sent: to whom, which cid, its msgId number (for StubServer.isAcked). */
    public static final class Sent {
        public final int to, cid;
        public final long seq;
        public final String json;

        Sent(int to, int cid, long seq, String json) {
            this.to = to;
            this.cid = cid;
            this.seq = seq;
            this.json = json;
        }
    }

    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final List<Sent> sent = new ArrayList<>();
    private int nextId = FIRST_ID;
    /** The server of the last request, for pushes made outside a request. */
    private volatile StubServer server;

    // ------------------------------------------------------------------ seeding and queries

    /** Makes a group of creator and members (type 0 normal, 100 meeting); returns its id. No push. */
    public synchronized int createGroup(int creator, String name, int type, int... members) {
        Group g = new Group();
        g.id = nextId++;
        g.name = name;
        g.creator = creator;
        g.type = type;
        g.createTime = System.currentTimeMillis();
        g.members.put(creator, g.createTime);
        for (int m : members) g.members.putIfAbsent(m, g.createTime);
        groups.put(g.id, g);
        return g.id;
    }

    public synchronized boolean exists(int groupId) {
        return groups.containsKey(groupId);
    }

    public synchronized String nameOf(int groupId) {
        Group g = groups.get(groupId);
        return g == null ? null : g.name;
    }

    public synchronized int creatorOf(int groupId) {
        Group g = groups.get(groupId);
        return g == null ? 0 : g.creator;
    }

    /** The members' ids, the creator first; empty when there is no such group. */
    public synchronized List<Integer> membersOf(int groupId) {
        Group g = groups.get(groupId);
        return g == null ? new ArrayList<Integer>() : new ArrayList<>(g.members.keySet());
    }

    /** Removes the group and tells no one, as when its disband push was lost. */
    public synchronized void drop(int groupId) {
        groups.remove(groupId);
    }

    /** The ids of the user's groups, oldest first. */
    public synchronized List<Integer> groupsOf(int iid) {
        List<Integer> out = new ArrayList<>();
        for (Group g : groups.values()) if (g.members.containsKey(iid)) out.add(g.id);
        return out;
    }

    /** The pushes sent so far (to users online), oldest first. */
    public synchronized List<Sent> sent() {
        return new ArrayList<>(sent);
    }

    /** Pushes the group's whole member list (cid 7) to its members online. */
    public void pushMemberList(int groupId) {
        List<Runnable> pushes = new ArrayList<>();
        synchronized (this) {
            Group g = groups.get(groupId);
            if (g == null) return;
            String json = memberList(server, g, true);
            for (int iid : g.members.keySet()) pushes.add(push(iid, PUSH_MEMBERS, g.id, json));
        }
        for (Runnable r : pushes) r.run();
    }

    // ------------------------------------------------------------------ requests

    @Override
    public Reply handle(StubServer server, Session session, Frame req, Map<String, Object> body) {
        this.server = server;
        int me = session.getUserIid();
        if (me == 0) return Reply.error(E_LOGIN);
        List<Runnable> pushes = new ArrayList<>();
        Reply reply;
        synchronized (this) {
            reply = answer(server, me, req, body, pushes);
        }
        for (Runnable r : pushes) r.run();
        return reply;
    }

    private Reply answer(StubServer server, int me, Frame req, Map<String, Object> body, List<Runnable> pushes) {
        switch (req.cid) {
            case CID_CREATE: {
                String name = Json.str(body, "n");
                if (name == null || name.trim().isEmpty()) return Reply.error(E_BAD);
                Set<Integer> ids = new LinkedHashSet<>();
                for (int uid : users(body)) {
                    if (uid != me && server.users().byIid(uid) != null) ids.add(uid);
                }
                int[] others = new int[ids.size()];
                int k = 0;
                for (int uid : ids) others[k++] = uid;
                Group g = groups.get(createGroup(me, name, 0, others));
                // the others hear of the new group (with all its members)
                String json = change(g, S_CREATE, g.members.keySet());
                for (int uid : ids) pushes.add(push(uid, PUSH_CHANGE, g.id, json));
                return Reply.ok(Json.write(groupMap(g)));
            }
            case CID_MY_GROUPS: {
                List<Object> list = new ArrayList<>();
                for (Group g : groups.values()) if (g.members.containsKey(me)) list.add(groupMap(g));
                return Reply.ok(Json.obj("g", list));
            }
            default:
                break;
        }
        Group g = groups.get(req.dstId);
        if (req.dstId == 0) return Reply.error(E_BAD);
        if (g == null) return Reply.error(E_NONE);
        switch (req.cid) {
            case CID_INFO:
                if (!g.members.containsKey(me)) return Reply.error(E_DENIED);
                return Reply.ok(Json.write(groupMap(g)));
            case CID_MEMBERS:
                if (!g.members.containsKey(me)) return Reply.error(E_DENIED);
                return Reply.ok(memberList(server, g, false));
            case CID_INVITE: {
                if (!g.members.containsKey(me)) return Reply.error(E_DENIED);
                Set<Integer> added = new LinkedHashSet<>();
                for (int uid : users(body)) {
                    if (server.users().byIid(uid) == null) return Reply.error(E_NONE);
                    if (!g.members.containsKey(uid)) added.add(uid);
                }
                if (added.isEmpty()) return Reply.ok(null);
                long now = System.currentTimeMillis();
                List<Integer> before = new ArrayList<>(g.members.keySet());
                for (int uid : added) g.members.put(uid, now);
                String entered = change(g, S_ENTER, added);
                for (int iid : before) if (iid != me) pushes.add(push(iid, PUSH_CHANGE, g.id, entered));
                String created = change(g, S_CREATE, g.members.keySet());
                for (int uid : added) pushes.add(push(uid, PUSH_CHANGE, g.id, created));
                return Reply.ok(null);
            }
            case CID_EXIT: {
                if (!g.members.containsKey(me)) return Reply.error(E_DENIED);
                if (g.creator == me) return Reply.error(E_DENIED); // the owner disbands instead
                g.members.remove(me);
                List<Integer> left = new ArrayList<>();
                left.add(me);
                String json = change(g, S_EXIT, left);
                for (int iid : g.members.keySet()) pushes.add(push(iid, PUSH_CHANGE, g.id, json));
                return Reply.ok(null);
            }
            case CID_DISBAND: {
                if (g.creator != me) return Reply.error(E_DENIED);
                groups.remove(g.id);
                String json = change(g, S_DISBAND, new ArrayList<Integer>());
                for (int iid : g.members.keySet()) if (iid != me) pushes.add(push(iid, PUSH_CHANGE, g.id, json));
                return Reply.ok(null);
            }
            case CID_KICK: {
                // the SDK sends the removed user under "t" (GroupJsonBuilder.buildTypeJson)
                int uid = (int) num(body, "t");
                if (g.creator != me) return Reply.error(E_DENIED);
                if (uid == 0 || uid == me) return Reply.error(E_BAD);
                if (!g.members.containsKey(uid)) return Reply.error(E_NONE);
                g.members.remove(uid);
                pushes.add(push(uid, PUSH_KICKED_OFF, g.id, Json.obj("g", g.id, "n", g.name)));
                List<Integer> gone = new ArrayList<>();
                gone.add(uid);
                String json = change(g, S_KICK, gone);
                for (int iid : g.members.keySet()) if (iid != me) pushes.add(push(iid, PUSH_CHANGE, g.id, json));
                return Reply.ok(null);
            }
            case CID_MODIFY: {
                String name = Json.str(body, "n");
                if (name == null || name.trim().isEmpty()) return Reply.error(E_BAD);
                if (!g.members.containsKey(me)) return Reply.error(E_DENIED);
                g.name = name;
                String json = change(g, S_INFO, new ArrayList<Integer>());
                for (int iid : g.members.keySet()) if (iid != me) pushes.add(push(iid, PUSH_CHANGE, g.id, json));
                return Reply.ok(null);
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ payloads

    /** The "u" array's user ids ({"a":id} each). */
    @SuppressWarnings("unchecked")
    private static List<Integer> users(Map<String, Object> body) {
        List<Integer> out = new ArrayList<>();
        Object u = body.get("u");
        if (u instanceof List) {
            for (Object o : (List<Object>) u) {
                if (o instanceof Map) {
                    int id = (int) num((Map<String, Object>) o, "a");
                    if (id != 0) out.add(id);
                }
            }
        }
        return out;
    }

    private static long num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof String) {
            try {
                return Long.parseLong((String) v);
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    private static Map<String, Object> groupMap(Group g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("d", g.id);
        m.put("n", g.name);
        m.put("i", g.creator);
        m.put("p", g.type);
        return m;
    }

    /** {"i","n","p","b":count,"u":[{"a","b":name}]} (with "g" first when withId). */
    private static String memberList(StubServer server, Group g, boolean withId) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (withId) m.put("g", g.id);
        m.put("i", g.creator);
        m.put("n", g.name);
        m.put("p", g.type);
        m.put("b", g.members.size());
        List<Object> u = new ArrayList<>();
        for (int iid : g.members.keySet()) {
            Users.User user = server == null ? null : server.users().byIid(iid);
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("a", iid);
            x.put("b", user == null ? "" : user.name);
            u.add(x);
        }
        m.put("u", u);
        return Json.write(m);
    }

    private static String change(Group g, int status, Iterable<Integer> users) {
        List<Object> u = new ArrayList<>();
        for (int iid : users) {
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("a", iid);
            u.add(x);
        }
        return Json.obj("g", g.id, "s", status, "u", u, "t", System.currentTimeMillis());
    }

    // ------------------------------------------------------------------ pushes

    /**
     * A push (srcId = the group) to every session of the user, to be sent once the module's lock
     * is released; recorded in {@link #sent()} when the user is online.
     */
    private Runnable push(final int iid, final int cid, final int groupId, final String json) {
        final StubServer sv = server;
        return new Runnable() {
            @Override
            public void run() {
                if (sv == null) return;
                List<Session> to = sv.sessionsOf(iid);
                if (to.isEmpty()) return;
                long seq = pushSeq.incrementAndGet();
                Frame f = new Frame();
                f.kind = Frame.PUSH;
                f.mid = MID;
                f.cid = cid;
                f.errno = -1;
                f.srcId = groupId;
                f.dstId = iid;
                f.timestamp = System.currentTimeMillis();
                f.msgId = Frame.makeMsgId("SVMSGID:", seq);
                f.data = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
                synchronized (GroupModule.this) {
                    sent.add(new Sent(iid, cid, seq, json));
                }
                for (Session s : to) s.send(f);
            }
        };
    }
}
