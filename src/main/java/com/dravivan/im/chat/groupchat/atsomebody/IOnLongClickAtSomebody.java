package com.dravivan.im.chat.groupchat.atsomebody;

/**
 * Told when a group member's head is long-pressed in the chat: sendId and sender (the nick shown,
 * possibly empty) of the member to mention.
 */
public interface IOnLongClickAtSomebody {
    void onLongClickAtSomebody(int sendId, String sender);
}
