/*
 * Drives the group variant of the shared chat settings screen. The owner flag is worked out in
 * onCreateView before the base class builds its views, and from then on it decides the delete
 * button's text, the confirmation tip, whether the group is disbanded or left, the grid's extra
 * cell and whether removing is allowed. A single groupCallback receives both the group service's
 * notices and the replies to this screen's own requests, and handleGroup sorts them by function
 * id. Members come from local storage when any are stored, otherwise from a server request whose
 * reply arrives through the same callback. The callback is registered in onCreateView and
 * unregistered in onDestroy.
 */
package com.dravivan.im.chat.groupchat.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.im.chat.common.BaseChatSettingFragment;
import com.dravivan.im.chat.common.MemberClickInterface;
import com.dravivan.im.chat.groupchat.groupmember.GroupMemberActivity;
import com.dravivan.im.chat.groupchat.invite.InviteMemberActivity;
import com.dravivan.im.chat.groupchat.kick.KickMemberActivity;
import com.dravivan.im.contact.contactinfo.ContactInfoActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.group.constant.GroupDefine;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupInfoChange;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupUserEntity;
import com.dravivan.sdklib.yueyunsdk.im.ImDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * A group chat's settings: the member grid (a tap on a member opens the profile, the add cell
 * invites, the owner's remove cell removes), the group's name, and BaseChatSettingFragment's pin,
 * no disturbing, background and clear history; the button at the bottom disbands the group (the
 * owner) or leaves it. The members follow the group's notices.
 */
public class GroupChatSettingFragment extends BaseChatSettingFragment implements MemberClickInterface {
    /**
     * Set once in onCreateView and read by the base class's hooks and by every owner-only action
     * below.
     */
    private TextView groupNameTxt;
    private boolean owner;

