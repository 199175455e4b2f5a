package com.dravivan.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.LongSupplier;

/**
 * Stand-in for the server that can't be had: the enterprise module (mid 51) of
 * stubs/PROTOCOL.md. It holds enterprises with their managers, departments and employees,
 * demands and their approval, attendance punches, sign-ins, frequent contacts and the managers'
 * auth keys; all in memory, lost on stop.
 * <p>
 * Nothing in the app makes an enterprise: a new module is empty, and tests seed it with
 * {@link #createEnterprise}, {@link #addDepartment}, {@link #addEmployee}, {@link #addManager} and
 * read back with the query methods. {@code new EntModule(true)} holds a demo enterprise instead,
 * "悦云演示企业", that every logged-in user who asks anything joins (department "综合部").
 * Register a module of your own with {@code server.register(EntModule.MID, module)} to reach it.
 * <p>
 * The old enterprise service's request (the "enterprise post", cid 0x27) arrives here too: its own
 * mid, 33, is the class module's on the wire.
 */
public final class EntModule implements Module {
    public static final int MID = 51;

    public static final int CID_SYNC = 1, CID_AUTH = 3, CID_DEPT_SYNC = 4, CID_FREQUENT_CONTACTS = 6, CID_PUNCH = 7,
            CID_DEPT_ADD = 8, CID_DEPT_DEL = 9, CID_SUMMARY = 10, CID_EMP_SYNC = 11, CID_DEMAND_LAUNCH = 12,
            CID_EMP_ADD = 14, CID_DEMAND_HANDLE = 15, CID_EMP_DEL = 17, CID_SIGN = 18, CID_SIGN_LIST = 20,
            CID_USER_SIGN_LIST = 21, CID_DEMAND_READ = 22, CID_DEMAND_DEL = 23, CID_ENT_LIST = 25,
            CID_SEARCH_USER = 26, CID_ENT_POST = 0x27;
    public static final int PUSH_ENT_CHANGE = 2, PUSH_FREQUENT_CONTACT = 5, PUSH_DEMAND_NEW = 13,
            PUSH_DEMAND_HANDLED = 16;

    /** errno: not logged in, no such thing, not allowed, bad request, already so, wrong password, key expired. */
    public static final int E_LOGIN = 1, E_NONE = 11, E_DENIED = 12, E_BAD = 13, E_ALREADY = 14, E_PASSWORD = 3,
            E_KEY = 15;

    public static final int PAGE = 20;
    public static final int MAX_DEPT_NAME = 40;
    /** An auth key is good this long. */
    public static final long KEY_MS = 25 * 60 * 1000L;

    private static final class Dept {
        String id, name;
        final Map<Integer, Long> members = new LinkedHashMap<>(); // iid -> join time
    }

    private static final class Ent {
        String id, name, logo = "", defaultOrgId = "", workStart = "09:00", workEnd = "18:00";
        double latitude, longitude;
        long deptSyncTime;
        final Set<Integer> managers = new LinkedHashSet<>();
        final Map<String, Dept> depts = new LinkedHashMap<>();
        final List<Map<String, Object>> signs = new ArrayList<>(); // oldest first
    }

    private static final class Demand {
        String id, entId, desc, amount;
        int type, originator, handler, result;
        long launchTime, startTime, endTime, handleTime;
        List<Object> files = new ArrayList<>();
        boolean launcherRead = true, handlerRead, launcherHidden, handlerHidden;
    }

    private static final class Key {
        String entId;
        int iid;
        long expires;
    }

    private final Map<String, Ent> ents = new LinkedHashMap<>();
    private final Map<String, Demand> demands = new LinkedHashMap<>();
    private final List<Map<String, Object>> punches = new ArrayList<>();
    /** owner -> contact iid -> contact */
    private final Map<Integer, Map<Integer, Map<String, Object>>> contacts = new LinkedHashMap<>();
    private final Map<String, Key> keys = new LinkedHashMap<>();
    private int nextEnt = 1, nextDept = 1, nextDemand = 1;
    private final String demoEnt, demoDept;
    private volatile LongSupplier clock = System::currentTimeMillis;
    /** The server of the last request, for pushes made outside a request. */
    private volatile StubServer server;

