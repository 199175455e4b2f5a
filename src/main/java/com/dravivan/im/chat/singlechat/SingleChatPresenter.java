/*
 * Adapts BaseChatPresenter to one-to-one chats.
 */
package com.dravivan.im.chat.singlechat;

import android.media.AudioManager;

import com.dravivan.commonlibs.audio.IMPlayerWrapper;
import com.dravivan.im.chat.common.BaseChatPresenter;
import com.dravivan.im.chat.common.IBaseChatView;

/**
 * A one-to-one chat's presenter: the chat's messages, as BaseChatPresenter keeps them.
 */
public class SingleChatPresenter extends BaseChatPresenter {
    public SingleChatPresenter(IBaseChatView view, int chatId, int selfId, IMPlayerWrapper playWrapper,
                               AudioManager audioManager) {
        // The second argument is passed as null, and the chat type is fixed to 1, matching the
        // type SingleChatActivity sets.
        super(view, null, chatId, 1, selfId, playWrapper, audioManager);
    }
}
