package com.dravivan.sdklib.impl.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per request kind (function id) and key (a class id, a group id, "" ...): whether such a
 * request is under way, and when one last succeeded. Kept in memory for the running process.
 */
public final class RequestStateManager {
    private static final RequestStateManager instance = new RequestStateManager();

    private final Map<String, Boolean> running = new ConcurrentHashMap<>();
    private final Map<String, Long> times = new ConcurrentHashMap<>();

    private RequestStateManager() {
    }

    public static RequestStateManager getInstance() {
        return instance;
    }

    private static String key(int funcId, String key) {
        return funcId + "/" + (key == null ? "" : key);
    }

    /** Marks a request of this kind and key as under way (true) or done (false). */
    public void setRequest(int funcId, String key, boolean requesting) {
        if (requesting) {
            running.put(key(funcId, key), Boolean.TRUE);
        } else {
            running.remove(key(funcId, key));
        }
    }

    /** Whether a request of this kind and key is under way. */
    public boolean isRequest(int funcId, String key) {
        return running.containsKey(key(funcId, key));
    }

    /** Records that a request of this kind and key succeeded at time (and is no longer under way). */
    public void saveRequestTime(int funcId, long time, String key) {
        times.put(key(funcId, key), time);
        running.remove(key(funcId, key));
    }

    /** When a request of this kind and key last succeeded; 0 when never. */
    public long getRequestTime(int funcId, String key) {
        Long t = times.get(key(funcId, key));
        return t == null ? 0 : t;
    }

    /** Forgets everything (at logout). */
    public void clear() {
        running.clear();
        times.clear();
    }
}
