package com.dravivan.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the server that can't be had: the friend (user) module, mid 19, of
 * stubs/PROTOCOL.md ("Friend, mid 19"). It answers from the accounts the server holds
 * ({@link StubServer#users()}) plus what it keeps itself, in memory (lost on stop): each user's
 * profile as changed through this module (name, sex, signature, birthday, head picture), who is
 * friends with whom, and the friend invites waiting for an answer.
 * <p>
 * Any positive id is a user here: an id with no account (a class's child, say) has only what was
 * set for it with cid 14. A change of a user's info is pushed (cid 5) to the user's own sessions,
 * to the user's friends and to every user who asked about that user before (whose screens may
 * show it). A new name set here does not change the account's ({@link Users} has no setter): the
 * login reply (mid 18) still gives the account's name, and the client asks for its own info
 * after each login.
 * <p>
 * Tests seed with {@link #setProfile} and {@link #makeFriends} and read back with
 * {@link #nameOf}, {@link #friendsOf} and {@link #hasInvite}.
 */
public final class FriendModule implements Module {
    public static final int MID_FRIEND = 19;

    public static final int CID_SEARCH = 1, CID_BASIC = 2, CID_FRIENDS = 3, CID_ADD = 6, CID_ANSWER = 7,
            CID_DETAIL = 8, CID_EXTRA = 9, CID_DELETE = 10, CID_NICK = 13, CID_OTHER = 14, CID_BATCH = 15,
            CID_HEAD = 19;
    public static final int PUSH_FRIEND_CHANGE = 4, PUSH_USER_CHANGE = 5, PUSH_INVITE = 6;

    /** errno: not logged in, no such user (invite, friend), not allowed, bad request, already so. */
    public static final int E_LOGIN = 1, E_NONE = 11, E_DENIED = 12, E_BAD = 13, E_ALREADY = 14;

    public static final int SEARCH_MAX = 20, BATCH_MAX = 200;

    private static final class Profile {
        String name;               // null: the account's
        int sex;                   // 0 unknown, 1 male, 2 female
        String signature = "", birthday = "", head = "";
    }

    private static final class Invite {
        int from;
        String msg;
        long time;
    }

    private final Map<Integer, Profile> profiles = new HashMap<>();
    private final Map<Integer, Set<Integer>> friends = new HashMap<>();
    /** to -> from -> invite */
    private final Map<Integer, Map<Integer, Invite>> invites = new HashMap<>();
    /** user -> the users who asked about that user */
    private final Map<Integer, Set<Integer>> watchers = new HashMap<>();
    /** The server of the last request, for pushes made outside a request. */
    private volatile StubServer server;

    // ------------------------------------------------------------------ seeding and queries

    /**
     * Sets a user's profile as a cid 13 / 14 / 19 would (null keeps a field, sex < 0 keeps it)
     * and pushes the change (cid 5) to those who know the user.
     */
    public void setProfile(int iid, String name, int sex, String signature, String birthday, String head) {
        List<Runnable> pushes = new ArrayList<>();
        synchronized (this) {
            Profile p = profile(iid);
            if (name != null) p.name = name;
            if (sex >= 0) p.sex = sex;
            if (signature != null) p.signature = signature;
            if (birthday != null) p.birthday = birthday;
            if (head != null) p.head = head;
            changed(server, iid, pushes);
        }
        for (Runnable r : pushes) r.run();
    }

    /** Makes two users friends (pushing cid 4 "add" to both). */
    public void makeFriends(int a, int b) {
        List<Runnable> pushes = new ArrayList<>();
        synchronized (this) {
            befriend(server, a, b, pushes);
        }
        for (Runnable r : pushes) r.run();
    }

    /** The name this module gives the user ("" when none). */
    public synchronized String nameOf(int iid) {
        return name(server, iid);
    }

    public synchronized List<Integer> friendsOf(int iid) {
        return new ArrayList<>(friends.getOrDefault(iid, Collections.emptySet()));
    }

    /** Whether from's invite waits for to's answer. */
    public synchronized boolean hasInvite(int from, int to) {
        return invites.getOrDefault(to, Collections.emptyMap()).containsKey(from);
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
            reply = answer(server, me, req.cid, body, pushes);
        }
        for (Runnable r : pushes) r.run();
        return reply;
    }

    private Reply answer(StubServer server, int me, int cid, Map<String, Object> body, List<Runnable> pushes) {
        int iid = num(body, "iid", 0);
        switch (cid) {
            case CID_SEARCH: {
                String key = Json.str(body, "key");
                if (key == null || key.trim().isEmpty()) return Reply.error(E_BAD);
                key = key.trim();
                List<Object> hits = new ArrayList<>();
                for (int id : accountIds(server)) {
                    Users.User u = server.users().byIid(id);
                    if (u == null || u.tourist || id == me) continue;
                    String name = name(server, id);
                    if (key.equals(u.phone) || key.equals(String.valueOf(id)) || name.contains(key)) {
                        hits.add(userMap(server, id));
                        watch(id, me);
                        if (hits.size() >= SEARCH_MAX) break;
                    }
                }
                return Reply.ok(Json.obj("users", hits));
            }
            case CID_BASIC:
            case CID_DETAIL:
            case CID_EXTRA: {
                if (iid <= 0) return Reply.error(E_BAD);
                watch(iid, me);
                return Reply.ok(Json.obj("user", userMap(server, iid)));
            }
            case CID_BATCH: {
                Object ids = body.get("ids");
                if (!(ids instanceof List)) return Reply.error(E_BAD);
                List<Object> out = new ArrayList<>();
                for (Object o : (List<?>) ids) {
                    if (!(o instanceof Number) || ((Number) o).intValue() <= 0) continue;
                    int id = ((Number) o).intValue();
                    watch(id, me);
                    out.add(userMap(server, id));
                    if (out.size() >= BATCH_MAX) break;
                }
                return Reply.ok(Json.obj("users", out));
            }
            case CID_FRIENDS: {
                List<Object> list = new ArrayList<>();
                for (int f : friends.getOrDefault(me, Collections.emptySet())) list.add(userMap(server, f));
                List<Object> waiting = new ArrayList<>();
                for (Invite in : invites.getOrDefault(me, Collections.emptyMap()).values()) {
                    waiting.add(inviteMap(server, in));
                }
                return Reply.ok(Json.obj("friends", list, "invites", waiting));
            }
            case CID_ADD: {
                if (iid == me || iid <= 0) return Reply.error(E_BAD);
                Users.User u = server.users().byIid(iid);
                if (u == null || u.tourist) return Reply.error(E_NONE);
                if (isFriend(me, iid)) return Reply.error(E_ALREADY);
                if (invites.getOrDefault(me, Collections.emptyMap()).containsKey(iid)) {
                    // the other one asked me first: that is a yes
                    invites.get(me).remove(iid);
                    befriend(server, me, iid, pushes);
                    return Reply.ok(Json.obj("user", userMap(server, iid)));
                }
                Invite in = new Invite();
                in.from = me;
                in.msg = Json.str(body, "msg") == null ? "" : Json.str(body, "msg");
                in.time = System.currentTimeMillis();
                invites.computeIfAbsent(iid, x -> new LinkedHashMap<>()).put(me, in);
                final String json = Json.obj("invite", inviteMap(server, in));
                final int to = iid;
                pushes.add(() -> server.push(to, MID_FRIEND, PUSH_INVITE, json));
                return Reply.ok(Json.obj());
            }
            case CID_ANSWER: {
                Map<Integer, Invite> mine = invites.getOrDefault(me, Collections.emptyMap());
                if (mine.remove(iid) == null) return Reply.error(E_NONE);
                if (!Boolean.TRUE.equals(body.get("agree"))) return Reply.ok(Json.obj());
                befriend(server, me, iid, pushes);
                return Reply.ok(Json.obj("user", userMap(server, iid)));
            }
            case CID_DELETE: {
                if (!isFriend(me, iid)) return Reply.error(E_NONE);
                friends.get(me).remove(iid);
                friends.get(iid).remove(me);
                final String toMe = Json.obj("type", "delete", "user", userMap(server, iid));
                final String toThem = Json.obj("type", "delete", "user", userMap(server, me));
                final int other = iid;
                pushes.add(() -> server.push(me, MID_FRIEND, PUSH_FRIEND_CHANGE, toMe));
                pushes.add(() -> server.push(other, MID_FRIEND, PUSH_FRIEND_CHANGE, toThem));
                return Reply.ok(Json.obj());
            }
            case CID_NICK: {
                String name = Json.str(body, "name");
                if (name == null || name.trim().isEmpty()) return Reply.error(E_BAD);
                profile(me).name = name.trim();
                changed(server, me, pushes);
                return Reply.ok(Json.obj("user", userMap(server, me)));
            }
            case CID_OTHER: {
                int who = iid <= 0 ? me : iid;
                // my own info, or one of my children's (as the class module binds them)
                if (who != me && !((ClassModule) server.module(ClassModule.MID)).isChildOf(who, me)) {
                    return Reply.error(E_DENIED);
                }
                Profile p = profile(who);
                int sex = num(body, "sex", -1);
                if (sex > 2) return Reply.error(E_BAD);
                if (sex >= 0) p.sex = sex;
                String sig = Json.str(body, "signature");
                if (sig != null) p.signature = sig;
                String day = Json.str(body, "birthday");
                if (day != null) p.birthday = day;
                changed(server, who, pushes);
                return Reply.ok(Json.obj("user", userMap(server, who)));
            }
            case CID_HEAD: {
                String head = Json.str(body, "head");
                if (head == null) return Reply.error(E_BAD);
                profile(me).head = head;
                changed(server, me, pushes);
                return Reply.ok(Json.obj("user", userMap(server, me)));
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ helpers

    private Profile profile(int iid) {
        return profiles.computeIfAbsent(iid, x -> new Profile());
    }

    private boolean isFriend(int a, int b) {
        return friends.getOrDefault(a, Collections.emptySet()).contains(b);
    }

    private void watch(int iid, int asker) {
        if (iid != asker) watchers.computeIfAbsent(iid, x -> new LinkedHashSet<>()).add(asker);
    }

    private void befriend(StubServer server, int a, int b, List<Runnable> pushes) {
        if (a == b || isFriend(a, b)) return;
        friends.computeIfAbsent(a, x -> new LinkedHashSet<>()).add(b);
        friends.computeIfAbsent(b, x -> new LinkedHashSet<>()).add(a);
        invites.getOrDefault(a, Collections.emptyMap()).remove(b);
        invites.getOrDefault(b, Collections.emptyMap()).remove(a);
        if (server == null) return;
        final String toA = Json.obj("type", "add", "user", userMap(server, b));
        final String toB = Json.obj("type", "add", "user", userMap(server, a));
        pushes.add(() -> server.push(a, MID_FRIEND, PUSH_FRIEND_CHANGE, toA));
        pushes.add(() -> server.push(b, MID_FRIEND, PUSH_FRIEND_CHANGE, toB));
    }

    /** Pushes the user's new info to the user, its friends and those who asked about it. */
    private void changed(StubServer server, int iid, List<Runnable> pushes) {
        if (server == null) return;
        Set<Integer> to = new LinkedHashSet<>();
        to.add(iid);
        to.addAll(friends.getOrDefault(iid, Collections.emptySet()));
        to.addAll(watchers.getOrDefault(iid, Collections.emptySet()));
        final String json = Json.obj("user", userMap(server, iid));
        for (int t : to) pushes.add(() -> server.push(t, MID_FRIEND, PUSH_USER_CHANGE, json));
    }

    private String name(StubServer server, int iid) {
        Profile p = profiles.get(iid);
        if (p != null && p.name != null) return p.name;
        Users.User u = server == null ? null : server.users().byIid(iid);
        return u == null || u.name == null ? "" : u.name;
    }

    private Map<String, Object> userMap(StubServer server, int iid) {
        Users.User u = server.users().byIid(iid);
        Profile p = profiles.get(iid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("iid", iid);
        m.put("name", name(server, iid));
        m.put("phone", u == null || u.tourist ? "" : u.phone);
        m.put("sex", p == null ? 0 : p.sex);
        m.put("signature", p == null ? "" : p.signature);
        m.put("birthday", p == null ? "" : p.birthday);
        m.put("head", p == null ? "" : p.head);
        return m;
    }

    private Map<String, Object> inviteMap(StubServer server, Invite in) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("iid", in.from);
        m.put("name", name(server, in.from));
        m.put("msg", in.msg);
        m.put("time", in.time);
        return m;
    }

    /** The ids of the accounts, from 10001 up to the first gap of a hundred (Users lists none). */
    private static List<Integer> accountIds(StubServer server) {
        List<Integer> out = new ArrayList<>();
        int misses = 0;
        for (int id = 10001; misses < 100; id++) {
            if (server.users().byIid(id) != null) {
                out.add(id);
                misses = 0;
            } else {
                misses++;
            }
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
}
