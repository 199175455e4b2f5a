package com.dravivan.im.chat.groupchat.atsomebody;

/**
 * Told when the user typed a lone "@" in a group chat's input: the member picker should open.
 */
public interface AtListener {
    void atAction();
}
