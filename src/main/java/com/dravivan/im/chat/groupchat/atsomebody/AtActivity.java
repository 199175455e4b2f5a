/*
 * Lets the user pick one member of a group to mention and hands back that member's name. Members
 * come from GroupMembers.stored for the group id in the launch intent. When nothing is stored yet,
 * the empty list is returned at once while reqGetGroupMembers runs, and its callback refills the
 * inherited users list and adapter.
 */
package com.dravivan.im.chat.groupchat.atsomebody;

import android.app.Activity;
import android.content.Intent;

import com.dravivan.commonlibs.R;
import com.dravivan.im.chat.common.UserPickActivity;
import com.dravivan.im.chat.groupchat.GroupMembers;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;

import java.util.List;

/**
 * Picks the group member to mention: RESULT_OK with extra "nick", the member's name (the "@" was
 * typed already).
 */
public class AtActivity extends UserPickActivity {
    private static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";

    public static void actionLaunch(Activity activity, String groupId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AtActivity.class).putExtra(EXTRA_GROUP_ID, groupId),
                requestCode);
    }

    private String groupId() {
        return getIntent().getStringExtra(EXTRA_GROUP_ID);
    }

    @Override
    protected boolean isSingle() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.im_at_title_im16);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.load_group_member_ing);
    }

    @Override
    protected List<UserEntity> loadUsers() {
        List<UserEntity> list = GroupMembers.stored(groupId(), true);
        if (list.isEmpty()) {
            YueyunClient.getGroupService().reqGetGroupMembers(groupId(), new INotifyCallBack<UIData>() {
                @Override
                public void notifyCallBack(UIData data) {
                    // The answer may arrive after the screen began closing, or may fail; in both
                    // cases the list is left as it was.
                    if (!isFinishing() && data.isRspSuccess()) {
                        users.clear();
                        // Re-reads the local store instead of using the response payload, so
                        // members appear only once they are stored.
                        users.addAll(GroupMembers.stored(groupId(), true));
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        return list;
    }

    @Override
    protected void onPicked(List<UserEntity> picks) {
        // With isSingle true, picks is expected to hold one user, and get(0) takes that user.
        setResult(RESULT_OK, new Intent().putExtra("nick", picks.get(0).getUserNameOrIid()));
        finish();
    }
}
