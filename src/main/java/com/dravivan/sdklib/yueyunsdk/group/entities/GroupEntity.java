/*
 * Holds one group's data as plain fields with getters and setters, and toString prints every
 * field. The kind of group is an int compared against the two constants, and a new instance starts
 * as an ordinary group. Both lists start empty, so their getters return a non-null list until a
 * setter is given null. Setters keep the passed list itself and getters hand back that same
 * object, so changes a caller makes to a returned list show up in this entity.
 */
package com.dravivan.sdklib.yueyunsdk.group.entities;

import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:群实体类
 */
public class GroupEntity {

    /**
     * Default for type; setType stores any int, and these two constants are just the values the
     * class names.
     */
    public static final int TYPE_NORMAL_GROUP = 0; //普通群
    public static final int TYPE_MEETING = 100; // 会议

    private String groupId; // 群编号
    private String groupName; // 群名

    /**
     * An int user id, while groupId is a String; GroupUserEntity keeps its group number as an int
     * instead.
     */
    private int sponsorId; // 群创建者
    private int type = TYPE_NORMAL_GROUP; // 0：普通群组；100：会议

    /**
     * Stored as whole user objects, unlike members below, which keeps only integer user ids.
     */
    private List<UserEntity> conditionMembers = new ArrayList<>(); // 会议预定群成员
    private boolean showPinLeble; // 会议预定群成员角标
    private List<Integer> members = new ArrayList<>(); // 成员userid

    private String groupDesc;

    public List<UserEntity> getConditionMembers() {
        return conditionMembers;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<Integer> getMembers() {
        return members;
    }

    public int getSponsorId() {
        return sponsorId;
    }

    public int getType() {
        return type;
    }

    public boolean isShowPinLeble() {
        return showPinLeble;
    }

    public void setConditionMembers(List<UserEntity> conditionMembers) {
        this.conditionMembers = conditionMembers;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setMembers(List<Integer> members) {
        this.members = members;
    }

    public void setShowPinLeble(boolean showPinLeble) {
        this.showPinLeble = showPinLeble;
    }

    public void setSponsorId(int sponsorId) {
        this.sponsorId = sponsorId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "GroupEntity{" +
                "groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", sponsorId=" + sponsorId +
                ", type=" + type +
                ", conditionMembers=" + conditionMembers +
                ", showPinLeble=" + showPinLeble +
                ", members=" + members +
                ", groupDesc='" + groupDesc + '\'' +
                '}';
    }
}
