/*
 * Opens a screen with the member-list layout and sets up its title bar. Callers start it with
 * actionLunch, passing a group id and, if wanted, an IS_SHOW value. When IS_SHOW is given, the
 * title bar gets a right icon that opens the group's chat. The title text depends on the group's
 * type.
 */
package com.dravivan.im.chat.groupchat.groupmember;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.im.chat.groupchat.GroupChatActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;

public class GroupMemberListActivitiy extends BaseActivity{
    public static final String GROUP_ID = "group_id";
    /**
     * When this extra is missing, onCreate reads -1, the same as passing -1 to the second
     * actionLunch.
     */
    public static final String IS_SHOW = "IS_SHOW";
    public static void actionLunch(Context context, String groupId){
        Intent intent = new Intent(context, GroupMemberListActivitiy.class).putExtra(GROUP_ID, groupId);
        context.startActivity(intent);
    }

    /**
     * Passing -1 as isShow gives the same screen as the overload without it, because onCreate only
     * checks for -1.
     */
    public static void actionLunch(Context context, String groupId, int isShow){
        Intent intent = new Intent(context, GroupMemberListActivitiy.class).putExtra(GROUP_ID, groupId)
                .putExtra(IS_SHOW, isShow);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupmemlist_layout);

        final String groupId = getIntent().getStringExtra(GROUP_ID);
        int type = getIntent().getIntExtra(IS_SHOW, -1);
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        // The two setups differ only in the last flag, which goes with the right icon and its
        // handler set in the else branch.
        if(type == -1){
            titleModule.initActionMode(true, false, true, false, false);
        } else {
            titleModule.initActionMode(true, false, true, false, true);
            titleModule.setActionRightIcon(R.drawable.icon_department_chat_logo);
            titleModule.setRightEvent(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The group is looked up when the icon is tapped. A null group means nothing
                    // opens.
                    GroupEntity groupEntity = YueyunClient.getGroupService().queryGroup(groupId);
                    if(groupEntity != null){
                        GroupChatActivity.jump(GroupMemberListActivitiy.this, groupEntity.getGroupId(),
                                groupEntity.getGroupName(), groupEntity.getSponsorId(),
                                groupEntity.getType());
                    }
                }
            });
        }

        // A title is set only for a non-empty id with type 0 or 100. Any other type keeps the
        // layout's default title.
        if (!TextUtils.isEmpty(groupId)){
            int groupType = YueyunClient.getGroupService().queryGroupTpye(groupId);
            // 0: regular group, 100: meeting
            if(groupType == 0){
                titleModule.setActionTitle(getString(R.string.group_member));
            } else if(groupType == 100){
                titleModule.setActionTitle(getString(R.string.meeting_members));
            }
        }

        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left action only closes this screen.
                finish();
            }
        });
    }
}
