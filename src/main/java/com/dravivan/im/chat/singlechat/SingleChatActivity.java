/*
 * Opens a one-to-one chat screen on top of BaseChatActivity. createPresenter parses the user id
 * from the intent and sets up the audio helpers and the SingleChatPresenter, and onCreate closes
 * the screen when the id is not positive. The title shows the stored nick, falling back to the
 * name extra and then to the id. Unsent input is restored through setInputBuffer and saved again
 * in onDestroy.
 */
package com.dravivan.im.chat.singlechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.audio.AudioPlayerWrapper;
import com.dravivan.commonlibs.audio.IMPlayerWrapper;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.im.chat.common.BaseChatActivity;
import com.dravivan.im.contact.contactinfo.ContactInfoActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;

/**
 * A one-to-one chat with the user of EXTRA_GROUP_ID (the user id as text; EXTRA_GROUP_NAME the
 * name to show until the stored one is known). The title's right icon opens the user's profile;
 * unsent input is kept under "s" + the user id.
 */
public class SingleChatActivity extends BaseChatActivity<SingleChatPresenter> {
    public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";

    private TitleModule titleModule;

    /** For a notification or any context: FLAG_ACTIVITY_NEW_TASK is set. */
    public static Intent createIntent(Context context, int userId, String nick) {
        // Unlike jump, this adds FLAG_ACTIVITY_NEW_TASK even when the context is an Activity.
        return new Intent(context, SingleChatActivity.class)
                .putExtra(EXTRA_GROUP_ID, String.valueOf(userId))
                .putExtra(EXTRA_GROUP_NAME, nick)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void jump(Context context, int userId, String nick) {
        Intent intent = new Intent(context, SingleChatActivity.class)
                .putExtra(EXTRA_GROUP_ID, String.valueOf(userId))
                .putExtra(EXTRA_GROUP_NAME, nick);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected SingleChatPresenter createPresenter() {
        String id = getIntent().getStringExtra(EXTRA_GROUP_ID);
        try {
            // A null, blank or non-numeric extra becomes 0. onCreate then finishes the screen
            // because the id is not positive.
            mChatId = Integer.parseInt(id == null ? "" : id.trim());
        } catch (NumberFormatException e) {
            mChatId = 0;
        }
        mSelfId = YueyunClient.getSelfId();
        // Type 1 is the same value this screen's presenter passes to BaseChatPresenter.
        mChatType = 1;
        playWrapper = new IMPlayerWrapper();
        mAudioPlayerWrapper = new AudioPlayerWrapper();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return new SingleChatPresenter(this, mChatId, mSelfId, playWrapper, audioManager);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check runs after super.onCreate, so the base setup has already run before a bad id
        // closes the screen.
        if (mChatId <= 0) {
            finish();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleModule.setActionRightIcon(R.drawable.xuehao_head);
        titleModule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactInfoActivity.actionLuanch(SingleChatActivity.this, mChatId);
            }
        });
        updateTitle();
    }

    private void updateTitle() {
        // The stored nick is preferred, then the name the screen was opened with, then the numeric
        // id. A user 12 with neither name shows "12".
        String name = YueyunClient.getFriendService().getUserNickDB(mChatId);
        if (TextUtils.isEmpty(name)) {
            name = getIntent().getStringExtra(EXTRA_GROUP_NAME);
        }
        titleModule.setActionTitle(TextUtils.isEmpty(name) ? String.valueOf(mChatId) : name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // titleModule is only assigned in initView. The check keeps a resume before that point
        // from dereferencing null, and a later resume refreshes a nick that changed on the profile
        // screen.
        if (titleModule != null) {
            updateTitle();
        }
    }

    @Override
    protected void setInputBuffer() {
        // This reads under the same key that onDestroy writes, so the input left when the chat
        // closed comes back on the next opening.
        mSendEdt.setText(YueyunClient.getImService().queryChatBuffer("s" + mChatId));
    }

    @Override
    public String getBackgroundPhotoName() {
        // Self id 7 and user 12 give "712_SBG". The "_SBG" suffix keeps it apart from the group's
        // "_GBG" name for the same ids.
        return mSelfId + String.valueOf(mChatId + "_SBG");
    }

    @Override
    protected void onDestroy() {
        // Input is saved only for a valid chat whose input field exists. An empty field is saved
        // too, which replaces any earlier draft.
        if (mSendEdt != null && mChatId > 0) {
            YueyunClient.getImService().saveChatBuffer("s" + mChatId, mSendEdt.getText().toString());
        }
        super.onDestroy();
    }
}
