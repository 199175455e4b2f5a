package com.dravivan.stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the server that can't be had: the accounts it knows (iids from 10001 up) and the
 * SMS codes it has sent, per phone.
 */
public final class Users {
    public static final class User {
        public final int iid;
        public final String phone;   // the account; "tourist<iid>" for tourists
        public final String password;
        public final String name;
        public final boolean tourist;

        User(int iid, String phone, String password, String name, boolean tourist) {
            this.iid = iid;
            this.phone = phone;
            this.password = password;
            this.name = name;
            this.tourist = tourist;
        }
    }

    private final Map<Integer, User> byIid = new HashMap<>();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Random random = new Random();
    private int nextIid = 10001;

    /** Adds an account; null when the phone is taken. */
    public synchronized User add(String phone, String password, String name) {
        if (phone == null || byPhone.containsKey(phone)) return null;
        User u = new User(nextIid++, phone, password, name, false);
        byIid.put(u.iid, u);
        byPhone.put(phone, u);
        return u;
    }

    public synchronized User addTourist() {
        int iid = nextIid++;
        User u = new User(iid, "tourist" + iid, "", "tourist", true);
        byIid.put(iid, u);
        return u;
    }

    /** Gives the account a new password; false when there is no such account. */
    public synchronized boolean setPassword(String phone, String password) {
        User old = byPhone(phone);
        if (old == null) return false;
        User u = new User(old.iid, old.phone, password, old.name, false);
        byIid.put(u.iid, u);
        byPhone.put(phone, u);
        return true;
    }

    public synchronized User byPhone(String phone) {
        return phone == null ? null : byPhone.get(phone);
    }

    public synchronized User byIid(int iid) {
        return byIid.get(iid);
    }

    /** A new login token for the user; the user's older tokens stay valid. */
    public synchronized String newToken(User u) {
        String token = java.util.UUID.randomUUID().toString();
        tokens.put(token, u.iid);
        return token;
    }

    /** The user a token was given to, or null. */
    public synchronized User byToken(String token) {
        Integer iid = token == null ? null : tokens.get(token);
        return iid == null ? null : byIid.get(iid);
    }

    /** Ends every login token of the user (after a password change). */
    public synchronized void dropTokens(int iid) {
        tokens.values().removeIf(v -> v == iid);
    }

    /** Makes and remembers a new six-digit code for the phone. */
    public synchronized String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    /** The last code sent to the phone, or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    synchronized void dropCode(String phone) {
        codes.remove(phone);
    }
}
