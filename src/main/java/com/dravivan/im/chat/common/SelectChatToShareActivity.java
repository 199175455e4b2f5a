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
 * (2 a group, 1 a user); backing out gives no data.
 */
public class SelectChatToShareActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String CHAT_ID = "chat_id";
    public static final String CHAT_TYPE = "chat_type";
    public static final int CHAT_TYPE_USER = 1;
    public static final int CHAT_TYPE_GROUP = 2;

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
        setResult(RESULT_OK, new Intent()
                .putExtra(CHAT_ID, ids.get(position))
                .putExtra(CHAT_TYPE, types.get(position).intValue()));
        finish();
    }
}
