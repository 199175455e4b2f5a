/*
 * Runs one chat screen: onCreate sets the layout, gets the presenter, wires the views, restores
 * unsent input, subscribes to IM notices and loads the newest page. Taps on the input bar send
 * text, toggle the emoji and more panels, or start the voice recorder or a system picker, whose
 * results return in onActivityResult and reach the presenter as a local file path. The presenter
 * calls back through the IBaseChatView methods to rebind or scroll the list, show the reply bar or
 * report an error. onResume reloads vanished messages, marks the chat read and redraws the
 * background; onDestroy unregisters and releases players.
 */
package com.dravivan.im.chat.common;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.audio.AudioPlayerWrapper;
import com.dravivan.commonlibs.audio.AudioRecordActivity;
import com.dravivan.commonlibs.audio.IMPlayerWrapper;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.im.ImDefine;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A chat screen (group or single): the messages of one chat, an input bar (voice, text, emoji,
 * more: picture and file) and a bar showing the message being answered. Subclasses make the
 * presenter (which also sets mChatId, mSelfId, mChatType), name the layout (it holds the views of
 * activity_group_chat) and keep the unsent input. The chat's background is the picture its settings
 * screen stored under {@link #getBackgroundPhotoName()}.
 */
public abstract class BaseChatActivity<P extends BaseChatPresenter> extends BaseActivity
        implements View.OnClickListener, IBaseChatView {
    /**
     * Request codes that onActivityResult tells apart; the picture and file codes also choose the
     * message type that is sent.
     */
    protected static final int REQ_PICTURE = 2101;
    protected static final int REQ_FILE = 2102;
    protected static final int REQ_AUDIO = 2103;
    /**
     * A tapped grid cell's position indexes straight into this array, which is also the grid's
     * adapter data, so both always share one order.
     */
    private static final String[] EMOJI = {"😀", "😂", "😊", "😍", "😘", "😜", "😎", "😭", "😡", "👍",
            "👏", "🙏", "💪", "🌹", "🎉", "❤", "😉", "😅", "🤔", "👌"};

    protected P mPresenter;
    protected int mChatId;
    protected int mSelfId;
    protected int mChatType;
    /**
     * Both players are read when initView builds the adapter, so createPresenter must set them
     * before that; each is null-checked before it is stopped.
     */
    protected IMPlayerWrapper playWrapper;
    protected AudioPlayerWrapper mAudioPlayerWrapper;
    protected AudioManager audioManager;

    protected ListView mListView;
    protected ChatAdapter mChatAdapter;
    protected EditText mSendEdt;
    protected View btn_voice;
    protected View btn_expression;
    protected View btn_more;
    protected View btn_send;
    protected View mMorePanel;
    protected GridView mEmojiPanel;
    protected View mReplyBar;
    protected TextView mReplyText;
    /**
     * Header row of the list; tapping it loads the next older page.
     */
    private TextView mLoadMore;

    /** Makes the presenter; sets mChatId, mSelfId and mChatType (and the players) first. */
    protected abstract P createPresenter();

    protected abstract int getLayoutResource();

    /** Puts the unsent input kept for this chat into mSendEdt. */
    protected abstract void setInputBuffer();

    /** The name (YFileHelper.makePicName of it, in the user's folder) of this chat's background picture. */
    public abstract String getBackgroundPhotoName();

    /**
     * Order matters: the layout must exist before initView finds views, mPresenter must exist
     * before initView hands it to the adapter and listeners, setInputBuffer needs mSendEdt, and
     * loading comes last, once the list can be refreshed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        mPresenter = createPresenter();
        initView();
        setInputBuffer();
        registNotify();
        mPresenter.loadFirst();
    }

    protected void initView() {
        mListView = (ListView) findViewById(R.id.lv_chat);
        mLoadMore = new TextView(this);
        int pad = dp2px(10);
        mLoadMore.setPadding(pad, pad, pad, pad);
        mLoadMore.setGravity(android.view.Gravity.CENTER);
        mLoadMore.setText(R.string.im_load_earlier_im16);
        mLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // n is how many older messages were put in front. Example: with n = 20, list index
                // 20 (the header sits at 0) is message 19, the newest of the new page, just above
                // the message that was first before; with n = 0 the header is selected.
                int n = mPresenter.loadDataManual();
                if (n == 0) {
                    ToastUtils.showMessage(R.string.im_no_earlier_im16);
                }
                refreshMessages(false);
                mListView.setSelection(n);
            }
        });
        // Added before setAdapter, so each list position is one more than its message index.
        mListView.addHeaderView(mLoadMore);
        mChatAdapter = new ChatAdapter(this, mPresenter, playWrapper, mAudioPlayerWrapper);
        mListView.setAdapter(mChatAdapter);

        mSendEdt = (EditText) findViewById(R.id.edt_chat_input);
        btn_voice = findViewById(R.id.btn_voice);
        btn_expression = findViewById(R.id.btn_expression);
        btn_more = findViewById(R.id.btn_more);
        btn_send = findViewById(R.id.btn_send);
        mMorePanel = findViewById(R.id.chat_more_panel);
        mEmojiPanel = (GridView) findViewById(R.id.chat_emoji_panel);
        mReplyBar = findViewById(R.id.chat_reply_bar);
        mReplyText = (TextView) findViewById(R.id.chat_reply_text);
        btn_voice.setOnClickListener(this);
        btn_expression.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        mSendEdt.setOnClickListener(this);
        findViewById(R.id.chat_action_picture).setOnClickListener(this);
        findViewById(R.id.chat_action_file).setOnClickListener(this);
        findViewById(R.id.chat_reply_cancel).setOnClickListener(this);
        // A plain ArrayAdapter with one layout id needs that layout to be a TextView.
        mEmojiPanel.setAdapter(new ArrayAdapter<>(this, R.layout.chat_emoji_item_im16, EMOJI));
        mEmojiPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getSelectionStart is -1 when the field has no cursor; Math.max makes that an
                // insert at the start instead of an out-of-range one.
                mSendEdt.getText().insert(Math.max(0, mSendEdt.getSelectionStart()), EMOJI[position]);
            }
        });
    }

    /** Listens to the IM module for this chat. */
    protected void registNotify() {
        mPresenter.registNotify();
    }

    /**
     * Called from onDestroy; the presenter's own onDestroy unregisters as well.
     */
    protected void unRegistNotifier() {
        mPresenter.unRegistNotify();
    }

    /**
     * Also runs right after onCreate, so this markRead follows loadFirst's. The background is read
     * again on each resume, so a picture changed while away shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.reloadIfGone();
            mPresenter.markRead();
        }
        showBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playWrapper != null) {
            playWrapper.stopPlay();
        }
        if (mAudioPlayerWrapper != null) {
            mAudioPlayerWrapper.stopPlay();
        }
    }

    private void showBackground() {
        if (mListView == null) {
            return;
        }
        String path = YFileHelper.getPathByName(YFileHelper.makePicName(getBackgroundPhotoName()));
        // A missing file, or one createFromPath cannot decode (null), falls back to the plain
        // color.
        Drawable bg = new File(path).isFile() ? Drawable.createFromPath(path) : null;
        if (bg != null) {
            mListView.setBackground(bg);
        } else {
            mListView.setBackgroundResource(R.color.color_f5f5f5);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            // sendText returns false for blank text, and the input is then kept, so only sent text
            // is cleared.
            if (mPresenter.sendText(mSendEdt.getText().toString())) {
                mSendEdt.setText("");
            }
        } else if (id == R.id.btn_voice) {
            // The recorder hands back a file name under "path" and a length under "duration", read
            // in onActivityResult.
            startActivityForResult(new Intent(this, AudioRecordActivity.class), REQ_AUDIO);
        } else if (id == R.id.btn_expression) {
            // Opening one panel always hides the other, so at most one shows under the input.
            toggle(mEmojiPanel, mMorePanel);
        } else if (id == R.id.btn_more) {
            toggle(mMorePanel, mEmojiPanel);
        } else if (id == R.id.edt_chat_input) {
            // Tapping the input closes both panels so neither stays open next to the keyboard.
            mMorePanel.setVisibility(View.GONE);
            mEmojiPanel.setVisibility(View.GONE);
        } else if (id == R.id.chat_action_picture) {
            mMorePanel.setVisibility(View.GONE);
            pick("image/*", REQ_PICTURE);
        } else if (id == R.id.chat_action_file) {
            mMorePanel.setVisibility(View.GONE);
            pick("*/*", REQ_FILE);
        } else if (id == R.id.chat_reply_cancel) {
            // Null clears the reply target; the presenter then hides the bar through
            // showReplyMessage(null).
            mPresenter.setReplyMessage(null);
        }
    }

    /**
     * After hiding the other panel, flips show between visible and gone; the keyboard is hidden
     * only when show ends up visible, so a second tap just closes the panel.
     */
    private void toggle(View show, View hide) {
        hide.setVisibility(View.GONE);
        show.setVisibility(show.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (show.getVisibility() == View.VISIBLE) {
            hideSoftKeyboard();
        }
    }

    private void pick(String type, int requestCode) {
        // CATEGORY_OPENABLE asks for content that openInputStream can read, which copyToCache
        // depends on; the chooser has no title.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, null), requestCode);
        } catch (RuntimeException e) {
            ToastUtils.showMessage(R.string.im_no_picker_im16);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data stop here.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQ_AUDIO) {
            String name = data.getStringExtra("path");
            // Falls back to 1 when the extra is absent, then is narrowed to int for sendFile.
            long duration = data.getLongExtra("duration", 1);
            if (name != null) {
                mPresenter.sendFile(ImDefine.MSG_TYPE_AUDIO, YFileHelper.getPathByName(name), (int) duration);
            }
        } else if ((requestCode == REQ_PICTURE || requestCode == REQ_FILE) && data.getData() != null) {
            String path = copyToCache(data.getData());
            if (path == null) {
                ToastUtils.showMessage(R.string.im_file_unreadable_im16);
            } else {
                // Pictures and other files share the copy path and differ only in message type;
                // they are sent with duration 0.
                mPresenter.sendFile(requestCode == REQ_PICTURE ? ImDefine.MSG_TYPE_PICTURE : ImDefine.MSG_TYPE_FILE, path, 0);
            }
        }
    }

    /** Copies what the picker chose into the cache under its display name; null when it can't be read. */
    private String copyToCache(Uri uri) {
        // A file: URI already names a local path, so it is used as is without copying.
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return uri.getPath();
        }
        // Used when the provider gives no display name or the query fails; the copy still goes
        // ahead under it.
        String name = "file";
        Cursor c = null;
        try {
            c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                name = c.getString(0);
            }
        } catch (RuntimeException e) {
            YLog.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        File dir = new File(getCacheDir(), "chat_pick");
        // If the folder cannot be made, the FileOutputStream below throws and the catch returns
        // null.
        dir.mkdirs();
        // A slash would turn the name into a subpath, so slashes become underscores. Example:
        // "a/b.jpg" is stored as chat_pick/a_b.jpg.
        File out = new File(dir, name.replace('/', '_'));
        // try-with-resources closes both streams on every exit, including the early null return
        // and any exception.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            YLog.e(e);
            return null;
        }
    }

    // ------------------------------------------------------------------ IBaseChatView

    @Override
    public void refreshMessages(boolean scrollToEnd) {
        // Null until initView builds it; refreshes asked for earlier are ignored.
        if (mChatAdapter == null) {
            return;
        }
        mChatAdapter.notifyDataSetChanged();
        if (scrollToEnd) {
            // getCount includes the header row, so count - 1 is the last message.
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    /**
     * Example: with one header, message 5 is shown at list position 6.
     */
    @Override
    public void scrollToMessage(int position) {
        // the list has the "earlier messages" header in front
        mListView.setSelection(position + mListView.getHeaderViewsCount());
    }

    @Override
    public void showReplyMessage(ImMessage beReplied) {
        // Does nothing when called before initView has found the bar.
        if (mReplyBar == null) {
            return;
        }
        if (beReplied == null) {
            mReplyBar.setVisibility(View.GONE);
            return;
        }
        String nick = beReplied.getSenderName();
        // An empty or missing sender name falls back to the nick looked up by sender id.
        if (nick == null || nick.isEmpty()) {
            nick = YueyunClient.getFriendService().getUserNick(beReplied.getSenderId());
        }
        // The bar shows who is answered and a short summary built from the message's type and
        // content.
        mReplyText.setText(getString(R.string.im_reply_to_im16, nick,
                ResourceUtil.getChatInfo(beReplied.getMsgType(), beReplied.getMsgContent(), 0)));
        mReplyBar.setVisibility(View.VISIBLE);
        // Focus moves to the input so the answer can be typed at once.
        mSendEdt.requestFocus();
    }

    @Override
    public void showErrorCode(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    /**
     * The presenter's onDestroy unregisters again and marks itself destroyed, so later IM
     * callbacks are dropped; the adapter is released before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            unRegistNotifier();
            mPresenter.onDestroy();
        }
        if (mChatAdapter != null) {
            mChatAdapter.onDestroy();
        }
        // playWrapper is stopped by the presenter's onDestroy; this stops the other player.
        if (mAudioPlayerWrapper != null) {
            mAudioPlayerWrapper.stopPlay();
        }
        super.onDestroy();
    }

}
