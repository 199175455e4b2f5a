/*
 * Runs the shared settings screen for one chat, either a single-user chat or a group. onCreateView
 * reads the chat id, creator id and chat type from the host activity's intent. It then builds the
 * member grid, wires every settings row to onClick, calls the subclass hooks and registers for
 * user-change notifications. Subclasses supply the setting type, the dialog texts, the delete,
 * clear and kick actions, and the grid size. loadData must run after the view exists, because it
 * writes to the two checkboxes. Member names change in place when user-change notifications
 * arrive, and onDestroy removes the listener.
 */
package com.dravivan.im.chat.common;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.image.photo.PhotoFragment;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.UINotify;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.friend.entities.UserChangedNotify;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseChatSettingFragment extends PhotoFragment implements View.OnClickListener {
    protected GridView gridMember;
    protected View memberLayout;
    protected View memberTitleLayout;
    protected TextView memberSizeTxt;
    protected PullToRefreshScrollView pullScroll;
    /**
     * Created in initMemberView, so it stays null until onCreateView has run; updateMembers checks
     * for that.
     */
    protected ShortMembersAdapter adapter;
    /**
     * May stay unset; then grid taps do nothing.
     */
    private MemberClickInterface memberclick;
    protected Button btnDelete;
    /**
     * One list instance is shared by the grid click handler, the adapter and the notification
     * handler, and updateMembers refills it in place so all three keep seeing it.
     */
    protected List<UserEntity> members = new ArrayList<>();
    protected String chatId;

    /**
     * Only getView reads this, to choose whether member cells show the delete badge.
     */
    private boolean editMode = false;

    private CheckBox topBox;
    private CheckBox nobotherBox;

    /**
     * These mirror the two checkboxes; loadData fills them from the IM service and topMessage and
     * noBother flip them.
     */
    protected boolean isTop = false;
    protected boolean noBother = false;

    public static final String ACTION_CLEAR_CHAT = "com.dravivan.im.chat.ACTION_CLEAR_CHAT";
    public static final String ACTION_CLOSE_CHAT = "com.dravivan.im.chat.ACTION_CLOSE_CHAT";

    protected TitleModule titlemodule;

    public static final String EXTRA_ID = "EXTRA_GROUP_ID";
    public static final String EXTRA_NAME = "EXTRA_GROUP_NAME";
    public static final String EXTRA_GROUP_CREATE_ID = "EXTRA_GROUP_CREATE_ID";
    public static final String CHAT_TYPE = "CHAT_TYPE";
    public static final int CHAT_TYPE_SINGLE = 1;
    public static final int CHAT_TYPE_GROUP = 2;

    public static final String ADD_USER = "ADD_USER";

    public static final String DEL_USER = "DEL_USER";

    protected TextView title_txt;
    protected FrameLayout mFrame_set_group_name;
    /**
     * Falls back to 0 when the intent has no creator extra.
     */
    protected int mCreateID;
    /**
     * Only the values 0 and 100 change the member title; any other value keeps the layout's text.
     */
    protected int groupType;
    /**
     * Held so groupNameCallBack can show the name the user typed once the server accepts it.
     */
    private String mNewGroupName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_setting_fragment, container, false);

        initTitle(view);

        gridMember = (GridView) view.findViewById(R.id.grid_member);
        memberLayout = view.findViewById(R.id.group_mem_layout);
        memberTitleLayout = view.findViewById(R.id.group_mem_title_layout);
        memberSizeTxt = (TextView) memberTitleLayout.findViewById(R.id.mem_size_txt);

        mFrame_set_group_name = (FrameLayout) view.findViewById(R.id.frame_set_group_name);
        title_txt = (TextView) memberTitleLayout.findViewById(R.id.title_txt);

        chatId = getActivity().getIntent().getStringExtra(EXTRA_ID);
        mCreateID = getActivity().getIntent().getIntExtra(EXTRA_GROUP_CREATE_ID, 0);

        // A missing extra gives 0, which falls into the group branch below.
        int chatType = getActivity().getIntent().getIntExtra(CHAT_TYPE, 0);
        if (chatType == CHAT_TYPE_SINGLE) {
            // For a single chat the id must be a numeric user id; Integer.parseInt throws
            // NumberFormatException on null or non-numeric text.
            title_txt.setText(YueyunClient.getFriendService().getUserNick(Integer.parseInt(chatId)));
        } else {
            if (!TextUtils.isEmpty(chatId)) {
                groupType = YueyunClient.getGroupService().queryGroupTpye(chatId);
                if (groupType == 0) {
                    title_txt.setText(getResources().getString(R.string.group_member));
                } else if (groupType == 100) {
                    title_txt.setText(getString(R.string.meeting_members));
                }
            }
        }

        // Must come after gridMember is found, since it sets columns, listener and adapter on it.
        initMemberView();

        view.findViewById(R.id.frame_top_msg).setOnClickListener(this);
        view.findViewById(R.id.frame_nobother_msg).setOnClickListener(this);
        view.findViewById(R.id.frame_set_chat_background).setOnClickListener(this);
        view.findViewById(R.id.frame_clear_chat_record).setOnClickListener(this);
        mFrame_set_group_name.setOnClickListener(this);

        btnDelete = (Button) view.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(this);

        topBox = (CheckBox) view.findViewById(R.id.check_top_msg);
        nobotherBox = (CheckBox) view.findViewById(R.id.check_nobother_msg);

        pullScroll = (PullToRefreshScrollView) view.findViewById(R.id.scrollView1);

        // The hooks run only after every view is looked up, so subclasses can use btnDelete and
        // pullScroll here.
        setDeleteButton();
        setPullScroll();
        registNotify();

        return view;

    }

    protected void registNotify() {
        // 318767616: user info changed notification
        YueyunClient.getFriendService().registNotifier(318767616, mNotify);
    }

    private void initTitle(View view) {
        titlemodule = new TitleModule(view.findViewById(R.id.title_container));
        titlemodule.setActionTitle(getActivity().getIntent().getStringExtra(EXTRA_NAME));
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes the same notification id and listener instance that registNotify added.
        YueyunClient.getFriendService().unRegistNotifier(318767616, mNotify);
        super.onDestroy();
    }

    protected abstract void setDeleteButton();

    protected void setPullScroll() {
        // Default turns pulling off; subclasses may override to enable refresh.
        pullScroll.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    public void setMemberClickInterface(MemberClickInterface membercli) {
        memberclick = membercli;
    }

    private void initMemberView() {

        // Five per row, so with 8 members the add slot at position 8 sits in the second row,
        // fourth column.
        gridMember.setNumColumns(5);
        gridMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looked up on every tap; when it is true the add and delete slots ignore taps.
                boolean isFile = YueyunClient.getClassSercice().isClassDetailExist(chatId);
                // Positions 0 to size-1 are members, size is the add slot and size+1 is the delete
                // slot; with 3 members, 3 adds and 4 deletes, and higher positions do nothing.
                if (position < members.size()) {
                    if (memberclick != null) {
                        // Member taps pass an empty tag, so listeners tell them apart from
                        // ADD_USER and DEL_USER.
                        memberclick.onMemberClick(adapter.getItem(position), "");
                    }
                } else if (position == members.size()) {
                    if (!isFile) {
                        if (memberclick != null) {
                            memberclick.onMemberClick(null, ADD_USER);
                        }
                    }


                } else if (position == members.size() + 1) {
                    if (!isFile) {
                        if (memberclick != null) {
                            memberclick.onMemberClick(null, DEL_USER);
                        }
                    }
                }

            }
        });


        adapter = new ShortMembersAdapter();
        gridMember.setAdapter(adapter);
    }

    /**
     * The list's contents are copied, but the element objects are shared, so the renaming below
     * reaches both lists.
     */
    public <T extends UserEntity> void updateMembers(List<T> members) {
        this.members.clear();
        this.members.addAll(members);
        updateMemberName(members);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces each entry's user name with the nick from the friend service, changing the caller's
     * objects.
     */
    protected <T extends UserEntity> void updateMemberName(List<T> members) {
        for (int i = 0; i < members.size(); i++) {
            members.get(i).setUserName(YueyunClient.getFriendService().getUserNick(members.get(i).getUserId()));
        }
    }

    /**
     * Reads both flags for the subclass's setting type and pushes them into the checkboxes; called
     * before onCreateView it hits null checkboxes.
     */
    public void loadData(String chatId) {
        this.chatId = chatId;
        isTop = YueyunClient.getImService().isChatTop(chatId, getSettingType());
        setTopMessageView();
        noBother = YueyunClient.getImService().isNobother(chatId, getSettingType());
        setNobotherView();
    }

    protected void topMessage() {
        // Pinning is stored as a timestamp: an empty string when currently pinned, else the
        // current time. The flag flips only after the request.
        YueyunClient.getImService().updateTopTimestamp(isTop ? "" : String.valueOf(DateUtil.currentTime()), chatId);
        isTop = !isTop;
        setTopMessageView();
    }

    protected void noBother() {
        // Flips first, so the service receives the new state rather than the old one.
        noBother = !noBother;
        YueyunClient.getImService().updateNobother(noBother, chatId, getSettingType());
        setNobotherView();
    }


    protected abstract int getSettingType();

    protected void setTopMessageView() {
        topBox.setChecked(isTop);
    }

    protected void setNobotherView() {
        nobotherBox.setChecked(noBother);
    }

    protected void setChatBackground() {
        showMemu(new String[]{
                getString(R.string.choose_picture),
                getString(R.string.clear_background)
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the first menu entry, choosing a picture, and index 1 clears the
                // background.
                if (which == 0) {
                    choosePhoto();
                } else if (which == 1) {
                    // Deletes the file whose path is built from getBgFileName, the same name
                    // onCropComplete writes to.
                    String bgName = YFileHelper.makePicName(getBgFileName());
                    YFileHelper.delFile(bgName);
                }
            }
        });
    }

    @Override
    protected void onCropComplete() {
        // Moves the cropped picture from its working name to the chat's background name, replacing
        // what the clear option deletes.
        String path = getInitPicName();
        String newPath = YFileHelper.makePicName(getBgFileName());
        YFileHelper.renameFileByName(path, newPath);
    }

    /**
     * Base version returns an empty string; both the clear and crop paths build their file path
     * from whatever this returns.
     */
    protected String getBgFileName() {
        return "";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frame_top_msg) {
            topMessage();
        } else if (v.getId() == R.id.frame_nobother_msg) {
            noBother();
        } else if (v.getId() == R.id.frame_set_chat_background) {
            setChatBackground();
        } else if (v.getId() == R.id.frame_clear_chat_record) {
            // Only the confirm action has a listener; null is passed for the other button.
            showAlertTip(getClearChatTip(), new DialogListener() {
                @Override
                public void onDialogClick(View view) {
                    clearChatRecord();
                }
            }, null);
        } else if (v.getId() == R.id.btn_delete) {
            showAlertTip(getDeleteTip(), new DialogListener() {
                @Override
                public void onDialogClick(View view) {
                    delete();
                }
            }, null);
        } else if (v.getId() == R.id.frame_set_group_name) {
            modifyGroupName(getString(R.string.input_new_group_name));
        }
    }

    private void modifyGroupName(String dialogTitle) {
        DialogUtil.showInputDialog(getActivity(), dialogTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's tag carries the typed text; whitespace-only input is
                // rejected, but accepted text is sent untrimmed.
                if (TextUtils.isEmpty(v.getTag().toString().trim())) {
                    ToastUtils.showMessage(R.string.change_meeting_name_wrong);
                } else {
                    mNewGroupName = v.getTag().toString();
                    // The group id must parse as an int, or parseInt throws here.
                    YueyunClient.getGroupService().reqModifyGroupInfo(Integer.parseInt(chatId), v.getTag().toString(), groupNameCallBack);
                }
            }
        }, 12);
    }

    /**
     * Updates the title only on a successful reply, using the most recently typed name.
     */
    INotifyCallBack groupNameCallBack = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData data) {
            if (data.isRspSuccess()) {
                titlemodule.setActionTitle(mNewGroupName);
            }
        }
    };

    protected String getClearChatTip() {
        return getString(R.string.clear_msg_tip);
    }

    protected abstract String getDeleteTip();

    protected abstract void clearChatRecord();

    protected abstract void delete();

    protected abstract void kickMember(int position);

    protected abstract int adapterCount();

    public class ShortMembersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The subclass decides the count; for example 4 members plus both slots gives 6, while
            // returning 4 hides the add and delete cells.
            return adapterCount();
        }

        @Override
        public UserEntity getItem(int position) {
            // Slot positions past the member list return null, matching the null user passed for
            // add and delete taps.
            return position < members.size() ? members.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call; the holder only groups the two lookups.
            View view = LayoutInflater.from(getActivity().getBaseContext())
                    .inflate(R.layout.chat_setting_member_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            // Set for every cell first; slot cells below then remove the badge entirely.
            holder.imgDel.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);

            if (position < members.size()) {
                holder.headView.setVisibility(View.VISIBLE);
                UserEntity user = members.get(position);
                // One fixed user id gets a bundled drawable instead of a fetched thumbnail.
                if (user.getUserId() == 50010) {
                    holder.headView.displayImageRes(R.drawable.banshou_kefu);
                } else {
                    holder.headView.displayThumbHead(user.getUserId());
                }
            } else {
                holder.imgDel.setVisibility(View.GONE);
                boolean isFile = YueyunClient.getClassSercice().isClassDetailExist(chatId);
                if (!isFile) {
                    holder.headView.setVisibility(View.VISIBLE);
                    // With both slots counted, size shows the add icon and size+1 the delete icon,
                    // matching the click handler's positions.
                    if (position == members.size()) {
                        holder.headView.displayImageRes(R.drawable.icon_add_circle);
                    } else if (position == members.size() + 1) {
                        holder.headView.displayImageRes(R.drawable.icon_delete_circle);
                    }
                } else {
                    // Hides the slot cells in the same case where the click handler ignores them.
                    holder.headView.setVisibility(View.GONE);
                }
            }

            return view;
        }

        class ViewHolder {
            ImageView imgDel;
            HeadView headView;

            ViewHolder(View convertView) {
                imgDel = (ImageView) convertView.findViewById(R.id.img_del);
                headView = (HeadView) convertView.findViewById(R.id.head_view);
                convertView.setTag(this);
            }
        }
    }

    protected UINotify mNotify = new UINotify<UIData>() {
        @Override
        public void notify(UIData uiData) {
            // Drops notifications once the fragment is invalid, before any data is read.
            if (isInvalid()) {
                return;
            }
            int functionId = uiData.getFuncId();
            Object object = uiData.getData();
            handleNotifyImpl(functionId, object);
        }
    };

    protected void handleNotifyImpl(int functionId, Object object) {
        switch (functionId) {

            case 318767616:
                if (!isInvalid()) {
                    UserChangedNotify userChangedNotify = (UserChangedNotify) object;
                    // Every member is compared with every updated user, so the work grows as
                    // members times updates; matches take getUserNameOrIid as their name.
                    List<UserEntity> updateFriends = userChangedNotify.getUserBasicInfos();
                    for (UserEntity temp : members) {
                        for (UserEntity updateFriend : updateFriends) {
                            if (temp.getUserId() == updateFriend.getUserId()) {
                                temp.setUserName(updateFriend.getUserNameOrIid());
                            }
                        }
                    }
                    // Refreshes the grid after the pass, even when no member matched.
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
