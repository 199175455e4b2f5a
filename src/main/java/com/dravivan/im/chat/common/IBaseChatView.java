package com.dravivan.im.chat.common;

import android.app.Activity;

import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;

/**
 * What a chat presenter asks of its screen.
 */
public interface IBaseChatView {
    /** The list changed; scrollToEnd shows the newest message. */
    void refreshMessages(boolean scrollToEnd);

    /** Shows the message at position of the list at the top. */
    void scrollToMessage(int position);

    /** The message the next text answers (null: none). */
    void showReplyMessage(ImMessage beReplied);

    /** An error code of the SDK as a toast. */
    void showErrorCode(int errorCode);

    Activity getHostActivity();
}
