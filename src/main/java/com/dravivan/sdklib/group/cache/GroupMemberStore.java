/*
 * Storage contract for cached group membership, extending IDbStore; GroupService reads and clears
 * members through it via CallTables. The list-taking query methods fill a list that the caller
 * passes in rather than returning one, as GroupService shows by passing fresh lists and reading
 * them afterwards.
 */
package com.dravivan.sdklib.group.cache;

import com.dravivan.sdklib.impl.common.db.api.IDbStore;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupUserEntity;

import java.util.List;

/**
 * 群成员接口
 *
 */
public interface GroupMemberStore extends IDbStore {

    public abstract boolean hasGroupMember(String groupId);

    public abstract void queryMembers(List<GroupUserEntity> members, String groupId);

    public abstract void fillUserIds(List<Integer> userIds, String groupId);

    public abstract List<String> listMemberIds(String groupId);

    public abstract String getMemberUserName(String groupId, int userId);

    public abstract int getMemberCount(String groupId);

    public abstract void saveUserIds(List<Integer> userIds, String groupId, long perId);

    public abstract void saveGroupMembers(List<GroupUserEntity> members, String groupId);

    /**
     * GroupService calls this before every server fetch of a group's members, so old rows are gone
     * before the request goes out.
     */
    public abstract void deleteGroup(String groupId);

    public abstract void insertUser(UserEntity user, String groupId, long perNumber);

    public abstract void saveMemberName(int userId, String name);

    public abstract void saveMemberState(int userId, int state, String groupId);

}
