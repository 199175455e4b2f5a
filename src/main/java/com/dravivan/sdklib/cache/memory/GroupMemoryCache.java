package com.dravivan.sdklib.cache.memory;

import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The groups read or stored in this run, by group id, so the group service can answer without
 * the database. The cached entity is the one handed out: callers must not change it. Emptied at
 * each login and logout.
 */
public final class GroupMemoryCache {
    private static final Map<String, GroupEntity> groups = new ConcurrentHashMap<>();

    private GroupMemoryCache() {
    }

    /** The cached group; null when it is not cached (or groupId is null). */
    public static GroupEntity getGroup(String groupId) {
        return groupId == null ? null : groups.get(groupId);
    }

    /** Caches the group under its id; a group without id is ignored. */
    public static void putGroup(GroupEntity group) {
        if (group != null && group.getGroupId() != null) {
            groups.put(group.getGroupId(), group);
        }
    }

    public static void removeGroup(String groupId) {
        if (groupId != null) {
            groups.remove(groupId);
        }
    }

    public static void clear() {
        groups.clear();
    }
}
