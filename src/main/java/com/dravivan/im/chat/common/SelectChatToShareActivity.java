package com.dravivan.im.chat.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Choose a chat to share something into: one of my group chats or one of my friends. The result
 * (RESULT_OK) carries "chat_id" (the group's id, or the friend's user id as text) and "chat_type"
 * (2 a group, 1 a user); backing out gives no data. The first row picks friends for a new group
 * instead: chat_type 2 with "member_ids" and "group_name" and no chat_id.
 */
public class SelectChatToShareActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String CHAT_ID = "chat_id";
    public static final String CHAT_TYPE = "chat_type";
    public static final int CHAT_TYPE_USER = 1;
    public static final int CHAT_TYPE_GROUP = 2;

    private static final int REQ_NEW_GROUP = 1;

    private final List<String> ids = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();

    public static void jumpForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SelectChatToShareActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        title.setTextSize(18);
        title.setText("选择聊天");
        root.addView(title);
        ListView list = new ListView(this);
        TextView empty = new TextView(this);
        empty.setPadding(pad, pad, pad, pad);
        empty.setText("没有可以分享的群聊或好友");
        root.addView(empty);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        list.setEmptyView(empty);
        setContentView(root);

        List<String> names = new ArrayList<>();
        // first row: a new group of friends picked now (no chat id; the opener makes the group)
        ids.add(null);
        types.add(CHAT_TYPE_GROUP);
        names.add("创建新群聊");
        List<GroupEntity> groups = YueyunClient.getGroupService().queryAllGroupFromDb();
        if (groups != null) {
            for (GroupEntity g : groups) {
                ids.add(g.getGroupId());
                types.add(CHAT_TYPE_GROUP);
                names.add("群聊：" + g.getGroupName());
            }
        }
        List<UserEntity> friends = YueyunClient.getFriendService().queryAllFriendsFromDb();
        if (friends != null) {
            for (UserEntity u : friends) {
                ids.add(String.valueOf(u.getUserId()));
                types.add(CHAT_TYPE_USER);
                names.add(u.getUserNameOrIid());
            }
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ids.get(position) == null) {
            com.dravivan.im.chat.groupchat.creategroup.CreateGroupActivity.pickForResult(this, REQ_NEW_GROUP);
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(CHAT_ID, ids.get(position))
                .putExtra(CHAT_TYPE, types.get(position).intValue()));
        finish();
    }

    /** A new group's picks: RESULT_OK with chat_type 2, "member_ids" and "group_name", no chat id. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_NEW_GROUP && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, new Intent(data).putExtra(CHAT_TYPE, CHAT_TYPE_GROUP));
            finish();
        }
    }
}
