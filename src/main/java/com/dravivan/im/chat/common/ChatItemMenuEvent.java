/*
 * Builds a long-press menu for one chat message and sends the choice to the clipboard or to the
 * presenter's reply or delete action. A new listener is made for each bind and holds that message,
 * the screen and the presenter; instances share nothing.
 */
package com.dravivan.im.chat.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.sdklib.yueyunsdk.im.ImDefine;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Long press on a chat bubble: a menu to copy the text (text messages), reply to the message, or
 * delete it.
 */
public class ChatItemMenuEvent implements View.OnLongClickListener {
    /** The row's position (kept for the menu's caller; the menu acts on msg). */
    private final int position;
    private final ImMessage msg;
    private final Activity activity;
    private final BaseChatPresenter presenter;

    public ChatItemMenuEvent(int position, ImMessage msg, Activity activity, BaseChatPresenter presenter) {
        this.position = position;
        this.msg = msg;
        this.activity = activity;
        this.presenter = presenter;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false when the screen is closing or there is no message lets the press go on
        // without a menu.
        if (activity == null || activity.isFinishing() || msg == null) {
            return false;
        }
        final List<String> items = new ArrayList<>();
        // Copy is offered for text only, so the menu has two or three items and their positions
        // shift; that is why the click is matched by label and not by index.
        if (msg.getMsgType() == ImDefine.MSG_TYPE_TEXT) {
            items.add("复制");
        }
        items.add("回复");
        items.add("删除");
        new AlertDialog.Builder(activity)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same items list the dialog shows: which 0 is copy for
                        // a text message but reply for a picture.
                        String item = items.get(which);
                        if ("复制".equals(item)) {
                            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setPrimaryClip(ClipData.newPlainText("chat", msg.getMsgContent()));
                            ToastUtils.showMessage("已复制");
                        } else if ("回复".equals(item)) {
                            presenter.setReplyMessage(msg);
                        } else {
                            presenter.deleteMessage(msg);
                        }
                    }
                }).show();
        return true;
    }
}
