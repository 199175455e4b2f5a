package com.dravivan.sdklib.yueyunsdk.friend.entities;

/**
 * Someone asking to become my friend (push cid 6 of mid 19, and the invites of a friend-list sync),
 * waiting for my answer with FriendService.reqAnswerFriendInvite.
 */
public class FriendInvite {
    private int userId;
    private String userName;
    private String msg;
    private long time;

    /** The user who asks. */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /** The asking user's name, or the id when the user has no name. */
    public String getUserName() {
        return userName == null || userName.isEmpty() ? String.valueOf(userId) : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** What the asking user wrote with the request (may be empty). */
    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** When it was asked, ms since the epoch. */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof FriendInvite && ((FriendInvite) o).userId == userId);
    }

    @Override
    public int hashCode() {
        return userId;
    }
}
