/*
 * Shows the message tab's conversation list from the IM service's chat boxes, in the order the
 * service returns them. refresh clears and refills the shared boxes list, and one callback
 * triggers it for chat-list, group and user-change notices as well as on resume and tab selection.
 * BoxAdapter renders each box by reading names, drafts and sender nicks from the friend, group and
 * IM services on every getView. Item clicks go through the static open and nameOf helpers, which
 * other screens can also use. A long press writes a pin or delete change to the IM service and
 * then refreshes.
 */
package com.dravivan.im.chat.session;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.im.chat.groupchat.GroupChatActivity;
import com.dravivan.im.chat.singlechat.SingleChatActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;
import com.dravivan.sdklib.yueyunsdk.group.constant.GroupDefine;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.im.ImDefine;
import com.dravivan.sdklib.yueyunsdk.im.entities.ChatBox;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list of the message tab: each chat (single chats with messages, my groups)
 * with its head, name, newest message (or unsent input, marked as draft), time and unread count;
 * pinned chats first. A tap opens the chat; a long press pins, unpins or deletes it. It follows the
 * IM module's chat-list notice and the group and user changes that alter names.
 */
public class MessageListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * This list is shared with the adapter and returned as-is by getChatBoxes, so callers see it
     * change on each refresh.
     */
    private final List<ChatBox> boxes = new ArrayList<>();
    private ListView listView;
    private TextView emptyView;
    private BoxAdapter adapter;

    /**
     * One callback serves all three services, and any notice simply rereads the whole list. The
     * isInvalid check skips the work once the fragment is no longer usable.
     */
    private final INotifyCallBack<UIData> notify = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData data) {
            if (!isInvalid()) {
                refresh();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list_im16, container, false);
        listView = (ListView) view.findViewById(R.id.lv_chat_list);
        emptyView = (TextView) view.findViewById(R.id.tv_chat_list_empty);
        listView.setEmptyView(emptyView);
        adapter = new BoxAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        YueyunClient.getImService().registNotifiers(notify, ImDefine.NOTIFY_CHAT_LIST_CHANGE);
        YueyunClient.getGroupService().registNotifiers(notify, GroupDefine.NOTIFY_GROUP_LIST_CHANGE,
                GroupDefine.NOTIFY_GROUP_INFO_CHANGE, GroupDefine.NOTIFY_GROUP_REMOVED);
        // The friend service registers one notice at a time with the arguments in the other order.
        // Unregistering in onDestroyView mirrors each of these three calls.
        YueyunClient.getFriendService().registNotifier(FriendDefine.NOTIFY_USER_CHANGED, notify);
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        YueyunClient.getImService().unRegistNotifiers(notify, ImDefine.NOTIFY_CHAT_LIST_CHANGE);
        YueyunClient.getGroupService().unRegistNotifiers(notify, GroupDefine.NOTIFY_GROUP_LIST_CHANGE,
                GroupDefine.NOTIFY_GROUP_INFO_CHANGE, GroupDefine.NOTIFY_GROUP_REMOVED);
        YueyunClient.getFriendService().unRegistNotifier(FriendDefine.NOTIFY_USER_CHANGED, notify);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** The message tab was chosen: the list is read again. */
    public void onCurrentSelected() {
        // The adapter check skips tab selection before onCreateView has run, because refresh needs
        // the list's adapter.
        if (!isInvalid() && adapter != null) {
            refresh();
        }
    }

    /** Reads the chat list again. */
    public void refresh() {
        // A public entry point may be called before the view exists, and without an adapter there
        // is nothing to redraw.
        if (adapter == null) {
            return;
        }
        boxes.clear();
        // With no logged-in user (id 0 or less), the list is left empty, and the empty view set in
        // onCreateView is shown instead.
        if (YueyunClient.getSelfId() > 0) {
            boxes.addAll(YueyunClient.getImService().queryChatBoxes());
        }
        adapter.notifyDataSetChanged();
    }

    public List<ChatBox> getChatBoxes() {
        return boxes;
    }

    private static boolean isSingle(ChatBox box) {
        return box.getChatType() == ImDefine.CHAT_TYPE_SINGLE;
    }

    /** The chat's name: the user's nick, or the group's name. */
    public static String nameOf(ChatBox box) {
        // Single chats use the friend service's nick. Group chats use the stored group name, then
        // the box's display name, then the chat id as text, so a group 42 with neither name shows
        // "42".
        if (isSingle(box)) {
            return YueyunClient.getFriendService().getUserNick(box.getChatId());
        }
        GroupEntity g = YueyunClient.getGroupService().queryGroup(String.valueOf(box.getChatId()));
        if (g != null && !TextUtils.isEmpty(g.getGroupName())) {
            return g.getGroupName();
        }
        return TextUtils.isEmpty(box.getDisplayName()) ? String.valueOf(box.getChatId()) : box.getDisplayName();
    }

    private static String bufferKey(ChatBox box) {
        // The key combines the chat kind and id. Single chat 42 gives "s42", the same key
        // SingleChatActivity saves its input under.
        return (isSingle(box) ? "s" : "g") + box.getChatId();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        open(getActivity(), adapter.getItem(position));
    }

    /** Opens the chat of a box: the single chat, or the group's. */
    public static void open(Context context, ChatBox box) {
        if (isSingle(box)) {
            SingleChatActivity.jump(context, box.getChatId(), nameOf(box));
        } else {
            GroupEntity g = YueyunClient.getGroupService().queryGroup(String.valueOf(box.getChatId()));
            // A group that is not stored locally opens with sponsor 0 and the normal group type.
            GroupChatActivity.jump(context, String.valueOf(box.getChatId()), nameOf(box),
                    g == null ? 0 : g.getSponsorId(), g == null ? GroupEntity.TYPE_NORMAL_GROUP : g.getType());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final ChatBox box = adapter.getItem(position);
        // A positive top time means the chat is pinned. The first menu item's label and its action
        // both follow this flag.
        final boolean top = box.getTopTime() > 0;
        String[] items = {top ? "取消置顶" : "置顶聊天", getString(R.string.im_delete_chat_im16)};
        new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String chatId = String.valueOf(box.getChatId());
                if (which == 0) {
                    // Unpinning writes an empty timestamp, while pinning writes the current time.
                    // refresh then rereads the boxes so the row's background follows the new
                    // state.
                    YueyunClient.getImService().updateTopTimestamp(top ? "" : String.valueOf(DateUtil.currentTime()), chatId);
                } else {
                    YueyunClient.getImService().deleteChat(box.getChatId(), box.getChatType());
                }
                refresh();
            }
        }).show();
        return true;
    }

    private class BoxAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return boxes.size();
        }

        @Override
        public ChatBox getItem(int position) {
            return boxes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused without a holder, so every field below is set on every
                // call to clear what the previous box left.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_list_im16, parent, false);
            }
            ChatBox box = getItem(position);
            HeadView head = (HeadView) convertView.findViewById(R.id.head_chat_box);
            TextView name = (TextView) convertView.findViewById(R.id.tv_chat_box_name);
            TextView time = (TextView) convertView.findViewById(R.id.tv_chat_box_time);
            TextView msg = (TextView) convertView.findViewById(R.id.tv_chat_box_msg);
            TextView unread = (TextView) convertView.findViewById(R.id.tv_chat_box_unread);

            if (isSingle(box)) {
                head.displayThumbHead(box.getChatId());
            } else {
                head.displayImageRes(R.drawable.icon_department_chat_logo);
            }
            name.setText(nameOf(box));
            // Pinned rows get a light grey background and others white. Both are set explicitly
            // because rows are recycled.
            convertView.setBackgroundColor(box.getTopTime() > 0 ? 0xFFF2F2F2 : 0xFFFFFFFF);

            ImMessage last = box.getLastMessage();
            // A message from today shows its time, such as "14:05". Older ones show the month and
            // day, such as "03-17". No last message leaves the time blank.
            time.setText(last == null ? "" : (DateUtil.isToday(last.getTimestamp())
                    ? DateUtil.format(last.getTimestamp(), "HH:mm") : DateUtil.format(last.getTimestamp(), "MM-dd")));
            String draft = YueyunClient.getImService().queryChatBuffer(bufferKey(box));
            if (!TextUtils.isEmpty(draft)) {
                SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.im_draft_im16));
                // The colour span covers only the draft label. Because the span is exclusive at
                // its end, the draft text appended after it keeps the default colour.
                sb.setSpan(new ForegroundColorSpan(0xFFE53935), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                msg.setText(sb.append(draft));
            } else if (last == null) {
                msg.setText("");
            } else {
                CharSequence info = ResourceUtil.getChatInfo(last.getMsgType(), last.getMsgContent(), 0);
                // For this message type, the share marker replaces the text that getChatInfo
                // produced.
                if (last.getMsgType() == ImDefine.MSG_TYPE_ORG_CONTENT) {
                    info = "[分享]";
                }
                String prefix = "";
                // A failed send takes precedence over the sender prefix, so a failed group message
                // shows only the failure marker.
                if (last.getStatus() == ImMessage.STATUS_FAILED || last.getStatus() == ImMessage.STATUS_FILE_FAILED) {
                    prefix = "[发送失败] ";
                } else if (!isSingle(box) && last.getSenderId() != YueyunClient.getSelfId() && last.getSenderId() > 0) {
                    String nick = YueyunClient.getGroupService().getMemberUserName(String.valueOf(box.getChatId()), last.getSenderId());
                    if (TextUtils.isEmpty(nick)) {
                        nick = TextUtils.isEmpty(last.getSenderName())
                                ? YueyunClient.getFriendService().getUserNick(last.getSenderId()) : last.getSenderName();
                    }
                    prefix = nick + "：";
                }
                msg.setText(prefix + info);
            }
            int n = box.getUnreadCount();
            unread.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
            // Counts above 99 are capped at "99+", so 150 shows "99+" and 5 shows "5". A count of
            // 0 hides the badge.
            unread.setText(n > 99 ? "99+" : String.valueOf(n));
            return convertView;
        }
    }
}