    /**
     * The isInvalid check drops notices and replies that arrive after the fragment has lost its
     * activity, since handleGroup touches views and calls getActivity().
     */
    private final INotifyCallBack<UIData> groupCallback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData data) {
            if (isInvalid()) {
                return;
            }
            handleGroup(data);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the owner decides which cells and which button show, so it is known before the views are set up
        String id = getActivity().getIntent().getStringExtra(EXTRA_ID);
        // If the opener did not pass an owner, the stored group's sponsor id is looked up. When
        // that also yields 0, the user is treated as not the owner.
        int creator = getActivity().getIntent().getIntExtra(EXTRA_GROUP_CREATE_ID, 0);
        if (creator == 0 && id != null) {
            creator = YueyunClient.getGroupService().queryGroupSponsorId(id);
        }
        // The creator != 0 test keeps an unknown owner (0) from ever matching the user's own id.
        owner = creator != 0 && creator == YueyunClient.getSelfId();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        groupNameTxt = (TextView) view.findViewById(R.id.tv_setting_group_name);
        view.findViewById(R.id.tv_all_members).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupMemberActivity.actionLaunch(getActivity(), chatId);
            }
        });
        setMemberClickInterface(this);
        // chatId has been filled in by the base class's onCreateView by this point, so the name
        // and member loads below depend on that call having run first.
        loadData(chatId);
        showGroup();
        YueyunClient.getGroupService().registNotifiers(groupCallback, GroupDefine.NOTIFY_GROUP_MEMBER_CHANGE,
                GroupDefine.NOTIFY_GROUP_INFO_CHANGE, GroupDefine.NOTIFY_GROUP_REMOVED);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Members are reloaded on each resume, which picks up changes made on the invite, remove
        // or member list screens opened from here.
        loadMembers();
    }

    @Override
    public void onDestroy() {
        // The notices unregistered here are the same three registered in onCreateView, so the
        // service keeps no reference to this fragment after it is destroyed.
        YueyunClient.getGroupService().unRegistNotifiers(groupCallback, GroupDefine.NOTIFY_GROUP_MEMBER_CHANGE,
                GroupDefine.NOTIFY_GROUP_INFO_CHANGE, GroupDefine.NOTIFY_GROUP_REMOVED);
        super.onDestroy();
    }

    private void showGroup() {
        // The name is shown both in the setting row and in the title. If no group is stored, the
        // previous text is left as it was.
        GroupEntity g = YueyunClient.getGroupService().queryGroup(chatId);
        if (g != null) {
            groupNameTxt.setText(g.getGroupName());
            titlemodule.setActionTitle(g.getGroupName());
        }
    }

    /** The stored members, or the server's when none are stored. */
    private void loadMembers() {
        List<GroupUserEntity> stored = new ArrayList<>();
        YueyunClient.getGroupService().queryAllMembers(stored, chatId);
        // An empty local list means nothing is cached yet. The request's reply arrives as
        // FUNC_GET_GROUP_MEMBERS in handleGroup, which shows it.
        if (stored.isEmpty()) {
            YueyunClient.getGroupService().reqGetGroupMembers(chatId, groupCallback);
        } else {
            showMembers(stored);
        }
    }

    private void showMembers(List<? extends UserEntity> list) {
        updateMembers(list);
        // The count is taken from the base class's members list after updateMembers has filled it,
        // so it matches what the grid shows (for example "（12）" for 12 members).
        memberSizeTxt.setText("（" + members.size() + "）");
    }

    @SuppressWarnings("unchecked")
    private void handleGroup(UIData data) {
        switch (data.getFuncId()) {
            case GroupDefine.FUNC_GET_GROUP_MEMBERS:
                // A failed reply, or one without a list, leaves the grid as it was.
                if (data.isRspSuccess() && data.getData() instanceof List) {
                    showMembers((List<GroupUserEntity>) data.getData());
                }
                break;
            case GroupDefine.NOTIFY_GROUP_MEMBER_CHANGE:
                // Member notices for other groups are ignored, and only a change to this group
                // triggers a reload.
                if (data.getData() instanceof GroupInfoChange && chatId.equals(((GroupInfoChange) data.getData()).getGroupId())) {
                    loadMembers();
                }
                break;
            case GroupDefine.NOTIFY_GROUP_INFO_CHANGE:
                // Info changes are not filtered by group. Reading this group's stored entry again
                // is harmless when another group changed.
                showGroup();
                break;
            case GroupDefine.NOTIFY_GROUP_REMOVED:
                // The notice's data is compared with chatId as a value, so the screen closes only
                // when this group was removed.
                if (chatId.equals(data.getData())) {
                    getActivity().finish();
                }
                break;
            case GroupDefine.FUNC_DISBAND_GROUP:
            case GroupDefine.FUNC_EXIT_GROUP:
                dismissProgress();
                if (data.isRspSuccess()) {
                    // chatId must be numeric text, or parseInt throws. On success the local
                    // conversation is deleted and ACTION_CLOSE_CHAT is broadcast so an open chat
                    // screen for the group can close before this one finishes.
                    YueyunClient.getImService().deleteChat(Integer.parseInt(chatId), ImDefine.CHAT_TYPE_GROUP);
                    getActivity().sendBroadcast(new Intent(ACTION_CLOSE_CHAT));
                    getActivity().finish();
                } else {
                    // On failure the progress dialog is already dismissed above, so the user stays
                    // on the screen with the error shown.
                    showErrorToast(data.getErrorCode());
                }
                break;
            case GroupDefine.FUNC_KICK_MEMBER:
                if (data.isRspSuccess()) {
                    ToastUtils.showMessage(R.string.im_kick_ok_im16);
                    // After a successful kick, the members are read again. The reload may fall
                    // through to a server request when nothing is stored.
                    loadMembers();
                } else {
                    showErrorToast(data.getErrorCode());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void setDeleteButton() {
        btnDelete.setText(owner ? R.string.im_disband_group_im16 : R.string.im_exit_group_im16);
    }

    @Override
    protected int getSettingType() {
        return BaseChatSettingFragment.CHAT_TYPE_GROUP;
    }

    @Override
    protected String getDeleteTip() {
        return getString(owner ? R.string.im_disband_tip_im16 : R.string.im_exit_tip_im16);
    }

    @Override
    protected void clearChatRecord() {
        YueyunClient.getImService().clearChatMessages(Integer.parseInt(chatId), ImDefine.CHAT_TYPE_GROUP);
        getActivity().sendBroadcast(new Intent(ACTION_CLEAR_CHAT));
        ToastUtils.showMessage(R.string.im_clear_record_im16);
    }

    @Override
    protected void delete() {
        // The progress message and the request both depend on owner. The dialog is dismissed when
        // the FUNC_DISBAND_GROUP or FUNC_EXIT_GROUP reply reaches handleGroup.
        showProgress(getString(owner ? R.string.close_group_ing : R.string.exit_group_ing));
        if (owner) {
            YueyunClient.getGroupService().reqDisbandGroup(chatId, groupCallback);
        } else {
            YueyunClient.getGroupService().reqExitGroup(chatId, groupCallback);
        }
    }

    @Override
    protected void kickMember(int position) {
        // This ignores non-owners and positions outside the member list, such as the add and
        // remove cells, which sit at members.size() and beyond.
        if (!owner || position < 0 || position >= members.size()) {
            return;
        }
        final UserEntity u = members.get(position);
        // The owner can never remove themselves from the group.
        if (u.getUserId() == YueyunClient.getSelfId()) {
            return;
        }
        showAlertTip(getString(R.string.im_kick_tip_im16, u.getUserNameOrIid()), new DialogListener() {
            @Override
            public void onDialogClick(View view) {
                // The request runs only after the user confirms. Its reply is handled under
                // FUNC_KICK_MEMBER.
                YueyunClient.getGroupService().reqKickGroupMember(chatId, u.getUserId(), groupCallback);
            }
        }, null);
    }

    /** Members, then the add cell, then (the owner's) remove cell. */
    @Override
    protected int adapterCount() {
        // For example, 5 members give 7 cells for the owner (add and remove) and 6 for anyone else
        // (add only).
        return members.size() + (owner ? 2 : 1);
    }

    @Override
    protected String getBgFileName() {
        // the name GroupChatActivity.getBackgroundPhotoName() shows
        return YueyunClient.getSelfId() + String.valueOf(chatId + "_GBG");
    }

    @Override
    public void onMemberClick(UserEntity user, String action) {
        // The current stored group name is preferred over the one the screen was opened with,
        // since the group may have been renamed since then.
        String name = getActivity().getIntent().getStringExtra(EXTRA_NAME);
        GroupEntity g = YueyunClient.getGroupService().queryGroup(chatId);
        if (g != null && !TextUtils.isEmpty(g.getGroupName())) {
            name = g.getGroupName();
        }
        if (ADD_USER.equals(action)) {
            InviteMemberActivity.jump(getActivity(), chatId, name);
        } else if (DEL_USER.equals(action)) {
            // A remove-cell action is ignored when the user is not the owner.
            if (owner) {
                KickMemberActivity.actionLaunch(getActivity(), chatId, name);
            }
        } else if (user != null && user.getUserId() != YueyunClient.getSelfId()) {
            ContactInfoActivity.actionLuanch(getActivity(), user.getUserId());
        }
    }
}
