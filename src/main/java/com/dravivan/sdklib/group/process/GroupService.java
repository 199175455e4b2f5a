/*
 * Singleton implementation of the group API. Requests that reach the server are queued on the
 * GroupServiceShare executor and sent with commonSend, together with a command id and a context
 * object such as the group id, an entity or a pair. Input errors go to the callback at once with
 * code -2. Local reads go to the CallTables stores, and single-group lookups try GroupMemoryCache
 * before the database.
 */
package com.dravivan.sdklib.group.process;

import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.sdklib.cache.memory.GroupMemoryCache;
import com.dravivan.sdklib.impl.common.RequestStateManager;
import com.dravivan.sdklib.group.member.CallTables;
import com.dravivan.sdklib.group.parse.GroupJsonBuilder;
import com.dravivan.sdklib.impl.im.service.MessageManager;
import com.dravivan.sdklib.impl.user.service.UserCacheManager;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseService;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.group.IGroupService;
import com.dravivan.sdklib.yueyunsdk.group.constant.GroupDefine;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupUserEntity;
import com.dravivan.sdklib.yueyunsdk.im.entities.ChatBox;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 群业务接口实现
 *
 */

final class GroupService extends BaseService implements IGroupService, GroupDefine {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile GroupService instance;

    private GroupService() {
    }

    public static GroupService getInstance() {
        if(null == instance) {
            synchronized (GroupService.class) {
                if(null == instance) {
                    instance = new GroupService();
                }
            }
        }

        return instance;
    }

    @Override
    public int getServiceId() {
        return 23;
    }

    /**
     * GroupServiceShare holds the shared executor, the my-groups flag and the deleted group ids
     * used below.
     */
    public GroupServiceShare getShare() {
        return GroupServiceShare.getInstance();
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return getShare();
    }

    @Override
    public void reqGetMyGroups(final INotifyCallBack callBack) {
        // The flag is set before the task is queued, so calls made while it stays true are dropped
        // and their callbacks are never invoked.
        if(!getShare().isGettingMyGroups()) {
            getShare().setGettingMyGroups(true);
            getShare().execute(new Runnable() {
                @Override
                public void run() {
                    commonSend(CID_GET_MY_GROUPS, "", callBack);
                }
            });
        }
    }

    @Override
    public int queryMemberCount(String groupId) {
        // Read from the database only, with no server request.
        return  CallTables.getGroupMemberStore().getMemberCount(groupId);
    }

    @Override
    public boolean hasGroupMember(String groupId) {
        return CallTables.getGroupMemberStore().hasGroupMember(groupId);
    }

    @Override
    public void insertMember(UserEntity user, String groupId, long perNumber) {
        // Writes straight to the member store; perNumber is passed through unchanged.
        CallTables.getGroupMemberStore().insertUser(user, groupId, perNumber);
    }

    @Override
    public void reqGetGroupMembers(final String groupId, final INotifyCallBack callBack) {
		loadGroupMembers(groupId,callBack);
    }
    
    /**
     * Uses the member cache only if it has rows for the group and RequestStateManager reports no
     * request for it. Otherwise the cached rows are deleted and the members are fetched again. A
     * null callback is allowed on the -2 path, where it is skipped.
     */
    public void loadGroupMembers(final String groupId, final INotifyCallBack callBack) {

        if (TextUtils.isEmpty(groupId)) {
            if (null != callBack) {
                callbackUICustom(FUNC_GET_GROUP_MEMBERS, -2, callBack);
            }
            YLog.e("groupId is empty");
            return;
        }

        getShare().execute(new Runnable() {
            @Override
            public void run() {
            	
            	// Checked inside the executor task, so the decision uses the state at run time,
            	// not at call time.
            	boolean request = RequestStateManager.getInstance().isRequest(FUNC_GET_GROUP_MEMBERS,groupId);
            	
            	boolean cache   = CallTables.getGroupMemberStore().hasGroupMember(groupId);
            	if(!request && cache)
            	{
            		ArrayList<GroupUserEntity> members = new ArrayList<GroupUserEntity>();
                    CallTables.getGroupMemberStore().queryMembers(members, groupId);
                    callbackUICustom(FUNC_GET_GROUP_MEMBERS, 0, callBack, members);
            	}else
            	{
            		// Clearing before the send leaves no old rows for hasGroupMember to find while
            		// the fetch is outstanding.
            		CallTables.getGroupMemberStore().deleteGroup(groupId);
                    // groupId is both parsed as the numeric target and passed as the context
                    // object; a non-numeric id throws NumberFormatException inside the task.
                    commonSend(CID_GET_GROUP_MEMBERS, 0, Integer.parseInt(groupId), null, groupId, callBack);
            	}
            }
        });
    }

