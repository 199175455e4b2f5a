package com.dravivan.sdklib.group.process;

import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.sdklib.cache.memory.GroupMemoryCache;
import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.sdklib.group.cache.GroupMemberStore;
import com.dravivan.sdklib.group.cache.GroupStore;
import com.dravivan.sdklib.group.member.CallTables;
import com.dravivan.sdklib.group.parse.GroupJsonParser;
import com.dravivan.sdklib.impl.common.RequestStateManager;
import com.dravivan.sdklib.impl.user.service.UserCacheManager;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.AuthService;
import com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine;
import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.common.service.RspHandle;
import com.dravivan.sdklib.yueyunsdk.group.constant.GroupDefine;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupInfoChange;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupUserEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.tencent.wcdb.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The group module's reply side (mid 23): turns each reply into what its request's callback gets,
 * keeps the stored groups and members (CallTables' stores, GroupMemoryCache) up to date, and
 * tells the listeners of GroupDefine's notices. GroupNotifyProcess calls it on the link's thread,
 * one message at a time; each handler takes its request's stored param before anything else.
 * <p>
 * RequestStateManager marks, per group, a member list that must be fetched again
 * (FUNC_GET_GROUP_MEMBERS, group id): GroupService then asks the server instead of reading the
 * stored rows. FUNC_GET_MY_GROUPS with key "" marks a list of my groups not yet synced since the
 * login. Both marks are cleared by a successful reply.
 */
public class GroupServiceProcess extends BaseServiceProcess implements GroupDefine {

    private static volatile GroupServiceProcess instance;

    private GroupServiceProcess() {
        // A logout forgets the run's state; a login's module sync (syncModuleData) starts anew.
        AuthService auth = AuthService.getInstance();
        auth.registNotifier(UIData.createDefaultFuncId(AuthService.MID_LOGIN, 2), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                forgetUserState();
            }
        });
    }

    public static GroupServiceProcess getInstance() {
        if (instance == null) {
            synchronized (GroupServiceProcess.class) {
                if (instance == null) {
                    instance = new GroupServiceProcess();
                }
            }
        }
        return instance;
    }

    @Override
    public int getServiceId() {
        return MID_GROUP;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return GroupServiceShare.getInstance();
    }

    private static GroupServiceShare share() {
        return GroupServiceShare.getInstance();
    }

    private static GroupStore groups() {
        return CallTables.getGroupStore();
    }

    private static GroupMemberStore members() {
        return CallTables.getGroupMemberStore();
    }

    // ------------------------------------------------------------------ status

    /** Other link states: a group fetch sent on it will not be answered. */
    @Override
    public void onStatusChanged() {
        share().setGettingMyGroups(false);
    }

    /** The link changed (256, 257, 1025): replies asked for on the old one will not come, so a group fetch is no longer under way. */
    @Override
    public void onConnectStatusChanged(int status) {
        share().setGettingMyGroups(false);
        super.onConnectStatusChanged(status);
    }

    /** After each login: forgets the last user's state and fetches my groups. */
    @Override
    protected void syncModuleData() {
        forgetUserState();
        RequestStateManager.getInstance().setRequest(FUNC_GET_MY_GROUPS, "", true);
        GroupService.getInstance().reqGetMyGroups(null);
    }

    private void forgetUserState() {
        GroupMemoryCache.clear();
        share().clearUserState();
        UserCacheManager.getInstance().clear();
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject json(RspParam rspParam) {
        String text = rspParam.getParam();
        if (TextUtils.isEmpty(text)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            YLog.e("group: bad json " + text);
            return new JSONObject();
        }
    }

    /** The group id a push is about: its "g", else its srcId (fiid); null when neither is set. */
    private static String pushGroupId(RspParam rspParam, JSONObject body) {
        int id = body.optInt("g", rspParam.getFiid());
        return id == 0 ? null : String.valueOf(id);
    }

    /** A push on a cid that only answers requests: acked and dropped. */
    private boolean dropUnexpectedPush(RspParam rspParam) {
        if (isRsp(rspParam)) {
            return false;
        }
        YLog.e("group: unexpected push on cid " + rspParam.getCid());
        ack(rspParam);
        return true;
    }

    private static void markMembersStale(String groupId) {
        RequestStateManager.getInstance().setRequest(FUNC_GET_GROUP_MEMBERS, groupId, true);
    }

    private static void removeMemberRows(String groupId, List<Integer> userIds) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if (db == null || userIds == null) {
            return;
        }
        for (Integer userId : userIds) {
            try {
                db.execSQL("delete from GroupMemberTable where GROUP_ID = ? and USER_ID = ?",
                        new Object[]{groupId, userId});
            } catch (RuntimeException e) {
                YLog.e(e);
            }
        }
    }

    /**
     * Forgets a group I am no longer in (left, removed, disbanded): its row, its members and its
     * cached entity; it is then among the run's deleted groups. Returns whether it was stored.
     */
    private static boolean removeGroupLocally(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        boolean known = groups().queryGroup(groupId) != null;
        groups().deleteGroup(groupId);
        members().deleteGroup(groupId);
        GroupMemoryCache.removeGroup(groupId);
        share().getDeletedGroupIds().add(groupId);
        RequestStateManager.getInstance().setRequest(FUNC_GET_GROUP_MEMBERS, groupId, false);
        return known;
    }

    /** Removes the group and tells the listeners that I am out of it. */
    private void groupGone(String groupId) {
        removeGroupLocally(groupId);
        notifyUI(NOTIFY_GROUP_REMOVED, groupId);
        notifyUI(NOTIFY_GROUP_LIST_CHANGE);
    }

    /** A group object of a reply: {"d":id,"n":name,"i":owner,"p":type}; null without an id. */
    private static GroupEntity group(JSONObject o) {
        if (o == null || o.optInt("d") == 0) {
            return null;
        }
        GroupEntity g = GroupJsonParser.parseGroup(o.toString());
        if (g != null) {
            g.setType(o.optInt("p", GroupEntity.TYPE_NORMAL_GROUP));
        }
        return g;
    }

    /**
     * The type to store for a group the server describes as serverType. The server knows no types
     * (a create does not send one, see GroupJsonBuilder.buildGroupJson), so a type set on this
     * device (a meeting) is kept while the server says normal.
     */
    private static int typeToKeep(String groupId, int serverType) {
        if (serverType != GroupEntity.TYPE_NORMAL_GROUP) {
            return serverType;
        }
        GroupEntity stored = groups().queryGroup(groupId);
        return stored == null ? serverType : stored.getType();
    }

    private static boolean isGone(int errcode) {
        // 11: no such group; 12: I am not (any more) a member
        return errcode == 11 || errcode == 12;
    }

    // ------------------------------------------------------------------ replies

    /** cid 1: {"d","n","i"}; the callback gets the GroupEntity with its new id. */
    public void handleCreateGroup(final RspParam rspParam) {
        if (dropUnexpectedPush(rspParam)) {
            return;
        }
        final GroupEntity request = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                GroupEntity g = group(json(rspParam));
                if (g == null) {
                    return null;
                }
                Set<Integer> ids = new LinkedHashSet<>();
                if (g.getSponsorId() != 0) {
                    ids.add(g.getSponsorId());
                }
                if (request != null) {
                    if (TextUtils.isEmpty(g.getGroupName())) {
                        g.setGroupName(request.getGroupName());
                    }
                    // the type is not sent (GroupJsonBuilder.buildGroupJson): it is kept here only
                    g.setType(request.getType());
                    if (request.getMembers() != null) {
                        ids.addAll(request.getMembers());
                    }
                }
                g.setMembers(new ArrayList<>(ids));
                groups().saveGroupInfo(g.getGroupId(), g.getGroupName(), g.getType(), g.getSponsorId());
                members().saveUserIds(new ArrayList<>(ids), g.getGroupId(), System.currentTimeMillis());
                markMembersStale(g.getGroupId()); // names come with the member list
                share().getDeletedGroupIds().remove(g.getGroupId());
                notifyUI(NOTIFY_GROUP_LIST_CHANGE);
                return g;
            }
        });
    }

    /** cid 2: no data; the callback gets the request's Pair(group id, invited ids). */
    public void handleInviteMembers(final RspParam rspParam) {
        if (dropUnexpectedPush(rspParam)) {
            return;
        }
        final Pair<String, List<Integer>> request = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                if (request != null && request.first != null && request.second != null) {
                    members().saveUserIds(request.second, request.first, System.currentTimeMillis());
                    markMembersStale(request.first);
                }
                return request;
            }
        });
    }

    /** cid 3 push {"g","n"}: I was removed from the group (GroupNotifyProcess acks it). */
    public void handleKickedOff(RspParam rspParam) {
        if (isRsp(rspParam)) {
            commonHandle(rspParam);
            return;
        }
        String groupId = pushGroupId(rspParam, json(rspParam));
        if (groupId != null) {
            groupGone(groupId);
        }
    }

    /** cid 4: no data; the callback gets the group id. */
    public void handleExitGroup(final RspParam rspParam) {
        handleLeave(rspParam);
    }

    /** cid 5: no data; the callback gets the group id. */
    public void handleDisbandGroup(final RspParam rspParam) {
        handleLeave(rspParam);
    }

    private void handleLeave(final RspParam rspParam) {
        if (dropUnexpectedPush(rspParam)) {
            return;
        }
        final String groupId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                removeGroupLocally(groupId);
                notifyUI(NOTIFY_GROUP_LIST_CHANGE);
                return groupId;
            }

            @Override
            public Object onFailure() {
                if (rspParam.getErrcode() == SdkDefine.ERR_NO_SUCH && removeGroupLocally(groupId)) {
                    notifyUI(NOTIFY_GROUP_LIST_CHANGE);
                }
                return groupId;
            }
        });
    }

    /** cid 6 push, read by GroupInfoChangeParser (GroupNotifyProcess acks it). */
    public void handleGroupInfoChange(GroupInfoChange change) {
        if (change == null || change.getGroupId() == null) {
            return;
        }
        String groupId = change.getGroupId();
        int self = YueyunClient.getSelfId();
        List<Integer> users = change.getUserIds();
        switch (change.getStatus()) {
            case GroupInfoChange.STATUS_GROUP_CREATE:
                // a new group with me in it: its members now, its name by asking
                share().getDeletedGroupIds().remove(groupId);
                members().deleteGroup(groupId);
                members().saveUserIds(users, groupId, change.getTimestamp());
                markMembersStale(groupId);
                GroupService.getInstance().reqGetGroupInfo(groupId, null);
                break;
            case GroupInfoChange.STATUS_MEMBER_ENTER:
                if (users.contains(self) && groups().queryGroup(groupId) == null) {
                    share().getDeletedGroupIds().remove(groupId);
                    GroupService.getInstance().reqGetGroupInfo(groupId, null);
                }
                members().saveUserIds(users, groupId, change.getTimestamp());
                markMembersStale(groupId);
                notifyUI(NOTIFY_GROUP_MEMBER_CHANGE, change);
                break;
            case GroupInfoChange.STATUS_MEMBER_EXIT:
            case GroupInfoChange.STATUS_MEMBER_KICK:
                if (users.contains(self)) {
                    groupGone(groupId);
                } else {
                    removeMemberRows(groupId, users);
                    notifyUI(NOTIFY_GROUP_MEMBER_CHANGE, change);
                }
                break;
            case GroupInfoChange.STATUS_GROUP_DISBAND:
                groupGone(groupId);
                break;
            case GroupInfoChange.STATUS_GROUP_INFO_CHANGE:
                GroupService.getInstance().reqGetGroupInfo(groupId, null);
                break;
            default:
                YLog.e("group: unknown change " + change);
                break;
        }
    }

    /**
     * cid 7 push {"g","i","n","p","b","u":[{"a","b"}]}: the group's whole member list, which
     * replaces the stored one; listeners hear NOTIFY_GROUP_MEMBER_CHANGE with a GroupInfoChange of
     * status 0 naming every member. Acked here (GroupNotifyProcess does not).
     */
    public void handleGroupMembersChange(RspParam rspParam) {
        if (isRsp(rspParam)) {
            commonHandle(rspParam);
            return;
        }
        String groupId = pushGroupId(rspParam, json(rspParam));
        if (groupId != null) {
            List<GroupUserEntity> list = saveMemberList(groupId, rspParam.getParam());
            if (list != null) {
                GroupInfoChange change = new GroupInfoChange();
                change.setGroupId(groupId);
                change.setTimestamp(rspParam.getTimestamp());
                for (GroupUserEntity u : list) {
                    change.addUserId(u.getUserId());
                }
                notifyUI(NOTIFY_GROUP_MEMBER_CHANGE, change);
            }
        }
        ack(rspParam);
    }

    /** cid 8: no data; the callback gets the request's Pair(group id, removed user). */
    public void handleKickGroupMember(final RspParam rspParam) {
        if (dropUnexpectedPush(rspParam)) {
            return;
        }
        final Pair<String, Integer> request = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                if (request != null && request.first != null && request.second != null) {
                    List<Integer> gone = new ArrayList<>();
                    gone.add(request.second);
                    removeMemberRows(request.first, gone);
                }
                return request;
            }
        });
    }

    /** cid 9: {"g":[group]}, all my groups; the callback gets the List of GroupEntity. */
    public void handleGetMyGroups(final RspParam rspParam) {
        if (dropUnexpectedPush(rspParam)) {
            return;
        }
        share().setGettingMyGroups(false);
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                List<GroupEntity> list = new ArrayList<>();
                JSONArray a = json(rspParam).optJSONArray("g");
                if (a != null) {
                    for (int i = 0; i < a.length(); i++) {
                        GroupEntity g = group(a.optJSONObject(i));
                        if (g != null) {
                            list.add(g);
                        }
                    }
                }
                Set<String> now = new HashSet<>();
                for (GroupEntity g : list) {
                    now.add(g.getGroupId());
                }
                List<GroupEntity> stored = new ArrayList<>();
                groups().queryAllGroups(stored);
                for (GroupEntity old : stored) {
                    if (!now.contains(old.getGroupId())) {
                        removeGroupLocally(old.getGroupId());
                    }
                }
                for (GroupEntity g : list) {
                    g.setType(typeToKeep(g.getGroupId(), g.getType()));
                }
                groups().saveGroups(list);
                for (GroupEntity g : list) {
                    share().getDeletedGroupIds().remove(g.getGroupId());
                    // members may have changed while I was away: read them again when shown
                    markMembersStale(g.getGroupId());
                }
                RequestStateManager.getInstance().saveRequestTime(FUNC_GET_MY_GROUPS, System.currentTimeMillis(), "");
                notifyUI(NOTIFY_GROUP_LIST_CHANGE);
                return list;
            }
        });
        onModuleDataSynced();
    }

    /** cid 10: no data; the callback gets the GroupEntity with the new name. */
    public void handleModifyGroupInfo(final RspParam rspParam) {
        if (dropUnexpectedPush(rspParam)) {
            return;
        }
        final GroupEntity request = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                if (request == null) {
                    return null;
                }
                GroupEntity stored = groups().queryGroup(request.getGroupId());
                GroupEntity now = request;
                if (stored != null) {
                    groups().saveGroupInfo(stored.getGroupId(), request.getGroupName(), stored.getType(), stored.getSponsorId());
                    now = groups().queryGroup(request.getGroupId());
                }
                notifyUI(NOTIFY_GROUP_INFO_CHANGE, now);
                return request;
            }
        });
    }

    /** cid 11: {"d","n","i","p"}; the callback gets the GroupEntity (with its stored members). */
    public void handleGetGroupInfo(final RspParam rspParam) {
        if (dropUnexpectedPush(rspParam)) {
            return;
        }
        final String groupId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                GroupEntity g = group(json(rspParam));
                if (g == null) {
                    return null;
                }
                boolean known = groups().queryGroup(g.getGroupId()) != null;
                groups().saveGroupInfo(g.getGroupId(), g.getGroupName(), typeToKeep(g.getGroupId(), g.getType()), g.getSponsorId());
                share().getDeletedGroupIds().remove(g.getGroupId());
                GroupEntity now = groups().queryGroup(g.getGroupId());
                notifyUI(NOTIFY_GROUP_INFO_CHANGE, now);
                if (!known) {
                    notifyUI(NOTIFY_GROUP_LIST_CHANGE);
                }
                return now;
            }

            @Override
            public Object onFailure() {
                if (isGone(rspParam.getErrcode()) && groupId != null && removeGroupLocally(groupId)) {
                    notifyUI(NOTIFY_GROUP_REMOVED, groupId);
                    notifyUI(NOTIFY_GROUP_LIST_CHANGE);
                }
                return null;
            }
        });
    }

    /** cid 15: {"i","n","p","b","u":[{"a","b"}]}; the callback gets the List of GroupUserEntity. */
    public void handleGetGroupMembers(final RspParam rspParam) {
        if (dropUnexpectedPush(rspParam)) {
            return;
        }
        final String groupId = getParam(rspParam.getMsgId());
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                if (groupId == null) {
                    return null;
                }
                List<GroupUserEntity> list = saveMemberList(groupId, rspParam.getParam());
                return list == null ? new ArrayList<GroupUserEntity>() : list;
            }

            @Override
            public Object onFailure() {
                if (isGone(rspParam.getErrcode()) && groupId != null && removeGroupLocally(groupId)) {
                    notifyUI(NOTIFY_GROUP_REMOVED, groupId);
                    notifyUI(NOTIFY_GROUP_LIST_CHANGE);
                }
                return null;
            }
        });
    }

    /**
     * Stores a member list {"i":owner,"n":name,"p":type,"b":count,"u":[{"a":id,"b":nick}]} as the
     * group's: the group's info and all its member rows are replaced. Returns the members (each
     * with its group id and nick), or null when the list can't be read.
     */
    private static List<GroupUserEntity> saveMemberList(String groupId, String json) {
        GroupEntity g = new GroupEntity();
        List<GroupUserEntity> list = new ArrayList<>();
        Pair<Integer, Integer> state = GroupJsonParser.parseGroupMembers(json, g, list);
        if (state == null) {
            return null;
        }
        int id = 0;
        try {
            id = Integer.parseInt(groupId);
        } catch (NumberFormatException ignored) {
        }
        for (GroupUserEntity u : list) {
            u.setGroupId(id);
            u.setGroupUserName(u.getUserName());
            UserCacheManager.getInstance().rememberNick(u.getUserId(), u.getUserName());
        }
        groups().saveGroupInfo(groupId, g.getGroupName(), typeToKeep(groupId, state.first), g.getSponsorId());
        members().deleteGroup(groupId);
        members().saveGroupMembers(list, groupId);
        share().getDeletedGroupIds().remove(groupId);
        RequestStateManager.getInstance().saveRequestTime(FUNC_GET_GROUP_MEMBERS, System.currentTimeMillis(), groupId);
        return list;
    }
}
