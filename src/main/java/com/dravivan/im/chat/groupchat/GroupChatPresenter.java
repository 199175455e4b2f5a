/*
 * Handles the group side of a chat's UI data. handleOther gets the callbacks and notices that the
 * base presenter passes on and switches on each one's function id. It keeps the title's member
 * count current, shows failed requests as error codes, and closes the screen when the group is
 * removed or my disband or exit succeeds. Each event is matched to this chat by comparing the chat
 * id, as text, with the group id the event carries.
 */
package com.dravivan.im.chat.groupchat;

import android.media.AudioManager;
import android.util.Pair;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.audio.IMPlayerWrapper;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.im.chat.common.BaseChatPresenter;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.group.constant.GroupDefine;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupInfoChange;

import java.util.List;

/**
 * A group chat's presenter: the chat's messages (BaseChatPresenter), and the group itself, being
 * the callback of the screen's group requests (members, rename, disband, exit) and the listener of
 * the group notices GroupChatActivity registers it for (member change, removed, invite, kick, info
 * change): the title's member count follows; when I am out of the group, the screen closes.
 */
public class GroupChatPresenter extends BaseChatPresenter {
    private final IGroupChatView groupView;
    /** 2 a normal group, 100 a meeting group. */
    private final int chatBoxChatType;

    public GroupChatPresenter(IGroupChatView view, String searchCondition, int chatId, int chatType, int selfId,
                              IMPlayerWrapper playWrapper, AudioManager audioManager, int chatBoxChatType) {
        super(view, searchCondition, chatId, chatType, selfId, playWrapper, audioManager);
        this.groupView = view;
        this.chatBoxChatType = chatBoxChatType;
    }

    public int getChatBoxChatType() {
        return chatBoxChatType;
    }

    /**
     * Group ids are text while the chat id is an int, so every event is compared with this string;
     * chat 42 matches group id "42".
     */
    private String groupId() {
        return String.valueOf(chatId);
    }

    private int memberCount() {
        return YueyunClient.getGroupService().queryMemberCount(groupId());
    }

    /**
     * A stored count of 0 or less falls back to the title with no count, instead of showing zero.
     */
    private void showCount() {
        int n = memberCount();
        if (n > 0) {
            groupView.updateChatTitle(n);
        } else {
            groupView.updateChatTitle();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleOther(UIData data) {
        Object o = data.getData();
        switch (data.getFuncId()) {
            case GroupDefine.FUNC_GET_GROUP_MEMBERS:
                // Takes the count from the size of the returned member list, not from the store.
                // An empty list or a failed fetch leaves the title unchanged.
                if (data.isRspSuccess() && o instanceof List) {
                    int n = ((List<?>) o).size();
                    if (n > 0) {
                        groupView.updateChatTitle(n);
                    }
                }
                break;
            case GroupDefine.NOTIFY_GROUP_MEMBER_CHANGE:
                if (o instanceof GroupInfoChange && groupId().equals(((GroupInfoChange) o).getGroupId())) {
                    showCount();
                }
                break;
            case GroupDefine.FUNC_INVITE_MEMBERS:
                // Invite and kick results carry a Pair whose first element is the group id, so
                // only results for this group recount the members.
                if (data.isRspSuccess() && o instanceof Pair && groupId().equals(((Pair<String, ?>) o).first)) {
                    showCount();
                }
                break;
            case GroupDefine.FUNC_KICK_MEMBER:
                if (data.isRspSuccess() && o instanceof Pair && groupId().equals(((Pair<String, ?>) o).first)) {
                    showCount();
                }
                break;
            case GroupDefine.NOTIFY_GROUP_INFO_CHANGE:
                // An info change can carry a new name, so the title takes its name from the entity
                // and its count from the store.
                if (o instanceof GroupEntity && groupId().equals(((GroupEntity) o).getGroupId())) {
                    GroupEntity g = (GroupEntity) o;
                    int n = memberCount();
                    if (n > 0) {
                        groupView.updateChatTitle(g.getGroupName(), n);
                    } else {
                        groupView.updateChatTitle();
                    }
                }
                break;
            case GroupDefine.FUNC_MODIFY_GROUP_INFO:
                if (data.isRspSuccess()) {
                    showCount();
                } else {
                    // A failed modify shows the SDK's error code. A success only recounts the
                    // members.
                    view.showErrorCode(data.getErrorCode());
                }
                break;
            case GroupDefine.NOTIFY_GROUP_REMOVED:
                // The removal notice's data is the group id itself. Progress is hidden first, so
                // any progress still shown is gone before the screen closes.
                if (groupId().equals(o)) {
                    groupView.hideProgress();
                    groupView.closeActivity();
                }
                break;
            case GroupDefine.FUNC_DISBAND_GROUP:
            case GroupDefine.FUNC_EXIT_GROUP:
                // Progress is hidden on either outcome. Only a success shows a toast and closes
                // the screen, and the toast text depends on which request finished.
                groupView.hideProgress();
                if (data.isRspSuccess()) {
                    ToastUtils.showMessage(data.getFuncId() == GroupDefine.FUNC_DISBAND_GROUP
                            ? R.string.im_group_disbanded_im16 : R.string.im_group_exited_im16);
                    groupView.closeActivity();
                } else {
                    view.showErrorCode(data.getErrorCode());
                }
                break;
            default:
                break;
        }
    }
}
