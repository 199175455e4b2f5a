/*
 * Runs a group chat screen on top of the shared chat base. It takes the group id from the
 * launching intent, builds the presenter, and sets up the title bar and its top-right menu. It
 * also registers the presenter for the group service's change notifications. The menu depends on
 * the group type from getChatBoxChatType. For ordinary groups it also depends on meeting status
 * and creator flags, which are restored from SPUtils and later pushed by the presenter; each push
 * rebuilds the menu. A typed "@" or a long-press on a message starts a mention, and unsent input
 * is saved and restored per group under the key "g" plus the chat id.
 */
package com.dravivan.im.chat.groupchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.PopupWindow;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.audio.AudioPlayerWrapper;
import com.dravivan.commonlibs.audio.IMPlayerWrapper;
import com.dravivan.commonlibs.utils.SPUtils;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.TitleRightPop;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.im.chat.common.BaseChatActivity;
import com.dravivan.im.chat.groupchat.atsomebody.AtActivity;
import com.dravivan.im.chat.groupchat.atsomebody.AtListener;
import com.dravivan.im.chat.groupchat.atsomebody.IOnLongClickAtSomebody;
import com.dravivan.im.chat.groupchat.groupmember.GroupMemberActivity;
import com.dravivan.im.chat.groupchat.invite.InviteMemberActivity;
import com.dravivan.im.chat.groupchat.kick.KickMemberActivity;
import com.dravivan.im.chat.groupchat.settings.GroupChatSettingActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.group.constant.GroupDefine;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.utils.ThreadPoolManager;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import org.suirui.immediatoe.dravivan.service.DravivanManager;

@SuppressWarnings("deprecation")
public class GroupChatActivity extends BaseChatActivity<GroupChatPresenter> implements IGroupChatView, AtListener, IOnLongClickAtSomebody {

    /**
     * Broadcast in onCreate before super.onCreate and handled in doOtherAction, so any group chat
     * instance already listening finishes and only the newest one stays open.
     */
    private static final String ACTION_SUICIDE = "com.dravivan.mainPro.ui.chat.GroupChatActivity.ACTION_SUICIDE";

    private String groupName;
    private String groupId;
    private int createID;
    private AtListener atListener;
    //会议状态 0-未开始 1-进行中 2-已加入
    private int meetingStatus = 0;

    /**
     * Restored from SPUtils only when the stored meeting group equals this chat; otherwise it
     * stays false until updateMeetingCreator sets it.
     */
    private boolean isMeetingCreator;
    /**
     * Group id stored with the current meeting, read once in initTitle. The meeting menu uses it
     * to refuse starting or joining when another group holds the meeting; 0 means no stored
     * meeting.
     */
    private int meetingGroupId;

    @Override
    protected GroupChatPresenter createPresenter() {
        // Sets groupId, mChatId, mSelfId and mChatType, which every later step relies on. parseInt
        // throws NumberFormatException if EXTRA_GROUP_ID is missing or not numeric.
        String searchCondition = getIntent().getStringExtra("EXTRA_CONDITION");
        groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        mChatId = Integer.parseInt(groupId);
        mSelfId = YueyunClient.getSelfId();
        // Fixed at 2 here even for meeting groups; the presenter gets the real group type
        // separately through getChatBoxChatType below.
        mChatType = 2;

        playWrapper = new IMPlayerWrapper();
        mAudioPlayerWrapper = new AudioPlayerWrapper();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // getChatBoxChatType queries the group service with groupId, so groupId must already be
        // assigned above when this runs.
        return new GroupChatPresenter(this, searchCondition, mChatId, mChatType, mSelfId, playWrapper, audioManager,
                getChatBoxChatType());
    }

    /**
     * Carries group id, name and sponsor id plus a GROUP_TYPE extra; the sponsor id later decides
     * which menu entries this user sees.
     */
    public static void jump(Context context, String groupId, String groupName, int sponsorId, int groupType) {
        context.startActivity(new Intent(context, GroupChatActivity.class).putExtra("EXTRA_GROUP_ID", groupId).putExtra("EXTRA_GROUP_NAME",
                groupName).putExtra(
                "EXTRA_SPONSOR_ID", sponsorId).putExtra("GROUP_TYPE", groupType));
    }

