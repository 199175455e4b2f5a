package com.dravivan.im.chat.common;

import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;

/**
 * A tap on a cell of a chat settings member grid: a member (action ""), or the add cell
 * (user null, action BaseChatSettingFragment.ADD_USER) or the remove cell (DEL_USER).
 */
public interface MemberClickInterface {
    void onMemberClick(UserEntity user, String action);
}
