package com.dravivan.sdklib.yueyunsdk.im.entities;

/**
 * One conversation of the chat list: a chat id and type (ChatCacheItem; 1 a user, 2 a group,
 * 100 a meeting group) with its count of unread messages.
 */
public class ChatBox extends ChatCacheItem {

    private int unreadCount;
    private ImMessage lastMessage;
    private long topTime;
    private boolean noBother;

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /** The chat's newest stored message; null when none is stored (a group just joined). */
    public ImMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ImMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    /** When the chat was pinned to the top of the list (ms); 0 when it is not. */
    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    /** Whether new messages of the chat make no sound. */
    public boolean isNoBother() {
        return noBother;
    }

    public void setNoBother(boolean noBother) {
        this.noBother = noBother;
    }

    @Override
    public String toString() {
        return "ChatBox{chatId=" + getChatId() + ", chatType=" + getChatType() + ", displayName='"
                + displayName + "', unreadCount=" + unreadCount + '}';
    }
}
