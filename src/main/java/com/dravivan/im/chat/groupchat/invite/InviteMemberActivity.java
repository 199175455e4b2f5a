/*
 * Offers a multi-choice list of the friends in the local database who are not yet in the group. It
 * sends one reqInviteMembers with all the picked ids and the group name from the intent. Success
 * shows a toast and closes the screen; failure shows the error code and keeps the screen open, so
 * the user can pick again.
 */
package com.dravivan.im.chat.groupchat.invite;

import android.content.Context;
import android.content.Intent;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.im.chat.common.UserPickActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites friends of mine who are not in the group yet (several at once).
 */
public class InviteMemberActivity extends UserPickActivity {
    private static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    private static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";

    public static void jump(Context context, String groupId, String groupName) {
        context.startActivity(new Intent(context, InviteMemberActivity.class)
                .putExtra(EXTRA_GROUP_ID, groupId).putExtra(EXTRA_GROUP_NAME, groupName));
    }

    private String groupId() {
        return getIntent().getStringExtra(EXTRA_GROUP_ID);
    }

    @Override
    protected boolean isSingle() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.im_invite_members_im16);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.im_no_candidates_im16);
    }

    @Override
    protected List<UserEntity> loadUsers() {
        List<Integer> inGroup = new ArrayList<>();
        // queryUserIdsInGroup fills the list passed in rather than returning one.
        YueyunClient.getGroupService().queryUserIdsInGroup(inGroup, groupId());
        List<UserEntity> out = new ArrayList<>();
        for (UserEntity u : YueyunClient.getFriendService().queryAllFriendsFromDb()) {
            // contains compares by equals, so a friend is dropped when an id of the same value is
            // in inGroup; each friend scans the whole id list.
            if (!inGroup.contains(u.getUserId())) {
                out.add(u);
            }
        }
        return out;
    }

    @Override
    protected void onPicked(List<UserEntity> picks) {
        List<Integer> ids = new ArrayList<>();
        for (UserEntity u : picks) {
            ids.add(u.getUserId());
        }
        showProgress(getString(R.string.im_invite_members_im16));
        // The group name is passed on as it came in the launch intent.
        YueyunClient.getGroupService().reqInviteMembers(YueyunClient.getSelfId(), groupId(),
                getIntent().getStringExtra(EXTRA_GROUP_NAME), ids, new INotifyCallBack<UIData>() {
                    @Override
                    public void notifyCallBack(UIData data) {
                        // Progress is dismissed before either outcome, so it never stays up after
                        // the answer.
                        dismissProgress();
                        if (data.isRspSuccess()) {
                            ToastUtils.showMessage(R.string.im_invite_ok_im16);
                            finish();
                        } else {
                            showErrorToast(data.getErrorCode());
                        }
                    }
                });
    }
}
