package com.dravivan.sdklib.yueyunsdk.group;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.common.IBaseService;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupUserEntity;
import com.dravivan.sdklib.yueyunsdk.im.entities.ChatBox;

import java.util.List;

/**
 * The group module (mid 23, see GroupDefine): group chats, their members and their owner
 * (sponsor). Reached through YueyunClient.getGroupService().
 * <p>
 * The req* methods ask the server; their callback gets, on the main thread, a UIData whose
 * function id is GroupDefine's FUNC_* of the request, error code 0 on success (the data is named
 * there), a positive server code, or a negative one when nothing could be asked (-2 for a missing
 * group id, user or name, -114 when not connected). The query* methods read what is stored on
 * this device and return at once. Group ids are the server's numbers written as text.
 */
public interface IGroupService extends IBaseService {

    // ------------------------------------------------------------------ requests

    /** Syncs the list of my groups (a fetch already under way is not repeated). */
    void reqGetMyGroups(INotifyCallBack callBack);

    /** The group's members: stored ones when there are, else from the server. */
    void reqGetGroupMembers(String groupId, INotifyCallBack callBack);

    /** The group's members from the server, dropping the stored ones. */
    void refreshGetGroupMembers(String groupId, INotifyCallBack callBack);

    /**
     * Makes a group named groupName of me (selfId; selfName is not sent) and the users members;
     * groupType is GroupEntity.TYPE_NORMAL_GROUP or TYPE_MEETING (kept on this device only).
     */
    void reqCreateGroup(int selfId, String selfName, String groupName, List<Integer> members, int groupType,
                        INotifyCallBack callBack);

    /** Disbands a group I own. */
    void reqDisbandGroup(String groupId, INotifyCallBack callBack);

    /** Adds the users members to the group. */
    void reqInviteMembers(int selfId, String groupId, String groupName, List<Integer> members,
                          INotifyCallBack callBack);

    /** Leaves the group. */
    void reqExitGroup(String groupId, INotifyCallBack callBack);

    /** The group's name, owner and type from the server. */
    void reqGetGroupInfo(String groupId, INotifyCallBack callBack);

    /** Removes a member from a group I own. */
    void reqKickGroupMember(String groupId, int userId, INotifyCallBack callBack);

    /** Renames the group. */
    void reqModifyGroupInfo(int groupId, String groupName, INotifyCallBack callBack);

    /**
     * Sets each user's name from the stored names; the users with none are asked for in one batch
     * (back gets that reply).
     */
    <T extends UserEntity> void updateUserName(List<T> users, INotifyCallBack back);

    // ------------------------------------------------------------------ stored data

    int queryMemberCount(String groupId);

    boolean hasGroupMember(String groupId);

    /** Stores the user as a member of the group, entered at perNumber (ms), unless already one. */
    void insertMember(UserEntity user, String groupId, long perNumber);

    /** Forgets the group (not its members). */
    void delGroupById(String groupId);

    List<GroupEntity> queryAllGroupFromDb();

    /** Adds to list the groups whose name contains condition. */
    void queryGroupsByNameCondition(List<GroupEntity> list, String condition);

    /**
     * Adds to list the groups with members whose name contains condition; each group's
     * conditionMembers are those members.
     */
    void queryGroupsByMemberCondition(List<GroupEntity> list, String condition);

    /** Adds a chat box (with its unread count) for each stored group to boxes. */
    void queryGroupsWithChat(List<ChatBox> boxes);

    /** Adds the group's stored members to users. */
    void queryAllMembers(List<GroupUserEntity> users, String groupId);

    /** Adds the ids of the group's stored members to userIds. */
    void queryUserIdsInGroup(List<Integer> userIds, String groupId);

    /** The member's nick in the group; null when not known. */
    String getMemberUserName(String groupId, int userId);

    boolean isGroupOwner(String groupId, int userId);

    /** The group's owner; 0 when not known. */
    int queryGroupSponsorId(String groupId);

    /** The group; null when not known. */
    GroupEntity queryGroup(String groupId);

    /** Whether the group was disbanded, or I left or was removed from it, in this run. */
    boolean isGroupDel(String groudId);

    /** GroupEntity.TYPE_NORMAL_GROUP or TYPE_MEETING; normal when the group is not known. */
    int queryGroupTpye(String groupId);
}
