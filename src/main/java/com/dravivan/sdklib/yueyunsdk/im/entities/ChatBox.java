package com.dravivan.sdklib.yueyunsdk.im.entities;

/**
 * One conversation of the chat list: a chat id and type (ChatCacheItem; 1 a user, 2 a group,
 * 100 a meeting group) with its count of unread messages.
 */
public class ChatBox extends ChatCacheItem {

    private int unreadCount;

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public String toString() {
        return "ChatBox{chatId=" + getChatId() + ", chatType=" + getChatType() + ", displayName='"
                + displayName + "', unreadCount=" + unreadCount + '}';
    }
}