    /**
     * Like the other jump, but passes EXTRA_CONDITION, which createPresenter hands to the
     * presenter as its search condition.
     */
    public static void jump(Context context, String groupId, String groupName, int sponsorId, String condition) {
        context.startActivity(new Intent(context, GroupChatActivity.class).putExtra("EXTRA_GROUP_ID", groupId).putExtra("EXTRA_GROUP_NAME",
                groupName).putExtra(
                "EXTRA_SPONSOR_ID", sponsorId).putExtra("EXTRA_CONDITION", condition));
    }

    /**
     * Returns the intent instead of starting it; FLAG_ACTIVITY_NEW_TASK lets a caller start it
     * from a non-activity context.
     */
    public static Intent createIntent(Context context, String groupId, String groupName, int sponsorId) {
        return new Intent(context, GroupChatActivity.class).putExtra("EXTRA_GROUP_ID", groupId).putExtra("EXTRA_GROUP_NAME",
                groupName).putExtra(
                "EXTRA_SPONSOR_ID", sponsorId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_chat;
    }


    protected View title_container;
    protected TitleModule titleModule;
    private TitleRightPop mGroupPop;
    private TitleRightPop mMeetingPop;
    private PopupWindow mPopupWindow;
    private String[] mItemStrings;
    private int[] mIconRes;
    private View.OnClickListener[] mOnClickListeners;

    protected void initTitle() {
        int sponsorId = getIntent().getIntExtra("EXTRA_SPONSOR_ID", 0);
        title_container = findViewById(R.id.title_container);
        titleModule = new TitleModule(title_container);
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleModule.setActionRightIcon(R.drawable.xuehao_org_iv_more);
        titleModule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group type is queried again on each tap. Meeting groups (100) show the
                // meeting menu, and all others the group menu (rename, meeting, settings).
                if (getChatBoxChatType() == 100) {
                    mMeetingPop.show(view);
                } else if (getChatBoxChatType() == 2) {
                    mGroupPop.show(view);
                }
            }
        });
        // 初始化pop

        updateChatTitle();
        // For ordinary groups, saved meeting state is applied only if it belongs to this chat. For
        // example, a stored MEETING_GROUP_ID of 5 with mChatId 8 leaves meetingStatus 0 and the
        // creator flag false.
        if (getChatBoxChatType() == 2) {

            // SPUtils.get returns an Object matching the default's type, so the Integer default
            // allows the int cast.
            meetingGroupId = (int) SPUtils.get("MEETING_GROUP_ID", 0);
            if (meetingGroupId == mChatId) {
                isMeetingCreator = (int) SPUtils.get("IS_MEETING_CREATOR", 0) == 1;
                meetingStatus = (int) SPUtils.get("MEETING_STATUS", 0);
            }
            // The group menu must be built after the meeting fields above, because initGroupPop
            // picks labels from them.
            initGroupPop();
        } else if (getChatBoxChatType() == 100) {
            initMeetingPop();
        }

    }

    @Override
    protected void initView() {
        super.initView();
        // Lets a long-press on a message call onLongClickAtSomebody to insert a mention.
        mChatAdapter.setOnLongClickAtSomebody(this);
        initTitle();
        addTextWatcher();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sendBroadcast(new Intent(ACTION_SUICIDE));
        super.onCreate(savedInstanceState);
        // The presenter is passed as the result callback, so it must implement INotifyCallBack or
        // this cast throws ClassCastException.
        YueyunClient.getGroupService().reqGetGroupMembers(String.valueOf(mChatId), (INotifyCallBack) mPresenter);
        //查询会议状态
        int status = YueyunClient.getImService().queryMeetingStatus(groupId);
        // Status 1 from the IM service disables all input through setMeetingClosed.
        if (status == 1) {
            setMeetingClosed();
        }
        GroupEntity group = YueyunClient.getGroupService().queryGroup(String.valueOf(mChatId));
        // If the group is not in the local store, the screen shows a toast and closes. Only when
        // it exists is the @ listener set, so doAt does nothing for a missing group.
        if (group == null) {
            ToastUtils.showMessage(R.string.group_not_exist);
            finish();
        } else {
            setAtAction(this);
        }
    }


    public void setAtAction(AtListener listener) {
        atListener = listener;
    }


    @Override
    public void updateChatTitle(int groupNum) {
        GroupEntity group = YueyunClient.getGroupService().queryGroup(groupId);
        if (group != null) {
            groupName = group.getGroupName();

            // Shows name and member count, e.g. "Design(12)". Nothing changes if the group is not
            // found locally.
            titleModule.setActionTitle(groupName + "(" + groupNum + ")");
        }
    }

    @Override
    public void updateChatTitle() {
        // Both branches set the title. Only the green UI branch also records the sponsor id in
        // createID, which is passed on to the settings screen; otherwise createID stays 0.
        if (ProductConfig.isGreenUI()) {
            GroupEntity group = YueyunClient.getGroupService().queryGroup(groupId);
            if (group != null) {
                groupName = group.getGroupName();
                //群主
                createID = group.getSponsorId();
                titleModule.setActionTitle(groupName);
            }
        } else {
            GroupEntity group = YueyunClient.getGroupService().queryGroup(groupId);
            if (group != null) {
                groupName = group.getGroupName();
                titleModule.setActionTitle(groupName);
            }
        }

    }


    /**
     * Uses the name passed in without querying the store and caches it for the settings menu
     * items.
     */
    @Override
    public void updateChatTitle(String groupName, int groupNum) {
        this.groupName = groupName;
        titleModule.setActionTitle(groupName + "(" + groupNum + ")");
    }

    @Override
    public void hideProgress() {
        dismissProgress();
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Deprecated
    private void initMeetingPop() {
        // The meeting menu array is expected to hold rename then settings, matching the icon and
        // listener order below; index 1 is always settings.
        String[] tempItemStrings = getResources().getStringArray(R.array.meeting_top_right_menu);
        int[] iconRes = {
                R.drawable.change_meeting_name,
                R.drawable.meeting_settings
        };
        View.OnClickListener[] tempOnClickListeners = {
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        modifyGroupName(getString(R.string.input_new_meeting_name));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GroupChatSettingActivity.actionLuanch(GroupChatActivity.this, groupId, groupName);
                    }
                }
        };
        int selfId = YueyunClient.getSelfId();
        // 群主的popmenu
        if (getIntent().getIntExtra("EXTRA_SPONSOR_ID", 0) == selfId) {
            mItemStrings = tempItemStrings;
            mIconRes = iconRes;
            mOnClickListeners = tempOnClickListeners;

        } else {
            //普通参与人的popmenu
            mItemStrings = new String[]{tempItemStrings[1]};
            mIconRes = new int[]{iconRes[1]};
            mOnClickListeners = new View.OnClickListener[]{tempOnClickListeners[1]};
        }
        mMeetingPop = new TitleRightPop(this, mItemStrings, mIconRes, mOnClickListeners);
    }

    private void initGroupPop() {
        String[] tempItemStrings = getResources().getStringArray(R.array.group_top_right_menu);
        // The length of the resource array picks the layout. Two items give rename and settings;
        // three give rename, meeting and settings. Any other length builds nothing new, so the
        // fields keep values from an earlier build.
        if (tempItemStrings.length == 2) {
            int[] iconRes = {
                    R.drawable.change_meeting_name,
                    R.drawable.meeting_settings};
            View.OnClickListener[] tempOnClickListeners = {
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            modifyGroupName(getString(R.string.input_new_group_name));
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GroupChatSettingActivity.actionLuanch(GroupChatActivity.this, groupId, groupName, createID);
                        }
                    }};
            // "群创建者"的deliverableList
            if (getIntent().getIntExtra("EXTRA_SPONSOR_ID", 0) == YueyunClient.getSelfId()) {
                mItemStrings = tempItemStrings;
                mIconRes = iconRes;
                mOnClickListeners = tempOnClickListeners;
            } else {
                //普通参与人的deliverableList
                mItemStrings = new String[]{tempItemStrings[1]};
                mIconRes = new int[]{iconRes[1]};
                mOnClickListeners = new View.OnClickListener[]{tempOnClickListeners[1]};
            }

        } else if (tempItemStrings.length == 3) {
            // Only the labels change with meeting state. Icons and listeners stay in the same
            // three-slot order, so each replacement array must also have three entries in that
            // order.
            if (meetingStatus == 1) {
                tempItemStrings = getResources().getStringArray(R.array.group_top_right_menu_has_meeting_not_joined);

            } else if (meetingStatus == 2) {
                if (isMeetingCreator) {
                    tempItemStrings = getResources().getStringArray(R.array.group_top_right_menu_has_meeting_joined_creator);

                } else {
                    tempItemStrings = getResources().getStringArray(R.array.group_top_right_menu_has_meeting_joined);
                }
            }
            int[] iconRes = {
                    R.drawable.change_meeting_name,
                    R.drawable.create_meeting,
                    R.drawable.meeting_settings};
            View.OnClickListener[] tempOnClickListeners = {
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            modifyGroupName(getString(R.string.input_new_group_name));
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For a member who joined but did not create the meeting (status 2,
                            // not creator), tapping the meeting item does nothing.
                            if (meetingStatus != 2 || isMeetingCreator) {
                                DialogUtil.showTwoButtonDialog(GroupChatActivity.this, new DialogUtil.DialogParams(null, getDialogStingByMeetingStatus(meetingStatus), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v2) {
                                        // Checked when the dialog button is pressed: a stored
                                        // meeting in another group blocks every action, while 0 or
                                        // this chat's id lets it proceed.
                                        if (meetingGroupId != 0 && meetingGroupId != mChatId) {
                                            ToastUtils.showMessage("已有会议正在进行中");
                                        } else {
                                            YLog.d("meetingStatus:" + meetingStatus);
                                            // The dialog calls this listener for both buttons;
                                            // only the confirm button id starts, joins or ends a
                                            // meeting.
                                            if (v2.getId() == R.id.dialog_sure_btn) {
                                                if (meetingStatus == 0) {
                                                    startMeeting();
                                                } else if (meetingStatus == 1) {
                                                    // The meeting id comes from preferences, with an
                                                    // empty string if none is stored.
                                                    String meetingId = (String) SPUtils.get("MEETING_ID", "");
                                                    joinMeeting(meetingId);
                                                } else if (meetingStatus == 2 && isMeetingCreator) {
                                                    endMeeting();
                                                }
                                            }
                                        }

                                    }
                                }));
                            }
                        }
                    }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupChatSettingActivity.actionLuanch(GroupChatActivity.this, groupId, groupName, createID);
                }
            }};
            // "群创建者"的deliverableList
            if (getIntent().getIntExtra("EXTRA_SPONSOR_ID", 0) == YueyunClient.getSelfId()) {
                mItemStrings = tempItemStrings;
                mIconRes = iconRes;
                mOnClickListeners = tempOnClickListeners;
            } else {
                //普通参与人的deliverableList
                mItemStrings = new String[]{tempItemStrings[1], tempItemStrings[2]};
                mIconRes = new int[]{iconRes[1], iconRes[2]};
                mOnClickListeners = new View.OnClickListener[]{tempOnClickListeners[1], tempOnClickListeners[2]};
            }
        }


        mGroupPop = new TitleRightPop(this, mItemStrings, mIconRes, mOnClickListeners);
    }

    /**
     * Maps meeting status to the confirmation text. For status 2 without the creator flag there is
     * no break, so control falls into default and returns an empty string; other statuses do the
     * same.
     */
    private String getDialogStingByMeetingStatus(int meetingStatus) {
        String dialogText;
        switch (meetingStatus) {
            case 0:
                dialogText = "是否确定发起会议？";
                break;
            case 1:
                dialogText = "是否确定加入会议？";
                break;
            case 2:
                if (isMeetingCreator) {
                    dialogText = "是否确定结束会议？";
                    break;
                }
            default:
                dialogText = "";
        }
        return dialogText;
    }

    /**
     * 发起会议
     */
    private void startMeeting() {
        // Runs on the shared fixed thread pool instead of the UI thread. The outcome reaches the
        // screen only through later calls such as updateMeetingStatus.
        ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
            @Override
            public void run() {
                // groupId is parsed again here; it parsed successfully in createPresenter, so this
                // matches mChatId.
                DravivanManager.getMeetService().createMeetSuccessNotify("meetingId123", mSelfId, Integer.parseInt(groupId), null);

            }
        });
    }

    /**
     * 加入会议
     */
    private void joinMeeting(final String meetingId) {
        ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
            @Override
            public void run() {
                DravivanManager.getMeetService().joinMeetNotify(meetingId, YueyunClient.getSelfId(), mChatId, null);
            }
        });
    }

    /**
     * 结束会议
     */
    private void endMeeting() {
        ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
            @Override
            public void run() {
                DravivanManager.getMeetService().endMeetNotify("meetingId123", YueyunClient.getSelfId(), mChatId, null);
            }
        });
    }

    private void modifyGroupName(String dialogtilte) {
        // The input dialog puts the entered text in the clicked view's tag, which is read below.
        DialogUtil.showInputDialog(this, dialogtilte, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only names are rejected, but the name is sent untrimmed; the
                // presenter handles the reply as a callback.
                if (TextUtils.isEmpty(v.getTag().toString().trim())) {
                    ToastUtils.showMessage(R.string.change_meeting_name_wrong);
                } else {
                    YueyunClient.getGroupService().reqModifyGroupInfo(mChatId, v.getTag().toString(),
                            (INotifyCallBack) GroupChatActivity.this.mPresenter);
                }
            }
        }, 32);
    }

    @Override
    protected void addAction(IntentFilter filter) {
        // Registers the three actions this screen reacts to in doOtherAction.
        filter.addAction(ACTION_SUICIDE);
        filter.addAction("com.dravivan.im.chat.ACTION_CLOSE_CHAT");
        filter.addAction("com.dravivan.im.chat.ACTION_CLEAR_CHAT");
    }

    @Override
    protected void doOtherAction(Intent intent) {

        if (ACTION_SUICIDE.equals(intent.getAction())) {
            finish();
        } else if ("com.dravivan.im.chat.ACTION_CLEAR_CHAT".equals(intent.getAction())) {

        } else if ("com.dravivan.im.chat.ACTION_CLOSE_CHAT".equals(intent.getAction())) {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the ids below are checked separately.
        super.onClick(v);
        if (v.getId() == R.id.action_show_group_member) {
            GroupMemberActivity.actionLaunch(this, groupId);
        } else if (v.getId() == R.id.action_invite_group_member) {
            // Uses the name from the launching intent, not groupName, so a rename made since
            // launch is not shown there.
            InviteMemberActivity.jump(this, groupId, getIntent().getStringExtra("EXTRA_GROUP_NAME"));
        } else if (v.getId() == R.id.action_kick_member) {
            KickMemberActivity.actionLaunch(this, groupId, getIntent().getStringExtra("EXTRA_GROUP_NAME"));
        } else if (v.getId() == R.id.action_close_group) {
            closeGroup();
        } else if (v.getId() == R.id.action_exit_group) {
            exitGroup();
        }

        // Closes an open popup after any click handled here.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

    }


    private void closeGroup() {
        // The progress dialog stays up until the presenter's callback leads to hideProgress or
        // closeActivity.
        showProgress(getString(R.string.close_group_ing));
        YueyunClient.getGroupService().reqDisbandGroup(groupId, (INotifyCallBack) mPresenter);
    }

    private void exitGroup() {
        showProgress(getString(R.string.exit_group_ing));
        YueyunClient.getGroupService().reqExitGroup(groupId, (INotifyCallBack) mPresenter);
    }

    @Override
    protected void setInputBuffer() {
        // Restores the draft that onDestroy saved under the same "g" plus id key.
        mSendEdt.setText(YueyunClient.getImService().queryChatBuffer("g" + mChatId));
    }


    @Override
    public void atAction() {
        // The chosen nickname comes back through onActivityResult with REQUEST_AT.
        AtActivity.actionLaunch(this, groupId, REQUEST_AT);
    }

    public void onAtBack(String nick) {
        // The user has already typed the "@", so only the nickname and a trailing space are added.
        mSendEdt.append(nick + " ");
    }

    private static final int REQUEST_AT = 1010;//@ somebody request code

    private void doAt() {
        if (atListener != null) {
            atListener.atAction();
        }
    }


    private void addTextWatcher() {


        mSendEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Takes exactly the text just inserted. Only a single typed "@" opens the picker.
                // Pasting "@Ann" inserts four characters and does not, and neither does the "@"
                // plus name appended by onLongClickAtSomebody.
                String char2 = s.toString().substring(start, start + count);
                if ("@".equals(char2)) {
                    doAt();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onLongClickAtSomebody(int sendId, String sender) {

        // With no sender name, the nickname is looked up from the friend service by the sender id.
        if (TextUtils.isEmpty(sender)) {
            mSendEdt.append("@" + YueyunClient.getFriendService().getUserNick(sendId));
        } else {
            mSendEdt.append("@" + sender);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and cancelled picks; on success the extra named "nick" is
        // appended.
        if (requestCode == REQUEST_AT && resultCode == Activity.RESULT_OK) {
            onAtBack(data.getStringExtra("nick"));
        }
    }

    @Override
    public void setMeetingClosed() {
        // Disables text input and every action button, so nothing can be sent in a finished
        // meeting.
        mSendEdt.setHint(getString(R.string.the_meeting_completed));
        mSendEdt.setEnabled(false);
        btn_voice.setEnabled(false);
        btn_expression.setEnabled(false);
        btn_more.setEnabled(false);
        btn_send.setEnabled(false);

    }

    @Override
    public void updateMeetingStatus(int bitStatus) {
        // Recreates the group menu object with the new state, so a menu opened afterwards shows
        // matching labels.
        this.meetingStatus = bitStatus;
        initGroupPop();
    }

    @Override
    public void updateMeetingCreator(boolean bitStatus) {
        // Also rebuilds the menu, since the labels and the allowed end-meeting action depend on
        // this flag.
        this.isMeetingCreator = bitStatus;
        initGroupPop();
    }

    @Override
    protected void registNotify() {
        super.registNotify();
        // 监听的命令ID
        YueyunClient.getGroupService().registNotifiers((INotifyCallBack) mPresenter, new int[]{
                GroupDefine.NOTIFY_GROUP_MEMBER_CHANGE, GroupDefine.NOTIFY_GROUP_REMOVED,
                GroupDefine.FUNC_INVITE_MEMBERS, GroupDefine.FUNC_KICK_MEMBER,
                GroupDefine.NOTIFY_GROUP_INFO_CHANGE
        });
    }

    @Override
    protected void unRegistNotifier() {
        super.unRegistNotifier();
        // Uses the same event ids as registNotify, so the presenter stops getting all of them.
        YueyunClient.getGroupService().unRegistNotifiers((INotifyCallBack) mPresenter, new int[]{
                GroupDefine.NOTIFY_GROUP_MEMBER_CHANGE, GroupDefine.NOTIFY_GROUP_REMOVED,
                GroupDefine.FUNC_INVITE_MEMBERS, GroupDefine.FUNC_KICK_MEMBER,
                GroupDefine.NOTIFY_GROUP_INFO_CHANGE
        });
    }

    @Override
    public String getBackgroundPhotoName() {
        // Joins the self id and chat id as strings, e.g. self 7 and chat 12 give "712_GBG".
        return mSelfId + String.valueOf(mChatId + "_GBG");
    }

    //会议群返回100，其余返回2
    protected int getChatBoxChatType() {
        int chatBoxType;
        int groupType;
        String chatId = groupId;
        GroupEntity group = YueyunClient.getGroupService().queryGroup(chatId);
        // An unknown group is treated as an ordinary group (2); only stored type 100 gives 100.
        if (group == null) {
            chatBoxType = 2;
        } else {
            groupType = group.getType();

            if (groupType == 0) {
                chatBoxType = 2;
            } else if (groupType == 100) {
                chatBoxType = 100;
            } else {
                chatBoxType = 2;
            }
        }
        return chatBoxType;
    }

    @Override
    public void onDestroy() {

        // Saves the draft before super.onDestroy, while the edit text is still readable; an empty
        // draft is saved too, replacing any older one.
        String inputBuff = mSendEdt.getText().toString();
        String key = "g" + mChatId;
        YueyunClient.getImService().saveChatBuffer(key, inputBuff);
        super.onDestroy();
    }


}
