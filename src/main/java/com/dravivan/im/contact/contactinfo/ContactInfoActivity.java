/*
 * Reads a user id and a phone flag from the intent and builds its layout in code. show fills the
 * layout first with whatever queryUserDetailAutoReq returns right away, which may be null. It
 * fills it again when the callback brings a UserEntity. show always takes the head and the id line
 * from the intent's userId, so those stay right even without details.
 */
package com.dravivan.im.contact.contactinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;

/**
 * Another user's profile: head, name, account id, signature, and the phone number when the
 * opener may show it. The user's details are asked for when they are not fresh.
 */
public class ContactInfoActivity extends BaseActivity {
    private static final String USER_ID = "USER_ID";
    private static final String SHOW_PHONE = "SHOW_PHONE";

    private int userId;
    private boolean showPhone;
    private HeadView head;
    private TextView name, detail;

    public static void actionLuanch(Context context, int userId) {
        actionLuanch(context, userId, false);
    }

    /** showPhone: also show the user's phone number (e.g. to a class's members). */
    public static void actionLuanch(Context context, int userId, boolean showPhone) {
        Intent intent = new Intent(context, ContactInfoActivity.class)
                .putExtra(USER_ID, userId)
                .putExtra(SHOW_PHONE, showPhone);
        // A context that is not an activity has no task to start into, and Android requires this
        // flag then.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing, and the screen then shows id 0.
        userId = getIntent().getIntExtra(USER_ID, 0);
        showPhone = getIntent().getBooleanExtra(SHOW_PHONE, false);
        // Converts 16 dp to pixels; at density 2.0 the padding is 32 px and, below, the head is
        // 128 px square.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        head = new HeadView(this);
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        root.addView(head, new LinearLayout.LayoutParams(size, size));
        name = new TextView(this);
        name.setTextSize(18);
        name.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(name);
        detail = new TextView(this);
        root.addView(detail);
        setContentView(root);
        // The value returned at once is shown immediately and may be null; show then uses the id
        // as the name.
        show(YueyunClient.getFriendService().queryUserDetailAutoReq(userId, new INotifyCallBack<UIData>() {
            @Override
            public void notifyCallBack(UIData data) {
                // Failed replies and non-user data are ignored, so the first rendering stays.
                if (data.isRspSuccess() && data.getData() instanceof UserEntity && !isFinishing()) {
                    show((UserEntity) data.getData());
                }
            }
        }));
    }

    private void show(UserEntity u) {
        head.displayThumbHead(userId);
        name.setText(u == null ? String.valueOf(userId) : u.getUserNameOrIid());
        StringBuilder sb = new StringBuilder("ID：").append(userId);
        // Adds the phone line only when the opener asked for it and the user has a number.
        if (u != null && showPhone && !TextUtils.isEmpty(u.getCellPhone())) {
            sb.append("\n电话：").append(u.getCellPhone());
        }
        if (u != null && !TextUtils.isEmpty(u.getSignature())) {
            sb.append("\n").append(u.getSignature());
        }
        detail.setText(sb);
    }
}
