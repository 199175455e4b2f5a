/*
 * Hosts the group chat settings screen. The static launchers pack the group's id, name, known
 * owner and the group chat type into the intent extras that the fragment reads. onCreate adds one
 * GroupChatSettingFragment to the shared chat host layout.
 */
package com.dravivan.im.chat.groupchat.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.im.chat.common.BaseChatSettingFragment;

/**
 * A group chat's settings (GroupChatSettingFragment): members, name, pin, no disturbing,
 * background, clear history, disband or leave.
 */
public class GroupChatSettingActivity extends BaseActivity {

    public static void actionLuanch(Context context, String groupId, String groupName) {
        // Passing 0 as createId leaves it to the fragment to look up the group's owner.
        actionLuanch(context, groupId, groupName, 0);
    }

    /** createId: the group's owner when the opener knows it (0: looked up). */
    public static void actionLuanch(Context context, String groupId, String groupName, int createId) {
        Intent intent = new Intent(context, GroupChatSettingActivity.class)
                .putExtra(BaseChatSettingFragment.EXTRA_ID, groupId)
                .putExtra(BaseChatSettingFragment.EXTRA_NAME, groupName)
                .putExtra(BaseChatSettingFragment.EXTRA_GROUP_CREATE_ID, createId)
                .putExtra(BaseChatSettingFragment.CHAT_TYPE, BaseChatSettingFragment.CHAT_TYPE_GROUP);
        // When the context is not an Activity, such as an application or service context, it has
        // no task to start into, so FLAG_ACTIVITY_NEW_TASK is required.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_host_im16);
        // After a recreation, the fragment manager restores the fragment it already holds, so
        // adding another here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.im_fragment_container, new GroupChatSettingFragment())
                    .commit();
        }
    }
}
