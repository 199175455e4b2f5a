package com.dravivan.im.chat.groupchat;

import android.text.TextUtils;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's stored members as users with the names to show (the stored nick, else the group nick,
 * else the id).
 */
public final class GroupMembers {
    private GroupMembers() {
    }

    /** The stored members, without me when withoutSelf. */
    public static List<UserEntity> stored(String groupId, boolean withoutSelf) {
        List<GroupUserEntity> members = new ArrayList<>();
        YueyunClient.getGroupService().queryAllMembers(members, groupId);
        List<UserEntity> out = new ArrayList<>();
        int self = YueyunClient.getSelfId();
        for (GroupUserEntity m : members) {
            if (withoutSelf && m.getUserId() == self) {
                continue;
            }
            UserEntity u = new UserEntity();
            u.setUserId(m.getUserId());
            String name = YueyunClient.getFriendService().getUserNickDB(m.getUserId());
            if (TextUtils.isEmpty(name)) {
                name = m.getGroupUserName();
            }
            if (TextUtils.isEmpty(name)) {
                name = m.getUserName();
            }
            u.setUserName(TextUtils.isEmpty(name) ? String.valueOf(m.getUserId()) : name);
            out.add(u);
        }
        return out;
    }
}