    @Override
    public void refreshGetGroupMembers(final String groupId, final INotifyCallBack callBack) {
        if (TextUtils.isEmpty(groupId)) {
            if (null != callBack) {
                callbackUICustom(FUNC_GET_GROUP_MEMBERS, -2, callBack);
            }
            YLog.e("groupId is empty");
            return;
        }

        // Unlike loadGroupMembers, this always clears the cache and refetches, ignoring request
        // state and cached rows.
        getShare().execute(new Runnable() {
            @Override
            public void run() {
                CallTables.getGroupMemberStore().deleteGroup(groupId);
                commonSend(CID_GET_GROUP_MEMBERS, 0, Integer.parseInt(groupId), null, groupId, callBack);
            }
        });
    }

    @Override
    public <T extends UserEntity> void updateUserName(List<T> users, INotifyCallBack back) {
        // Names found in the local nick table are written into the passed users in place; ids
        // without one are batched into a single reqUserBasicInfoBatch call, which runs even when
        // the list is empty or users is null. Example: for users 1 and 2, where only 1 has a
        // stored nick, user 1 is renamed and [2] is requested.
        List<Integer> updateList = new ArrayList<>();
        if (null != users && !users.isEmpty()) {
            for (int index = 0; index < users.size(); index++) {
                T user = users.get(index);
                String name = UserCacheManager.getInstance().getUserNickDB(user.getUserId());
                if (!TextUtils.isEmpty(name)) {
                    user.setUserName(name);
                } else {
                    updateList.add(user.getUserId());
                }
            }
        }
        UserCacheManager.getInstance().reqUserBasicInfoBatch(updateList, back);
    }

    @Override
    public void delGroupById(String groupId) {
        CallTables.getGroupStore().deleteGroup(groupId);
    }

    @Override
    public List<GroupEntity> queryAllGroupFromDb() {
        List<GroupEntity> groups = new ArrayList<>();
        CallTables.getGroupStore().queryAllGroups(groups);
        return groups;
    }

    @Override
    public void queryGroupsByNameCondition(List<GroupEntity> list, String condition) {
        CallTables.getGroupStore().queryGroupsByName(list, condition);
    }

    @Override
    public void queryGroupsByMemberCondition(List<GroupEntity> list, String condition) {
        CallTables.getGroupStore().queryGroupsByMember(list, condition);
    }

    @Override
    public void queryGroupsWithChat(List<ChatBox> boxes) {
        // While a my-groups request is flagged, boxes is left untouched and a fetch is triggered
        // instead; that call is itself skipped if one is already in progress.
        if (RequestStateManager.getInstance().isRequest(FUNC_GET_MY_GROUPS, "")) {
            YueyunClient.getGroupService().reqGetMyGroups(null); //异步获取
        } else {
            // Boxes are filled from the database first, then each one gets its unread count from
            // MessageManager, with one query per box.
            CallTables.getGroupStore().fillChatBoxes(boxes);
            // 获取聊天框未读数量
            for (ChatBox chatBox : boxes) {
                int unreadCount = MessageManager.getInstance().queryUnreadMessageCountByChatId(chatBox.getChatId(), chatBox.getChatType());
                chatBox.setUnreadCount(unreadCount);
            }
        }
    }

    @Override
    public void queryAllMembers(List<GroupUserEntity> users, String groupId) {
        CallTables.getGroupMemberStore().queryMembers(users, groupId);
    }

    @Override
    public void queryUserIdsInGroup(List<Integer> userIds, String groupId) {
        CallTables.getGroupMemberStore().fillUserIds(userIds, groupId);
    }

    @Override
    public void reqCreateGroup(final int selfId, final String selfName, final String groupName, final List<Integer> members, final int groupType, final INotifyCallBack callBack) {
        getShare().execute(new Runnable() {
            @Override
            public void run() {
                // The creator becomes the sponsor, and the same entity serves as both the JSON
                // source and the commonSend context.
                GroupEntity groupEntity = new GroupEntity();
                groupEntity.setSponsorId(selfId);
                groupEntity.setGroupName(groupName);
                groupEntity.setMembers(members);
                groupEntity.setType(groupType);
                sendCreateGroup(groupEntity, callBack);
            }
        });
    }

    private void sendCreateGroup(GroupEntity group, INotifyCallBack callBack) {
        String json = GroupJsonBuilder.buildGroupJson(group);
        commonSend(CID_CREATE_GROUP, json, group, callBack);
    }

    @Override
    public void reqDisbandGroup(final String groupId, final INotifyCallBack callBack) {
        if (TextUtils.isEmpty(groupId)) {
            if (null != callBack) {
                callbackUICustom(FUNC_DISBAND_GROUP, -2, callBack);
            }
            YLog.e("groupId is empty");
            return;
        }
        getShare().execute(new Runnable() {
            @Override
            public void run() {
                // Sends the caller's own id and the numeric group id with no body; the string id
                // is the context.
                commonSend(CID_DISBAND_GROUP, YueyunClient.getSelfId(), Integer.parseInt(groupId), null, groupId, callBack);
            }
        });
    }

