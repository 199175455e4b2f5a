/*
 * Describes one change to a group: which group, which kind of change as one of the six status
 * codes, the user ids involved, and a timestamp. Ids are appended one at a time through addUserId
 * onto a list that starts empty.
 */
package com.dravivan.sdklib.yueyunsdk.group.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:群变更信息实体类
 */
public class GroupInfoChange {

    public static final int STATUS_GROUP_CREATE = 1; // 群创建通知
    public static final int STATUS_MEMBER_EXIT = 2; // 成员主动退出
    public static final int STATUS_MEMBER_ENTER = 3; // 成员主动进入
    public static final int STATUS_MEMBER_KICK = 4; // 成员被踢出群
    public static final int STATUS_GROUP_DISBAND = 5; //群解散
    public static final int STATUS_GROUP_INFO_CHANGE = 6; //群资料变更

    private String groupId;
    private int status;
    private List<Integer> users = new ArrayList<>();
    private long timestamp;

    public void addUserId(int userId) {
        this.users.add(userId);
    }

    public String getGroupId() {
        return groupId;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the first id added; on an empty list this throws IndexOutOfBoundsException, so call
     * it only after at least one addUserId.
     */
    public int getUserId() {
        return users.get(0);
    }

    public List<Integer> getUserIds() {
        return users;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "GroupInfoChange{" +
                ", status=" + status +
                ", users=" + users +
                ", groupId='" + groupId + '\'' +
                '}';
    }
}