    public EntModule() {
        this(false);
    }

    public EntModule(boolean demo) {
        if (demo) {
            demoEnt = createEnterprise("悦云演示企业", 0, 39.9087, 116.3975);
            demoDept = addDepartment(demoEnt, "综合部");
            addDepartment(demoEnt, "技术部");
        } else {
            demoEnt = null;
            demoDept = null;
        }
    }

    // ------------------------------------------------------------------ seeding and queries

    /** The time the module uses (punch times, late / early); tests may set a fixed one. */
    public void setClock(LongSupplier clock) {
        this.clock = clock == null ? System::currentTimeMillis : clock;
    }

    private long now() {
        return clock.getAsLong();
    }

    /**
     * Makes an enterprise at the given place; manager (unless 0) is its first manager and joins
     * its first department, "管理部". Returns its id ("e1", "e2", ...).
     */
    public synchronized String createEnterprise(String name, int manager, double latitude, double longitude) {
        Ent e = new Ent();
        e.id = "e" + nextEnt++;
        e.name = name;
        e.latitude = latitude;
        e.longitude = longitude;
        e.deptSyncTime = now();
        ents.put(e.id, e);
        if (manager != 0) {
            e.managers.add(manager);
            String d = addDepartment(e.id, "管理部");
            e.depts.get(d).members.put(manager, now());
        }
        return e.id;
    }

    /** Adds a department; returns its id ("d1", ...), or null when there is no such enterprise. */
    public synchronized String addDepartment(String entId, String name) {
        Ent e = ents.get(entId);
        if (e == null) return null;
        Dept d = new Dept();
        d.id = "d" + nextDept++;
        d.name = name;
        e.depts.put(d.id, d);
        e.deptSyncTime = now();
        return d.id;
    }

    /** Puts a user into a department (no pushes); false when there is no such department. */
    public synchronized boolean addEmployee(String entId, String deptId, int iid) {
        Dept d = dept(entId, deptId);
        if (d == null) return false;
        d.members.put(iid, now());
        return true;
    }

    public synchronized void addManager(String entId, int iid) {
        Ent e = ents.get(entId);
        if (e != null) e.managers.add(iid);
    }

    /** The org the home page shows for the enterprise's people (the enterprise post). */
    public synchronized void setDefaultOrg(String entId, String orgId) {
        Ent e = ents.get(entId);
        if (e != null) e.defaultOrgId = orgId == null ? "" : orgId;
    }

    /** Working hours "HH:mm": a punch in after start is late, a punch out before end leaves early. */
    public synchronized void setWorkHours(String entId, String start, String end) {
        Ent e = ents.get(entId);
        if (e != null) {
            e.workStart = start;
            e.workEnd = end;
        }
    }

    /** Makes two users each other's frequent contact (no pushes). */
    public synchronized void addFrequentContact(int a, int b, String entId) {
        contact(a, b, entId);
        contact(b, a, entId);
    }

    public synchronized List<String> enterpriseIds() {
        return new ArrayList<>(ents.keySet());
    }

    public synchronized List<String> departmentIds(String entId) {
        Ent e = ents.get(entId);
        return e == null ? new ArrayList<>() : new ArrayList<>(e.depts.keySet());
    }

    public synchronized List<Integer> employees(String entId, String deptId) {
        Dept d = dept(entId, deptId);
        return d == null ? new ArrayList<>() : new ArrayList<>(d.members.keySet());
    }

    public synchronized boolean isManager(String entId, int iid) {
        Ent e = ents.get(entId);
        return e != null && e.managers.contains(iid);
    }

    public synchronized boolean isMember(String entId, int iid) {
        Ent e = ents.get(entId);
        return e != null && member(e, iid);
    }

    /** The ids of the demands the user launched (hidden ones too). */
    public synchronized List<String> demandsOf(int iid) {
        List<String> out = new ArrayList<>();
        for (Demand d : demands.values()) if (d.originator == iid) out.add(d.id);
        return out;
    }

    /** A demand's result: 0 waiting, 1 agreed, 2 rejected, 3 sent back; -1 when there is none. */
    public synchronized int demandResult(String demandId) {
        Demand d = demands.get(demandId);
        return d == null ? -1 : d.result;
    }

