package com.dravivan.im.chat.groupchat;

import com.dravivan.im.chat.common.IBaseChatView;

/**
 * What GroupChatPresenter asks of GroupChatActivity.
 */
public interface IGroupChatView extends IBaseChatView {
    /** The stored group's name with the member count. */
    void updateChatTitle(int groupNum);

    /** The stored group's name. */
    void updateChatTitle();

    void updateChatTitle(String groupName, int groupNum);

    void hideProgress();

    void closeActivity();

    /** The group's meeting has ended: no more input. */
    void setMeetingClosed();

    /** 0 no meeting, 1 one is on, 2 I joined it. */
    void updateMeetingStatus(int bitStatus);

    void updateMeetingCreator(boolean bitStatus);
}
