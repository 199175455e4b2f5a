package com.dravivan.sdklib.classprocess;

import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the class module's request side (ClassRequestService) and reply side
 * (ClassServiceProcess) share: callbacks and parameters by sequence number and listeners (from
 * BaseServiceShare), a background thread for store work, whether a class-list sync is under way,
 * and which class users were asked for.
 */
public final class ClassShareState extends BaseServiceShare {
    private static final ClassShareState instance = new ClassShareState();

    private final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "class-module");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean syncing;
    private final Set<String> requestedUserIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** Class users asked for and not yet answered, with when they were asked. */
    private final Map<Integer, Long> pendingUserIds = new ConcurrentHashMap<>();
    /** After this long an unanswered (or refused) user request may be sent again. */
    private static final long USER_REQUEST_TIMEOUT_MS = 10_000;

    private ClassShareState() {
    }

    public static ClassShareState getInstance() {
        return instance;
    }

    /** Runs r on the module's background thread, in order with the other background work. */
    public void runInBackground(Runnable r) {
        background.execute(r);
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    /** Ids (as text) of the class users already asked for, answered or not. */
    public Set<String> getRequestedUserIds() {
        return requestedUserIds;
    }

    /** Marks a class user request as under way; false when one already is (asked less than 10 s ago). */
    public boolean startUserRequest(int userId) {
        long now = System.currentTimeMillis();
        Long asked = pendingUserIds.get(userId);
        if (asked != null && now - asked < USER_REQUEST_TIMEOUT_MS) {
            return false;
        }
        pendingUserIds.put(userId, now);
        return true;
    }

    /** The request for this class user was answered. */
    public void finishUserRequest(int userId) {
        pendingUserIds.remove(userId);
    }

    /** Forgets the asked-for users (on logout or a new login). */
    public void reset() {
        requestedUserIds.clear();
        pendingUserIds.clear();
        syncing = false;
    }
}
