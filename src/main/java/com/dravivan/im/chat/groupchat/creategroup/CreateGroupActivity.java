/*
 * Picks several friends from the local database and makes a group of them under a name. onPicked
 * collects the user ids and takes the typed name or builds one from the self name and the picked
 * names. It then either returns both to the caller (pickForResult) or asks the server to create a
 * group of the launch type. On success it opens the new group's chat and closes this screen.
 */
package com.dravivan.im.chat.groupchat.creategroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravivan.commonlibs.R;
import com.dravivan.im.chat.common.UserPickActivity;
import com.dravivan.im.chat.groupchat.GroupChatActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a group chat: pick friends, optionally name the group (else the names of the first
 * members), then the new group's chat opens (or, through pickForResult, only the picks return). The launch type is the group's type
 * (GroupEntity.TYPE_NORMAL_GROUP 0, TYPE_MEETING 100).
 */
public class CreateGroupActivity extends UserPickActivity {
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private static final String EXTRA_PICK_ONLY = "EXTRA_PICK_ONLY";
    /** Results of pickForResult: the users picked (ArrayList of Integer) and the name typed or made. */
    public static final String RESULT_MEMBER_IDS = "member_ids";
    public static final String RESULT_GROUP_NAME = "group_name";

    /**
     * Only picks the new group's members and name, making nothing: RESULT_OK with
     * {@link #RESULT_MEMBER_IDS} and {@link #RESULT_GROUP_NAME} (SelectChatToShareActivity shares
     * into a group the caller then makes).
     */
    public static void pickForResult(android.app.Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CreateGroupActivity.class).putExtra(EXTRA_PICK_ONLY, true),
                requestCode);
    }

    public static void actionLuanch(Context context, int type) {
        Intent intent = new Intent(context, CreateGroupActivity.class).putExtra(EXTRA_TYPE, type);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name field is shown for this screen; leaving it empty is allowed and leads to a
        // built name in onPicked.
        nameEdit.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isSingle() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.im_create_group_im16);
    }

    @Override
    protected List<UserEntity> loadUsers() {
        return YueyunClient.getFriendService().queryAllFriendsFromDb();
    }

    @Override
    protected void onPicked(List<UserEntity> picks) {
        List<Integer> ids = new ArrayList<>();
        // The built name starts with the self name; a separator goes before each added name only
        // when the builder already holds text.
        StringBuilder names = new StringBuilder(YueyunClient.getAuthService().getSelfName());
        for (UserEntity u : picks) {
            ids.add(u.getUserId());
            // The length check runs before appending, so the name can pass 20 chars: with self
            // "Ann" and picks "Benjamin", "Caroline", "Dorothy", the length goes 3 → 12 → 21 and
            // "Dorothy" is left out.
            if (names.length() < 20) {
                names.append(names.length() == 0 ? "" : "、").append(u.getUserNameOrIid());
            }
        }
        String name = nameEdit.getText().toString().trim();
        // Because of trim, a field holding only spaces also gets the built name.
        if (TextUtils.isEmpty(name)) {
            name = names.toString();
        }
        if (getIntent().getBooleanExtra(EXTRA_PICK_ONLY, false)) {
            // ids is declared as List, which is not Serializable; copying it into an ArrayList
            // makes putExtra take the Serializable overload for RESULT_MEMBER_IDS.
            setResult(RESULT_OK, new Intent().putExtra(RESULT_MEMBER_IDS, new ArrayList<>(ids))
                    .putExtra(RESULT_GROUP_NAME, name));
            finish();
            return;
        }
        // Without EXTRA_TYPE the group is a normal one.
        int type = getIntent().getIntExtra(EXTRA_TYPE, GroupEntity.TYPE_NORMAL_GROUP);
        showProgress(getString(R.string.im_create_group_im16));
        YueyunClient.getGroupService().reqCreateGroup(YueyunClient.getSelfId(), YueyunClient.getAuthService().getSelfName(),
                name, ids, type, new INotifyCallBack<UIData>() {
                    @Override
                    public void notifyCallBack(UIData data) {
                        dismissProgress();
                        // A success answer whose payload is not a GroupEntity goes to the error
                        // branch like a failure.
                        if (data.isRspSuccess() && data.getData() instanceof GroupEntity) {
                            GroupEntity g = (GroupEntity) data.getData();
                            GroupChatActivity.jump(CreateGroupActivity.this, g.getGroupId(), g.getGroupName(),
                                    g.getSponsorId(), g.getType());
                            // Finishing after the jump means going back from the new chat does not
                            // return to this picker.
                            finish();
                        } else {
                            showErrorToast(data.getErrorCode());
                        }
                    }
                });
    }
}
