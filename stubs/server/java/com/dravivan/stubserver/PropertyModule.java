package com.dravivan.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server that can't be had: the property module (mid 25) of stubs/PROTOCOL.md.
 * It holds each user's gold, silver and copper coins and the records of how they came and went
 * (none until {@link #add} puts some); all in memory, lost on stop.
 */
public final class PropertyModule implements Module {
    public static final int MID = 25;
    public static final int CID_MY_PROPERTY = 1;
    public static final int TYPE_GOLD = 1, TYPE_SILVER = 2, TYPE_COPPER = 3;
    /** errno: not logged in. */
    public static final int E_LOGIN = 1;

    private static final class Account {
        final int[] coins = new int[4]; // by type
        final List<Map<String, Object>> records = new ArrayList<>(); // oldest first
    }

    private final Map<Integer, Account> accounts = new HashMap<>();
    private int nextRecord = 1;
    private long lastTime;

    private Account account(int iid) {
        return accounts.computeIfAbsent(iid, k -> new Account());
    }

    /**
     * Gives (count &gt; 0) or takes (count &lt; 0) coins of a type from the user, with a record
     * of why. Returns the record's time.
     */
    public synchronized long add(int iid, int type, int count, String desc) {
        if (type < TYPE_GOLD || type > TYPE_COPPER) throw new IllegalArgumentException("type " + type);
        Account a = account(iid);
        a.coins[type] += count;
        long t = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = t;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", "p" + nextRecord++);
        r.put("type", type);
        r.put("count", count);
        r.put("desc", desc == null ? "" : desc);
        r.put("time", t);
        a.records.add(r);
        return t;
    }

    /** Copies of the user's records, oldest first (the points page, HttpApi). */
    public synchronized List<Map<String, Object>> records(int iid) {
        Account a = accounts.get(iid);
        List<Map<String, Object>> out = new ArrayList<>();
        if (a != null) for (Map<String, Object> r : a.records) out.add(new LinkedHashMap<>(r));
        return out;
    }

    public synchronized int coins(int iid, int type) {
        Account a = accounts.get(iid);
        return a == null ? 0 : a.coins[type];
    }

    @Override
    public synchronized Reply handle(StubServer server, Session session, Frame req, Map<String, Object> body) {
        int me = session.getUserIid();
        if (me == 0) return Reply.error(E_LOGIN);
        if (req.cid != CID_MY_PROPERTY) return null;
        long before = body.get("before") instanceof Number ? ((Number) body.get("before")).longValue() : 0;
        int count = body.get("count") instanceof Number ? ((Number) body.get("count")).intValue() : 20;
        if (count <= 0) count = 20;
        Account a = account(me);
        List<Object> page = new ArrayList<>();
        for (int i = a.records.size() - 1; i >= 0 && page.size() < count; i--) {
            long t = ((Number) a.records.get(i).get("time")).longValue();
            if (before <= 0 || t < before) page.add(a.records.get(i));
        }
        return Reply.ok(Json.obj("gold", a.coins[TYPE_GOLD], "silver", a.coins[TYPE_SILVER],
                "copper", a.coins[TYPE_COPPER], "records", page));
    }
}
