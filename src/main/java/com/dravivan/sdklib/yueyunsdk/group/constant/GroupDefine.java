package com.dravivan.sdklib.yueyunsdk.group.constant;

/**
 * Numbers of the group module (mid 23 = 0x17, stubs/PROTOCOL.md "Group, mid 23"): the cids of its
 * requests and pushes, the function ids their replies reach the UI with (mid << 24 | cid, e.g.
 * 385875969 = 0x17000001 for a create) and the notices the UI can listen to
 * (mid << 24 | n << 8, e.g. 385876480 = 0x17000200).
 */
public interface GroupDefine {

    int MID_GROUP = 23;

    // requests (the reply has the same cid)
    int CID_CREATE_GROUP = 1;
    int CID_INVITE_MEMBERS = 2;
    int CID_EXIT_GROUP = 4;
    int CID_DISBAND_GROUP = 5;
    int CID_KICK_MEMBER = 8;
    int CID_GET_MY_GROUPS = 9;
    int CID_MODIFY_GROUP_INFO = 10;
    int CID_GET_GROUP_INFO = 11;
    int CID_GET_GROUP_MEMBERS = 15;

    // pushes (errno -1)
    /** I was removed from a group; acked. */
    int CID_PUSH_KICKED_OFF = 3;
    /** A group of mine changed (GroupInfoChange: created, member left / came / kicked, disbanded, renamed); acked. */
    int CID_PUSH_INFO_CHANGE = 6;
    /** A group's whole member list; acked. */
    int CID_PUSH_MEMBERS_CHANGE = 7;

    // function ids of the replies (the callback's UIData; listeners hear the successful ones)
    int FUNC_CREATE_GROUP = (MID_GROUP << 24) | CID_CREATE_GROUP;            // 385875969, data GroupEntity
    int FUNC_INVITE_MEMBERS = (MID_GROUP << 24) | CID_INVITE_MEMBERS;        // 385875970, data Pair<String, List<Integer>>
    int FUNC_EXIT_GROUP = (MID_GROUP << 24) | CID_EXIT_GROUP;                // 385875972, data the group id
    int FUNC_DISBAND_GROUP = (MID_GROUP << 24) | CID_DISBAND_GROUP;          // 385875973, data the group id
    int FUNC_KICK_MEMBER = (MID_GROUP << 24) | CID_KICK_MEMBER;              // 385875976, data Pair<String, Integer>
    int FUNC_GET_MY_GROUPS = (MID_GROUP << 24) | CID_GET_MY_GROUPS;          // 385875977, data List<GroupEntity>
    int FUNC_MODIFY_GROUP_INFO = (MID_GROUP << 24) | CID_MODIFY_GROUP_INFO;  // 385875978, data GroupEntity
    int FUNC_GET_GROUP_INFO = (MID_GROUP << 24) | CID_GET_GROUP_INFO;        // 385875979, data GroupEntity
    int FUNC_GET_GROUP_MEMBERS = (MID_GROUP << 24) | CID_GET_GROUP_MEMBERS;  // 385875983, data List<GroupUserEntity>

    // notices (registNotifier)
    /** Data: none. The list of my groups changed (synced, a group made, left, disbanded...). */
    int NOTIFY_GROUP_LIST_CHANGE = (MID_GROUP << 24) | (1 << 8);             // 385876224
    /** Data: the GroupInfoChange. Members left, came or were removed. */
    int NOTIFY_GROUP_MEMBER_CHANGE = (MID_GROUP << 24) | (2 << 8);           // 385876480
    /** Data: the group id. I am no longer in the group: removed by its owner, or it was disbanded. */
    int NOTIFY_GROUP_REMOVED = (MID_GROUP << 24) | (3 << 8);                 // 385876736
    /** Data: the GroupEntity as now known. A group's name (or other info) changed. */
    int NOTIFY_GROUP_INFO_CHANGE = (MID_GROUP << 24) | (4 << 8);             // 385876992

    /** Chat types of a group's chat box: a normal group and a meeting (GroupEntity.TYPE_MEETING). */
    int CHAT_TYPE_GROUP = 2;
    int CHAT_TYPE_MEETING = 100;
}
