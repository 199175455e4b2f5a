/*
 * Keeps one mixed row list for the adapter: a header and the pending friend invites from the
 * friend service, then a header and the users from the last search. rebuild recomputes that list
 * from those two sources. It runs at start, after every search, add or agree reply, and whenever
 * the friend service posts an invite or friend-list notice to the registered notifier. The
 * notifier is registered in onCreate and removed in onDestroy with the same two notice types. A
 * row click opens the user's profile, while the row's button agrees to an invite or sends a friend
 * request.
 */
package com.dravivan.im.contact.addfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.im.contact.contactinfo.ContactInfoActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;
import com.dravivan.sdklib.yueyunsdk.friend.entities.FriendInvite;

import java.util.ArrayList;
import java.util.List;

/**
 * Adding friends: the requests waiting for me (agree), and a search by phone, id or name whose
 * users can be asked to be friends. A tap on a user opens the profile.
 */
public class AddFriendActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Holds String headers, FriendInvite and UserEntity objects in display order. The adapter and
     * onItemClick both index into it by position, so it must change only together with
     * notifyDataSetChanged.
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Results of the latest search reply. They survive rebuilds caused by invite notices and are
     * cleared at the start of each search reply.
     */
    private final List<UserEntity> found = new ArrayList<>();
    private EditText keyEdit;
    private RowAdapter adapter;

    /**
     * Called for invite and friend-list notices; the isFinishing check avoids rebuilding rows for
     * a screen that is closing.
     */
    private final INotifyCallBack<UIData> notify = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData data) {
            if (!isFinishing()) {
                rebuild();
            }
        }
    };

    public static void jump(Activity activity) {
        activity.startActivity(new Intent(activity, AddFriendActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_im16);
        TitleModule title = new TitleModule(findViewById(R.id.title_container));
        title.setActionTitle(getString(R.string.im_add_friend_im16));
        title.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        keyEdit = (EditText) findViewById(R.id.edt_add_friend_key);
        keyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_add_friend_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        ListView list = (ListView) findViewById(R.id.lv_add_friend);
        adapter = new RowAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Registered with two notice types; onDestroy must unregister exactly the same pair.
        YueyunClient.getFriendService().registNotifiers(notify, FriendDefine.NOTIFY_FRIEND_INVITE,
                FriendDefine.NOTIFY_FRIEND_LIST_CHANGE);
        rebuild();
    }

    @Override
    protected void onDestroy() {
        YueyunClient.getFriendService().unRegistNotifiers(notify, FriendDefine.NOTIFY_FRIEND_INVITE,
                FriendDefine.NOTIFY_FRIEND_LIST_CHANGE);
        super.onDestroy();
    }

    /** Requests waiting for me first, then the users found. */
    private void rebuild() {
        // For example, 2 invites and 3 found users give header, 2 invites, header, 3 users: 7
        // rows. A section with no entries gets no header.
        rows.clear();
        List<FriendInvite> invites = YueyunClient.getFriendService().queryFriendInvites();
        if (!invites.isEmpty()) {
            rows.add(getString(R.string.im_new_friends_im16));
            rows.addAll(invites);
        }
        if (!found.isEmpty()) {
            rows.add(getString(R.string.im_search_im16));
            rows.addAll(found);
        }
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private void search() {
        // Trimmed so that a key of only spaces counts as empty and sends no request.
        String key = keyEdit.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        hideSoftKeyboard();
        showProgress(getString(R.string.im_search_im16));
        YueyunClient.getFriendService().reqSearchFriend(key, new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                // Dismissed before the isFinishing check, so the dialog also closes when the reply
                // arrives while the screen is closing.
                dismissProgress();
                if (isFinishing()) {
                    return;
                }
                found.clear();
                // A success whose data is not a List leaves found empty and leads to the "none"
                // toast. A failure shows its error code instead, and the old results are gone
                // either way.
                if (data.isRspSuccess() && data.getData() instanceof List) {
                    found.addAll((List<UserEntity>) data.getData());
                } else if (!data.isRspSuccess()) {
                    showErrorToast(data.getErrorCode());
                }
                // Only on success, so a failed search shows just the error toast and not also
                // "none".
                if (found.isEmpty() && data.isRspSuccess()) {
                    ToastUtils.showMessage(R.string.im_search_none_im16);
                }
                rebuild();
            }
        });
    }

    private void add(final UserEntity u) {
        YueyunClient.getFriendService().reqAddFriend(u.getUserId(), "", new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                if (data.isRspSuccess()) {
                    // After success the friend service is asked again. If the user now counts as a
                    // friend, the toast says so; otherwise it says the invite was sent.
                    ToastUtils.showMessage(YueyunClient.getFriendService().isFriend(u.getUserId())
                            ? R.string.im_friend_already_im16 : R.string.im_invite_sent_im16);
                } else {
                    showErrorToast(data.getErrorCode());
                }
                // Rebuilds even on failure, so each row's button state is read again from
                // isFriend.
                rebuild();
            }
        });
    }

    private void agree(FriendInvite invite) {
        // true answers with agreement; this screen offers no way to refuse an invite.
        YueyunClient.getFriendService().reqAnswerFriendInvite(invite.getUserId(), true, new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                if (!data.isRspSuccess()) {
                    showErrorToast(data.getErrorCode());
                }
                // rebuild reads the invite list from the friend service again, so the rows show
                // whatever it now holds.
                rebuild();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are neither type, so a tap on one does nothing.
        Object row = rows.get(position);
        if (row instanceof UserEntity) {
            ContactInfoActivity.actionLuanch(this, ((UserEntity) row).getUserId());
        } else if (row instanceof FriendInvite) {
            ContactInfoActivity.actionLuanch(this, ((FriendInvite) row).getUserId());
        }
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids change whenever the rows are rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused across types, so each branch below sets every field, including
            // the button's visibility, text and listener.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_action_im16, parent, false);
            }
            HeadView head = (HeadView) convertView.findViewById(R.id.head_user_action);
            TextView name = (TextView) convertView.findViewById(R.id.tv_user_action_name);
            TextView sub = (TextView) convertView.findViewById(R.id.tv_user_action_sub);
            Button action = (Button) convertView.findViewById(R.id.btn_user_action);
            Object row = getItem(position);
            head.setVisibility(row instanceof String ? View.GONE : View.VISIBLE);
            // Removes a listener left over from the view's previous row, so a header can never
            // fire add or agree.
            action.setOnClickListener(null);
            if (row instanceof String) {
                name.setText((String) row);
                sub.setText("");
                action.setVisibility(View.GONE);
            } else if (row instanceof FriendInvite) {
                final FriendInvite invite = (FriendInvite) row;
                head.displayThumbHead(invite.getUserId());
                // Falls back to the numeric id when the invite carries no name.
                name.setText(TextUtils.isEmpty(invite.getUserName()) ? String.valueOf(invite.getUserId()) : invite.getUserName());
                sub.setText(invite.getMsg());
                action.setVisibility(View.VISIBLE);
                action.setText(R.string.im_agree_im16);
                action.setEnabled(true);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agree(invite);
                    }
                });
            } else {
                final UserEntity u = (UserEntity) row;
                head.displayThumbHead(u.getUserId());
                name.setText(u.getUserNameOrIid());
                sub.setText("ID：" + u.getUserId());
                boolean friend = YueyunClient.getFriendService().isFriend(u.getUserId());
                // The signed-in user can appear in search results and gets no button.
                boolean self = u.getUserId() == YueyunClient.getSelfId();
                action.setVisibility(self ? View.GONE : View.VISIBLE);
                action.setText(friend ? R.string.im_friend_already_im16 : R.string.im_add_im16);
                // Disabled for existing friends; the listener is still attached, but a disabled
                // button receives no clicks.
                action.setEnabled(!friend);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        add(u);
                    }
                });
            }
            return convertView;
        }
    }
}