    public synchronized int signCount(String entId) {
        Ent e = ents.get(entId);
        return e == null ? 0 : e.signs.size();
    }

    public synchronized int punchCount(String entId, int iid) {
        int n = 0;
        for (Map<String, Object> p : punches) if (entId.equals(p.get("entId")) && iid == ((Number) p.get("uid")).intValue()) n++;
        return n;
    }

    // ------------------------------------------------------------------ helpers

    private Dept dept(String entId, String deptId) {
        Ent e = entId == null ? null : ents.get(entId);
        return e == null || deptId == null ? null : e.depts.get(deptId);
    }

    private static boolean member(Ent e, int iid) {
        if (e.managers.contains(iid)) return true;
        for (Dept d : e.depts.values()) if (d.members.containsKey(iid)) return true;
        return false;
    }

    /** Everyone of the enterprise (managers and employees), by iid. */
    private static Set<Integer> people(Ent e) {
        Set<Integer> out = new TreeSet<>(e.managers);
        for (Dept d : e.depts.values()) out.addAll(d.members.keySet());
        return out;
    }

    private List<Ent> entsOf(int iid) {
        List<Ent> out = new ArrayList<>();
        for (Ent e : ents.values()) if (member(e, iid)) out.add(e);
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

    private static long lnum(Map<String, Object> body, String key) {
        Object v = body.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    private static double dnum(Map<String, Object> body, String key) {
        Object v = body.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    private static String text(Map<String, Object> body, String key) {
        String s = Json.str(body, key);
        return s == null ? "" : s;
    }

    private Map<String, Object> entMap(Ent e, int me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("entId", e.id);
        m.put("name", e.name);
        m.put("logo", e.logo);
        m.put("latitude", e.latitude);
        m.put("longitude", e.longitude);
        m.put("manager", e.managers.contains(me));
        m.put("deptSyncTime", e.deptSyncTime);
        m.put("workStart", e.workStart);
        m.put("workEnd", e.workEnd);
        return m;
    }

    private static Map<String, Object> deptMap(Ent e, Dept d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("entId", e.id);
        m.put("deptId", d.id);
        m.put("name", d.name);
        return m;
    }

    private Map<String, Object> userMap(int iid) {
        Users.User u = server == null ? null : server.users().byIid(iid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("iid", iid);
        m.put("name", u == null ? String.valueOf(iid) : u.name);
        m.put("phone", u == null || u.tourist ? "" : u.phone);
        return m;
    }

    /** The demand as one side sees it: read is that side's. */
    private static Map<String, Object> demandMap(Demand d, boolean launcherSide) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("demandId", d.id);
        m.put("entId", d.entId);
        m.put("type", d.type);
        m.put("desc", d.desc);
        m.put("originator", d.originator);
        m.put("handler", d.handler);
        m.put("launchTime", d.launchTime);
        m.put("startTime", d.startTime);
        m.put("endTime", d.endTime);
        m.put("amount", d.amount);
        m.put("result", d.result);
        m.put("handleTime", d.handleTime);
        m.put("read", launcherSide ? d.launcherRead : d.handlerRead);
        m.put("files", d.files);
        return m;
    }

    /** Adds b to a's frequent contacts; the new contact, or null when b was one already. */
    private Map<String, Object> contact(int a, int b, String entId) {
        Map<Integer, Map<String, Object>> mine = contacts.computeIfAbsent(a, k -> new LinkedHashMap<>());
        if (mine.containsKey(b)) return null;
        Map<String, Object> c = userMap(b);
        c.put("entId", entId);
        String deptId = "";
        Ent e = ents.get(entId);
        if (e != null) {
            for (Dept d : e.depts.values()) {
                if (d.members.containsKey(b)) {
                    deptId = d.id;
                    break;
                }
            }
        }
        c.put("deptId", deptId);
        c.put("time", now());
        mine.put(b, c);
        return c;
    }

    private List<Object> contactsOf(int iid) {
        Map<Integer, Map<String, Object>> mine = contacts.get(iid);
        List<Object> out = new ArrayList<>();
        if (mine != null) {
            for (Map<String, Object> c : mine.values()) {
                Map<String, Object> fresh = new LinkedHashMap<>(c);
                fresh.putAll(userMap(((Number) c.get("iid")).intValue()));
                out.add(fresh);
            }
        }
        return out;
    }

    /** Pushes cid 2 {"type","ent"} to each user of to (after the reply). */
    private void entPush(StubServer server, Ent e, Set<Integer> to, String type, List<Runnable> pushes) {
        for (final int iid : to) {
            final String json = Json.obj("type", type, "ent", entMap(e, iid));
            pushes.add(() -> server.push(iid, MID, PUSH_ENT_CHANGE, json));
        }
    }

    /** After people changed: "remove" to those who left the enterprise, "update" to the others but me. */
    private void peopleChanged(StubServer server, Ent e, Set<Integer> before, int me, List<Runnable> pushes) {
        Set<Integer> after = people(e);
        Set<Integer> gone = new LinkedHashSet<>(before);
        gone.removeAll(after);
        Set<Integer> came = new LinkedHashSet<>(after);
        came.removeAll(before);
        Set<Integer> others = new LinkedHashSet<>(after);
        others.removeAll(came);
        others.remove(me);
        entPush(server, e, gone, "remove", pushes);
        entPush(server, e, came, "add", pushes);
        entPush(server, e, others, "update", pushes);
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether key is a live auth key for the enterprise. */
    private boolean keyOk(String key, String entId) {
        Key k = key == null ? null : keys.get(key);
        return k != null && k.entId.equals(entId) && k.expires > now();
    }

    private static int minutes(String hhmm, int dflt) {
        try {
            String[] p = hhmm.split(":");
            return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
        } catch (RuntimeException ex) {
            return dflt;
        }
    }

    private static List<Object> page(List<Map<String, Object>> newestFirst, int page) {
        int from = Math.min(newestFirst.size(), (page - 1) * PAGE);
        int to = Math.min(newestFirst.size(), from + PAGE);
        return new ArrayList<>(newestFirst.subList(from, to));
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
            if (demoEnt != null && !member(ents.get(demoEnt), me)) {
                ents.get(demoEnt).depts.get(demoDept).members.put(me, now());
            }
            reply = answer(server, me, req.cid, body, pushes);
        }
        for (Runnable r : pushes) r.run();
        return reply;
    }

    private Reply answer(StubServer server, int me, int cid, Map<String, Object> body, List<Runnable> pushes) {
        switch (cid) {
            case CID_SYNC: {
                List<Object> el = new ArrayList<>(), dl = new ArrayList<>(), ml = new ArrayList<>();
                for (Ent e : entsOf(me)) {
                    el.add(entMap(e, me));
                    for (Dept d : e.depts.values()) {
                        dl.add(deptMap(e, d));
                        for (int iid : d.members.keySet()) {
                            Map<String, Object> m = userMap(iid);
                            m.put("entId", e.id);
                            m.put("deptId", d.id);
                            ml.add(m);
                        }
                    }
                }
                List<Object> launched = new ArrayList<>(), approve = new ArrayList<>();
                for (Demand d : demands.values()) {
                    if (d.originator == me && !d.launcherHidden) launched.add(demandMap(d, true));
                    if (d.handler == me && !d.handlerHidden) approve.add(demandMap(d, false));
                }
                return Reply.ok(Json.obj("ents", el, "depts", dl, "members", ml, "launched", launched,
                        "approve", approve, "contacts", contactsOf(me)));
            }
            case CID_ENT_LIST: {
                List<Object> el = new ArrayList<>();
                for (Ent e : entsOf(me)) el.add(entMap(e, me));
                return Reply.ok(Json.obj("ents", el));
            }
            case CID_ENT_POST: {
                List<Ent> mine = entsOf(me);
                if (mine.isEmpty()) return Reply.ok(Json.obj("entId", "", "defaultOrgId", ""));
                Ent e = mine.get(0);
                return Reply.ok(Json.obj("entId", e.id, "entName", e.name, "latitude", e.latitude,
                        "longitude", e.longitude, "manager", e.managers.contains(me), "defaultOrgId", e.defaultOrgId));
            }
            case CID_FREQUENT_CONTACTS:
                return Reply.ok(Json.obj("contacts", contactsOf(me)));
            case CID_SEARCH_USER: {
                String key = text(body, "key").trim(), phone = text(body, "phone").trim();
                if (key.isEmpty() && phone.isEmpty()) return Reply.error(E_BAD);
                List<Object> hits = new ArrayList<>();
                for (int iid = 10001; ; iid++) {
                    Users.User u = server.users().byIid(iid);
                    if (u == null) break;
                    if (u.tourist) continue;
                    boolean hit = !phone.isEmpty() ? u.phone.equals(phone)
                            : (u.name != null && u.name.contains(key)) || u.phone.contains(key);
                    if (hit) hits.add(userMap(iid));
                    if (hits.size() >= PAGE) break;
                }
                return Reply.ok(Json.obj("users", hits));
            }
            case CID_DEMAND_READ: {
                Demand d = demands.get(text(body, "demandId"));
                if (d == null) return Reply.error(E_NONE);
                boolean read = Boolean.TRUE.equals(body.get("read"));
                if ("launch".equals(text(body, "side")) && d.originator == me) d.launcherRead = read;
                else if ("approve".equals(text(body, "side")) && d.handler == me) d.handlerRead = read;
                else return Reply.error(E_DENIED);
                return Reply.ok(null);
            }
            case CID_DEMAND_DEL: {
                Demand d = demands.get(text(body, "demandId"));
                if (d == null) return Reply.error(E_NONE);
                boolean all = "all".equals(text(body, "side"));
                if (d.originator == me) d.launcherHidden = true;
                if (all && d.handler == me) d.handlerHidden = true;
                return Reply.ok(null);
            }
            case CID_DEMAND_HANDLE:
                return handleDemand(server, me, body, pushes);
            default:
                break;
        }
        // everything below is about one enterprise I belong to
        Ent e = ents.get(text(body, "entId"));
        if (e == null) return Reply.error(text(body, "entId").isEmpty() ? E_BAD : E_NONE);
        if (cid == CID_AUTH) return auth(server, e, body);
        if (!member(e, me)) return Reply.error(E_DENIED);
        switch (cid) {
            case CID_DEPT_SYNC: {
                List<Object> dl = new ArrayList<>();
                for (Dept d : e.depts.values()) dl.add(deptMap(e, d));
                return Reply.ok(Json.obj("depts", dl, "syncTime", e.deptSyncTime));
            }
            case CID_EMP_SYNC: {
                Dept d = e.depts.get(text(body, "deptId"));
                if (d == null) return Reply.error(E_NONE);
                List<Object> ul = new ArrayList<>();
                for (int iid : d.members.keySet()) ul.add(userMap(iid));
                return Reply.ok(Json.obj("employees", ul));
            }
            case CID_DEPT_ADD:
            case CID_DEPT_DEL:
            case CID_EMP_ADD:
            case CID_EMP_DEL:
                if (!keyOk(text(body, "key"), e.id)) return Reply.error(E_KEY);
                return manage(server, me, e, cid, body, pushes);
            case CID_PUNCH:
                return punch(me, e, body);
            case CID_SUMMARY:
                return summary(e, body);
            case CID_SIGN: {
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("uid", me);
                s.put("time", now());
                s.put("lac", Json.str(body, "lac"));
                s.put("address", text(body, "address"));
                e.signs.add(s);
                return Reply.ok(Json.obj("msg", "签到成功"));
            }
            case CID_SIGN_LIST:
            case CID_USER_SIGN_LIST: {
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
                String date = text(body, "date");
                String day = date.isEmpty() ? f.format(new Date(now())) : date;
                int uid = cid == CID_USER_SIGN_LIST ? num(body, "userId", 0) : 0;
                int page = Math.max(1, num(body, "page", 1));
                List<Map<String, Object>> hits = new ArrayList<>();
                for (int i = e.signs.size() - 1; i >= 0; i--) {
                    Map<String, Object> sg = e.signs.get(i);
                    if (uid != 0 && uid != ((Number) sg.get("uid")).intValue()) continue;
                    if (day.equals(f.format(new Date(((Number) sg.get("time")).longValue())))) hits.add(sg);
                }
                return Reply.ok(Json.obj("page", page, "signs", page(hits, page)));
            }
            case CID_DEMAND_LAUNCH:
                return launch(server, me, e, body, pushes);
            default:
                return null;
        }
    }

    private Reply auth(StubServer server, Ent e, Map<String, Object> body) {
        String account = text(body, "userName").trim();
        Users.User u = server.users().byPhone(account);
        if (u == null) {
            try {
                u = server.users().byIid(Integer.parseInt(account));
            } catch (NumberFormatException ignored) {
                // not an id either
            }
        }
        if (u == null) return Reply.error(E_NONE);
        if (!e.managers.contains(u.iid)) return Reply.error(E_DENIED);
        if (!md5(u.password).equals(text(body, "password"))) return Reply.error(E_PASSWORD);
        Key k = new Key();
        k.entId = e.id;
        k.iid = u.iid;
        k.expires = now() + KEY_MS;
        String key = UUID.randomUUID().toString();
        keys.put(key, k);
        return Reply.ok(Json.obj("key", key, "expires", k.expires));
    }

    private Reply manage(StubServer server, int me, Ent e, int cid, Map<String, Object> body, List<Runnable> pushes) {
        Set<Integer> before = people(e);
        switch (cid) {
            case CID_DEPT_ADD: {
                String name = text(body, "name").trim();
                if (name.isEmpty() || name.length() > MAX_DEPT_NAME) return Reply.error(E_BAD);
                for (Dept d : e.depts.values()) if (d.name.equals(name)) return Reply.error(E_ALREADY);
                Dept d = e.depts.get(addDepartment(e.id, name));
                peopleChanged(server, e, before, me, pushes);
                return Reply.ok(Json.obj("dept", deptMap(e, d)));
            }
            case CID_DEPT_DEL: {
                if (e.depts.remove(text(body, "deptId")) == null) return Reply.error(E_NONE);
                e.deptSyncTime = now();
                peopleChanged(server, e, before, me, pushes);
                return Reply.ok(null);
            }
            case CID_EMP_ADD: {
                Dept d = e.depts.get(text(body, "deptId"));
                int uid = num(body, "userId", 0);
                if (d == null || server.users().byIid(uid) == null) return Reply.error(E_NONE);
                if (d.members.containsKey(uid)) return Reply.error(E_ALREADY);
                d.members.put(uid, now());
                peopleChanged(server, e, before, me, pushes);
                return Reply.ok(Json.obj("employee", userMap(uid)));
            }
            case CID_EMP_DEL: {
                Dept d = e.depts.get(text(body, "deptId"));
                int uid = num(body, "userId", 0);
                if (uid == me) return Reply.error(E_DENIED);
                if (d == null || d.members.remove(uid) == null) return Reply.error(E_NONE);
                peopleChanged(server, e, before, me, pushes);
                return Reply.ok(null);
            }
            default:
                return null;
        }
    }

    private Reply punch(int me, Ent e, Map<String, Object> body) {
        int type = num(body, "type", 0);
        if (type != 1 && type != 2) return Reply.error(E_BAD);
        long t = now();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        int status = 0;
        if (type == 1 && minute > minutes(e.workStart, 9 * 60)) status = 1;
        if (type == 2 && minute < minutes(e.workEnd, 18 * 60)) status = 2;
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("entId", e.id);
        p.put("uid", me);
        p.put("type", type);
        p.put("latitude", dnum(body, "latitude"));
        p.put("longitude", dnum(body, "longitude"));
        p.put("deviceId", text(body, "deviceId"));
        p.put("time", t);
        p.put("day", Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(t))));
        p.put("month", new SimpleDateFormat("MM").format(new Date(t)));
        p.put("status", status);
        punches.add(p);
        return Reply.ok(Json.obj("punch", p));
    }

    private Reply summary(Ent e, Map<String, Object> body) {
        int yearMonth = num(body, "yearMonth", 0);
        int uid = num(body, "userId", 0);
        int page = Math.max(1, num(body, "page", 1));
        List<Integer> who = new ArrayList<>();
        if (uid != 0) who.add(uid);
        else who.addAll(people(e));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int iid : who) {
            // day -> {late, early}
            Map<Integer, boolean[]> days = new TreeMap<>();
            for (Map<String, Object> p : punches) {
                if (!e.id.equals(p.get("entId")) || ((Number) p.get("uid")).intValue() != iid) continue;
                int day = ((Number) p.get("day")).intValue();
                if (day / 100 != yearMonth) continue;
                boolean[] f = days.computeIfAbsent(day, k -> new boolean[2]);
                int status = ((Number) p.get("status")).intValue();
                if (status == 1) f[0] = true;
                if (status == 2) f[1] = true;
            }
            int late = 0, early = 0, normal = 0;
            for (boolean[] f : days.values()) {
                if (f[0]) late++;
                if (f[1]) early++;
                if (!f[0] && !f[1]) normal++;
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("uid", iid);
            r.put("attendanceCount", days.size());
            r.put("normalWorkCount", normal);
            r.put("workLateCount", late);
            r.put("leaveEarlyCount", early);
            rows.add(r);
        }
        return Reply.ok(Json.obj("page", page, "list", page(rows, page)));
    }

    private Reply launch(StubServer server, int me, Ent e, Map<String, Object> body, List<Runnable> pushes) {
        int type = num(body, "type", 0);
        String desc = text(body, "desc").trim();
        Object files = body.get("files");
        boolean hasFiles = files instanceof List && !((List<?>) files).isEmpty();
        if (type < 1 || type > 6 || (desc.isEmpty() && !hasFiles)) return Reply.error(E_BAD);
        int handler = num(body, "handler", 0);
        if (handler == 0) {
            for (int m : e.managers) {
                if (m != me) {
                    handler = m;
                    break;
                }
            }
            if (handler == 0) return Reply.error(E_NONE);
        } else if (handler == me || !member(e, handler)) {
            return Reply.error(E_BAD);
        }
        Demand d = new Demand();
        d.id = "q" + nextDemand++;
        d.entId = e.id;
        d.type = type;
        d.desc = desc;
        d.originator = me;
        d.handler = handler;
        long t = now();
        for (Demand x : demands.values()) if (x.launchTime >= t) t = x.launchTime + 1; // each its own time
        d.launchTime = t;
        d.startTime = lnum(body, "startTime");
        d.endTime = lnum(body, "endTime");
        d.amount = text(body, "amount");
        if (hasFiles) d.files = new ArrayList<>((List<?>) files);
        demands.put(d.id, d);
        final int to = handler;
        final String push = Json.obj("demand", demandMap(d, false));
        pushes.add(() -> server.push(to, MID, PUSH_DEMAND_NEW, push));
        contactPushes(server, me, handler, e.id, pushes);
        return Reply.ok(Json.obj("demand", demandMap(d, true)));
    }

    /** a and b become each other's frequent contacts; whoever gains one is pushed cid 5. */
    private void contactPushes(StubServer server, int a, int b, String entId, List<Runnable> pushes) {
        for (int[] pair : new int[][]{{a, b}, {b, a}}) {
            Map<String, Object> c = contact(pair[0], pair[1], entId);
            if (c != null) {
                final int to = pair[0];
                final String json = Json.obj("contact", c);
                pushes.add(() -> server.push(to, MID, PUSH_FREQUENT_CONTACT, json));
            }
        }
    }

    private Reply handleDemand(StubServer server, int me, Map<String, Object> body, List<Runnable> pushes) {
        Demand d = demands.get(text(body, "demandId"));
        if (d == null) return Reply.error(E_NONE);
        if (d.handler != me) return Reply.error(E_DENIED);
        int result = num(body, "result", 0);
        if (result < 1 || result > 3) return Reply.error(E_BAD);
        if (d.result != 0) return Reply.error(E_ALREADY);
        d.result = result;
        d.handleTime = now();
        d.handlerRead = true;
        d.launcherRead = false;
        d.launcherHidden = false;
        final int to = d.originator;
        final String push = Json.obj("demand", demandMap(d, true));
        pushes.add(() -> server.push(to, MID, PUSH_DEMAND_HANDLED, push));
        return Reply.ok(Json.obj("demand", demandMap(d, false)));
    }
}
