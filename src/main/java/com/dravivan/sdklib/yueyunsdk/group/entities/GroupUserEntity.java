/*
 * Extends the user entity with a per-group display name and an int group number, and treats two
 * instances as equal when both group number and user id match.
 */
package com.dravivan.sdklib.yueyunsdk.group.entities;

import android.text.TextUtils;

import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;

/**
 * 功能描述:群用户实体类
 */
public class GroupUserEntity extends UserEntity {

    private String groupUserName; // 群中使用的名称
    private int groupId; //群编号


    public int getGroupId() {
        return groupId;
    }

    public String getGroupUserName() {
        return groupUserName;
    }


    /**
     * Falls back to the inherited userName when the group name is null or empty.
     */
    public String getGroupUserNames(){
        return TextUtils.isEmpty(groupUserName) ? userName : groupUserName;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupUserName(String groupUserName) {
        this.groupUserName = groupUserName;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike; groupId 2 and userId 5
        // give 31*2+5 = 67.
        return 31 * (groupId) + userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupUserEntity groupUserEntity = (GroupUserEntity) o;

        if (groupId != groupUserEntity.groupId) return false;
        return userId == groupUserEntity.userId;

    }
}