    @Override
    public void reqInviteMembers(final int selfId, final String groupId, final String groupName, final List<Integer> members, final INotifyCallBack callBack) {
        getShare().execute(new Runnable() {
            @Override
            public void run() {
                // groupId must be a numeric string, since both buildInviteJson and parseInt
                // convert it; the pair keeps the group id and the invited ids as context.
                String json = GroupJsonBuilder.buildInviteJson(groupId, groupName, members);
                Pair<String, List<Integer>> pair = new Pair<>(groupId, members);
                commonSend(CID_INVITE_MEMBERS, selfId, Integer.parseInt(groupId), json, pair, callBack);
            }
        });
    }

    @Override
    public void reqExitGroup(final String groupId, final INotifyCallBack callBack) {
        if (TextUtils.isEmpty(groupId)) {
            if (null != callBack) {
                callbackUICustom(FUNC_EXIT_GROUP, -2, callBack);
            }
            YLog.e("groupId is empty");
            return;
        }
        getShare().execute(new Runnable() {
            @Override
            public void run() {
                commonSend(CID_EXIT_GROUP, YueyunClient.getSelfId(), Integer.parseInt(groupId), null, groupId, callBack);
            }
        });
    }

    @Override
    public void reqGetGroupInfo(final String groupId, final INotifyCallBack callBack) {
        if (TextUtils.isEmpty(groupId)) {
            if (null != callBack) {
                callbackUICustom(FUNC_GET_GROUP_INFO, -2, callBack);
            }
            return;
        }
        getShare().execute(new Runnable() {
            @Override
            public void run() {
                commonSend(CID_GET_GROUP_INFO, 0, Integer.parseInt(groupId), null, groupId, callBack);
            }
        });
    }

    @Override
    public String getMemberUserName(String groupId, int userId) {
        return CallTables.getGroupMemberStore().getMemberUserName(groupId, userId);
    }

    @Override
    public boolean isGroupOwner(String groupId, int userId) {
        return CallTables.getGroupStore().isGroupOwner(groupId, userId);
    }

    @Override
    public void reqKickGroupMember(final String groupId, final int userId, final INotifyCallBack callBack) {
        // A zero user id is rejected along with an empty group id.
        if (TextUtils.isEmpty(groupId) || userId == 0) {
            if (null != callBack) {
                callbackUICustom(FUNC_KICK_MEMBER, -2, callBack);
            }
            return;
        }
        getShare().execute(new Runnable() {
            @Override
            public void run() {
                // The kicked user's id goes in the body under t via buildTypeJson, and the pair of
                // group id and user id is the context.
                String json = GroupJsonBuilder.buildTypeJson(userId);
                Pair<String, Integer> pair = new Pair<String, Integer>(groupId, userId);
                commonSend(CID_KICK_MEMBER, YueyunClient.getSelfId(), Integer.parseInt(groupId), json, pair, callBack);
            }
        });
    }

    @Override
    public void reqModifyGroupInfo(final int groupId, final String groupName, final INotifyCallBack callBack) {
        // Here the group id is an int, so 0, not an empty string, marks it invalid.
        if (0 == groupId || TextUtils.isEmpty(groupName)) {
            if (null != callBack) {
                callbackUICustom(FUNC_MODIFY_GROUP_INFO, -2, callBack);
            }
            return;
        }
        getShare().execute(new Runnable() {
            @Override
            public void run() {
                String json = GroupJsonBuilder.buildNameJson(groupName);
                // The entity carries the new name as context alongside the JSON body.
                GroupEntity entity = new GroupEntity();
                entity.setGroupId(String.valueOf(groupId));
                entity.setGroupName(groupName);
                commonSend(CID_MODIFY_GROUP_INFO, YueyunClient.getSelfId(), groupId, json, entity, callBack);
            }
        });
    }

    @Override
    public int queryGroupSponsorId(String groupId) {
        GroupEntity entity = GroupMemoryCache.getGroup(groupId);
        // A cached entity with a sponsor id of 0 or below counts as unknown, so the database is
        // asked instead.
        if (null != entity && entity.getSponsorId() > 0) {
            return entity.getSponsorId();
        } else {
            return CallTables.getGroupStore().queryGroupSponsorId(groupId);
        }
    }

    @Override
    public GroupEntity queryGroup(String groupId) {
        GroupEntity entity = GroupMemoryCache.getGroup(groupId);
        // Any cached entity is returned as it is, even with unset fields; the database is read
        // only on a cache miss.
        if (null != entity) {
            return entity;
        } else {
            return CallTables.getGroupStore().queryGroup(groupId);
        }
    }

    @Override
    public boolean isGroupDel(String groudId) {
        // True only if the id is in the share's collection of deleted group ids; the database is
        // not consulted.
        return getShare().getDeletedGroupIds().contains(groudId);
    }

    @Override
    public int queryGroupTpye(String groupId) {
        // Same lookup order as queryGroup: the memory cache type when an entry exists, the
        // database otherwise.
        GroupEntity groupEntity = GroupMemoryCache.getGroup(groupId);
        if(null != groupEntity) {
            return groupEntity.getType();
        } else {
            return CallTables.getGroupStore().queryGroupType(groupId);
        }
    }

}
