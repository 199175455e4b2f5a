/*
 * Sets up a title bar whose text depends on the group's type (meeting members for a meeting, group
 * members otherwise) and adds GroupMemberFragment into the container.
 */
package com.dravivan.im.chat.groupchat.groupmember;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;

/**
 * A group's members (GroupMemberFragment, which reads EXTRA_GROUP_ID from this screen's intent);
 * a tap opens the member's profile.
 */
public class GroupMemberActivity extends BaseActivity {

    public static void actionLaunch(Context context, String groupId) {
        Intent intent = new Intent(context, GroupMemberActivity.class)
                .putExtra(GroupMemberFragment.EXTRA_GROUP_ID, groupId);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled_host_im16);
        String groupId = getIntent().getStringExtra(GroupMemberFragment.EXTRA_GROUP_ID);
        TitleModule title = new TitleModule(findViewById(R.id.title_container));
        // With no group id the type lookup is skipped and the plain group member title is used.
        int type = groupId == null ? GroupEntity.TYPE_NORMAL_GROUP : YueyunClient.getGroupService().queryGroupTpye(groupId);
        title.setActionTitle(getString(type == GroupEntity.TYPE_MEETING ? R.string.meeting_members : R.string.group_member));
        title.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.im_fragment_container, new GroupMemberFragment())
                    .commit();
        }
    }
}
