/*
 * Binds a text row. initView binds the shared row views and the content view; setData then stores
 * the list, the position and the message and calls refreshView. refreshView sets the receipt and
 * the content text, lays the row out by its side and hooks the long-press menu to the bubble. It
 * then sets the time, head, delivering, resend and reply parts, in that order. textOf turns an org
 * share's JSON into a title and a source, and any other type into its plain content.
 */
package com.dravivan.im.chat.common.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.im.chat.common.BaseChatPresenter;
import com.dravivan.im.chat.common.ChatItemMenuEvent;
import com.dravivan.sdklib.yueyunsdk.im.ImDefine;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;

import org.json.JSONObject;

import java.util.List;

/**
 * A text message's row; also a shared org article (its title and source) and any message type
 * this app does not show otherwise (its content as text).
 */
public class TextHolder extends BaseChatHolder {
    private TextView tvContent;

    public TextHolder(Activity activity, BaseChatPresenter presenter) {
        super(activity, presenter);
    }

    @Override
    public View initView() {
        ChatRowViews.bind(this);
        tvContent = (TextView) mRootView.findViewById(R.id.tv_chat_content);
        return mRootView;
    }

    @Override
    public int getHolderLayout() {
        return R.layout.chat_item_text_im16;
    }

    @Override
    public int measureMsgContentWidth() {
        // measure(0, 0) passes UNSPECIFIED specs, so the result is the text's natural width, not
        // limited by the parent.
        tvContent.measure(0, 0);
        return tvContent.getMeasuredWidth();
    }

    @Override
    public void setData(List<ImMessage> messages, int position) {
        this.msgList = messages;
        this.position = position;
        msg = messages.get(position);
        refreshView();
    }

    /** The text a row shows for the message. */
    static String textOf(ImMessage m) {
        // An org share holds JSON: webTitle T with webSourceName S gives 【分享】T, then S on a new
        // line. An empty source adds no line, and content that does not parse gives the tag alone.
        if (m.getMsgType() == ImDefine.MSG_TYPE_ORG_CONTENT) {
            try {
                JSONObject o = new JSONObject(m.getMsgContent());
                String source = o.optString("webSourceName", "");
                return "【分享】" + o.optString("webTitle", "") + (source.isEmpty() ? "" : "\n" + source);
            } catch (Exception e) {
                return "【分享】";
            }
        }
        return m.getMsgContent() == null ? "" : m.getMsgContent();
    }

    @Override
    public void refreshView() {
        super.refreshView();
        setMessageReceiptStatusView();
        tvContent.setText(textOf(msg));
        ChatRowViews.side(this);
        chat_pop_layout.setOnLongClickListener(new ChatItemMenuEvent(position, msg, getActivity(), presenter));
        setTimeComp();
        setHeadComp();
        setDelivering();
        setResend();
        setReplyMsgView();
    }
}
