/*
 * Shows a notice row. setData stores the list, the position and the message, then calls
 * refreshView. After the base refresh, refreshView puts the message's content into the single text
 * view. No head, time, receipt or long-press menu is set up for this row.
 */
package com.dravivan.im.chat.common.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.im.chat.common.BaseChatPresenter;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;

import java.util.List;

/**
 * A notice in the middle of the chat (message type 10): its text only, no head, time or reply.
 */
public class SystemHolder extends BaseChatHolder {
    private TextView tvSystem;

    public SystemHolder(Activity activity, BaseChatPresenter presenter) {
        super(activity, presenter);
    }

    @Override
    public View initView() {
        tvSystem = (TextView) mRootView.findViewById(R.id.tv_system_text);
        return mRootView;
    }

    @Override
    public int getHolderLayout() {
        return R.layout.chat_item_system_im16;
    }

    @Override
    public int measureMsgContentWidth() {
        return 0;
    }

    @Override
    public void setData(List<ImMessage> messages, int position) {
        this.msgList = messages;
        this.position = position;
        msg = messages.get(position);
        refreshView();
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // initView must have run first, or tvSystem is still null here and this line fails.
        tvSystem.setText(msg.getMsgContent());
    }
}
