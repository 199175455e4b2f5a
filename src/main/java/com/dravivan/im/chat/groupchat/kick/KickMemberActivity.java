/*
 * Removes the picked members of a group, one request at a time. onPicked copies the picks into the
 * pending queue and calls next. next sends reqKickGroupMember for the head of the queue and, on
 * success, calls itself again from the callback. An empty queue means every request went through:
 * a toast shows and the screen closes. Members load as in the mention picker: stored ones first,
 * and a server request when none are stored.
 */
package com.dravivan.im.chat.groupchat.kick;

import android.content.Context;
import android.content.Intent;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.im.chat.common.UserPickActivity;
import com.dravivan.im.chat.groupchat.GroupMembers;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes members from a group I own (several, one request each, one after another); the server
 * refuses anyone else.
 */
public class KickMemberActivity extends UserPickActivity {
    private static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    private static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";

    /**
     * Only next sends requests, and it is called again only from the previous request's callback,
     * so at most one request is in flight.
     */
    private final List<UserEntity> pending = new ArrayList<>();

    public static void actionLaunch(Context context, String groupId, String groupName) {
        context.startActivity(new Intent(context, KickMemberActivity.class)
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
        return getString(R.string.im_kick_members_im16);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.load_group_member_ing);
    }

    @Override
    protected List<UserEntity> loadUsers() {
        List<UserEntity> list = GroupMembers.stored(groupId(), true);
        // No request is sent once the screen is closing.
        if (list.isEmpty() && !isFinishing()) {
            YueyunClient.getGroupService().reqGetGroupMembers(groupId(), new INotifyCallBack<UIData>() {
                @Override
                public void notifyCallBack(UIData data) {
                    if (!isFinishing() && data.isRspSuccess()) {
                        users.clear();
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
        // Drops anything left from an earlier run before queuing the new picks.
        pending.clear();
        pending.addAll(picks);
        showProgress(getString(R.string.im_kick_members_im16));
        next();
    }

    private void next() {
        // Also reached at once when picks is empty; the success toast then shows with nobody
        // removed.
        if (pending.isEmpty()) {
            dismissProgress();
            ToastUtils.showMessage(R.string.im_kick_ok_im16);
            finish();
            return;
        }
        // Taking the head keeps the pick order.
        UserEntity u = pending.remove(0);
        YueyunClient.getGroupService().reqKickGroupMember(groupId(), u.getUserId(), new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                if (data.isRspSuccess()) {
                    next();
                } else {
                    // A failure stops the run. Members removed before it stay removed and the rest
                    // are never sent: with picks A, B, C and B refused, only A is removed.
                    pending.clear();
                    dismissProgress();
                    showErrorToast(data.getErrorCode());
                    // Calls the inherited reload so the list is rebuilt after a partial run.
                    reload();
                }
            }
        });
    }
}
