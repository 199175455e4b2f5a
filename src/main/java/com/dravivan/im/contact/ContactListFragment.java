/*
 * Shows the contacts list, with a fixed "new friends" row at position 0 and the friends stored in
 * the local database after it. refresh rereads all friends into the shared list, and it runs on
 * creation, on resume and on any of the three friend notices. Each handler maps a list position p
 * above 0 to friends.get(p - 1). Row 0 leads to AddFriendActivity and shows the number of pending
 * invites.
 */
package com.dravivan.im.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.im.chat.singlechat.SingleChatActivity;
import com.dravivan.im.contact.addfriend.AddFriendActivity;
import com.dravivan.im.contact.contactinfo.ContactInfoActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * My contacts: a "new friends" row (with the number of requests waiting, opening AddFriendActivity),
 * then my friends. A tap on a friend opens the chat with them, a long press the profile. It follows
 * the friend module's list, request and user notices.
 */
public class ContactListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Registering and unregistering both use this one array, so exactly the notices subscribed to
     * are removed.
     */
    private static final int[] NOTICES = {FriendDefine.NOTIFY_FRIEND_LIST_CHANGE, FriendDefine.NOTIFY_FRIEND_INVITE,
            FriendDefine.NOTIFY_USER_CHANGED};

    private final List<UserEntity> friends = new ArrayList<>();
    private Adapter adapter;

    /**
     * Any of these notices rereads the whole friend list and the invite count. The callback does
     * nothing once the fragment is invalid.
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
        View view = inflater.inflate(R.layout.fragment_contact_list_im16, container, false);
        ListView list = (ListView) view.findViewById(R.id.lv_contacts);
        adapter = new Adapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        YueyunClient.getFriendService().registNotifiers(notify, NOTICES);
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        YueyunClient.getFriendService().unRegistNotifiers(notify, NOTICES);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        // The adapter check makes refresh a no-op before onCreateView has run, since there is no
        // list to update yet.
        if (adapter == null) {
            return;
        }
        friends.clear();
        friends.addAll(YueyunClient.getFriendService().queryAllFriendsFromDb());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            AddFriendActivity.jump(getActivity());
            return;
        }
        // Position 3, for example, opens the chat with friends.get(2).
        UserEntity u = friends.get(position - 1);
        SingleChatActivity.jump(getActivity(), u.getUserId(), u.getUserNameOrIid());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            // Returning false leaves the long press on the "new friends" row unconsumed, so no
            // profile opens.
            return false;
        }
        ContactInfoActivity.actionLuanch(getActivity(), friends.get(position - 1).getUserId());
        return true;
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count always includes the extra first row, so an empty friend list still shows
            // one row.
            return friends.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Row 0 has no entity and returns null.
            return position == 0 ? null : friends.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_action_im16, parent, false);
            }
            HeadView head = (HeadView) convertView.findViewById(R.id.head_user_action);
            TextView name = (TextView) convertView.findViewById(R.id.tv_user_action_name);
            TextView sub = (TextView) convertView.findViewById(R.id.tv_user_action_sub);
            Button action = (Button) convertView.findViewById(R.id.btn_user_action);
            // The shared row layout's button is hidden on every row, and recycled rows always have
            // it hidden again.
            action.setVisibility(View.GONE);
            if (position == 0) {
                head.displayImageRes(R.drawable.icon_add_circle);
                name.setText(R.string.im_new_friends_im16);
                // The pending invite count is read from the service each time this row is drawn.
                // When the count is 0, the text is blank rather than "0".
                int n = YueyunClient.getFriendService().queryFriendInvites().size();
                sub.setText(n > 0 ? String.valueOf(n) : "");
            } else {
                UserEntity u = friends.get(position - 1);
                head.displayThumbHead(u.getUserId());
                name.setText(u.getUserNameOrIid());
                // A null signature is shown as a blank line.
                sub.setText(u.getSignature() == null ? "" : u.getSignature());
            }
            return convertView;
        }
    }
}
