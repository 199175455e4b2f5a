/*
 * Storage contract for cached group records, extending IDbStore; GroupService falls back to it
 * when GroupMemoryCache has no entry, and the query methods that take a list fill that
 * caller-owned list.
 */
package com.dravivan.sdklib.group.cache;

import com.dravivan.sdklib.impl.common.db.api.IDbStore;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.im.entities.ChatBox;

import java.util.List;

/**
 * 群缓存接口
 *
 */

public interface GroupStore extends IDbStore {

    public abstract void queryAllGroups(List<GroupEntity> groups);

    public abstract void queryGroupsByMember(List<GroupEntity> groups, String member);

    /**
     * GroupService fills the boxes here first and then sets each box's unread count itself.
     */
    public abstract void fillChatBoxes(List<ChatBox> chatBoxes);

    public abstract int queryGroupType(String groupId);

    public abstract boolean isGroupOwner(String groupId, int self);

    /**
     * GroupService consults this only when the memory cache has no entry or holds a sponsor id of
     * zero or below.
     */
    public abstract int queryGroupSponsorId(String groupId);

    public abstract GroupEntity queryGroup(String groupId);

    public abstract void saveGroup(GroupEntity group);

    public abstract void saveGroups(List<GroupEntity> groups);

    public abstract void queryGroupsByName(List<GroupEntity> groups, String condition);

    public abstract void updateGroupType(String groupId, int type);

    public abstract void deleteGroup(String groupId);

    public abstract void setGroupSponsor(int userId, String groupId);

    public abstract void saveGroupInfo(String groupId, String groupName, int groupType, int sponsorId);
}
