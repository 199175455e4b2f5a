package com.dravivan.sdklib.group.process;

import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * State GroupService (requests) and GroupServiceProcess (replies) share: the callbacks and
 * params by sequence number (BaseServiceShare), one background thread for the service's work,
 * whether a fetch of my groups is under way, and the groups gone in this run.
 */
public final class GroupServiceShare extends BaseServiceShare {
    private static final GroupServiceShare instance = new GroupServiceShare();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "group-service");
            t.setDaemon(true);
            return t;
        }
    });
    private final Set<String> deletedGroupIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private volatile boolean gettingMyGroups;

    private GroupServiceShare() {
    }

    public static GroupServiceShare getInstance() {
        return instance;
    }

    /**
     * Runs the task on the group module's background thread, after the tasks queued before it. A
     * task that throws is logged; the thread goes on with the next one.
     */
    public void execute(final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    YLog.e(e);
                }
            }
        });
    }

    /** Whether a fetch of my groups (cid 9) was sent and its reply has not come yet. */
    public boolean isGettingMyGroups() {
        return gettingMyGroups;
    }

    public void setGettingMyGroups(boolean gettingMyGroups) {
        this.gettingMyGroups = gettingMyGroups;
    }

    /** Ids of the groups disbanded, left or removed from in this run (live set). */
    public Set<String> getDeletedGroupIds() {
        return deletedGroupIds;
    }

    /** Forgets the run's state of the logged-in user (at login and logout). */
    public void clearUserState() {
        deletedGroupIds.clear();
        gettingMyGroups = false;
    }
}
