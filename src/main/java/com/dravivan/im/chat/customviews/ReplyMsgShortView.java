package com.dravivan.im.chat.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;

/**
 * The short form of the message a reply answers, shown on top of the reply's bubble: "nick: text"
 * (or the kind of media); tapping it jumps to that message.
 */
public class ReplyMsgShortView extends LinearLayout {
    private final TextView text;
    private boolean exist;

    public ReplyMsgShortView(Context context) {
        this(context, null);
    }

    public ReplyMsgShortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(0x22000000);
        text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setMaxLines(2);
        text.setEllipsize(TextUtils.TruncateAt.END);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The answered message; null when it is not known here. */
    public void setData(ImMessage beReplied) {
        exist = beReplied != null;
        if (beReplied == null) {
            text.setText("原消息已不存在");
            return;
        }
        String nick = beReplied.getSenderName();
        if (TextUtils.isEmpty(nick)) {
            nick = YueyunClient.getFriendService().getUserNick(beReplied.getSenderId());
        }
        text.setText(nick + "：" + ResourceUtil.getChatInfo(beReplied.getMsgType(), beReplied.getMsgContent(), 0));
    }

    /** Whether setData was given a message, which can then be jumped to. */
    public boolean isBeRepliedMsgExist() {
        return exist;
    }

    /** Keeps the text within the bubble's width (px); 0 or less: no limit. */
    public void adjustWidth(int maxWidth) {
        int min = (int) (120 * getResources().getDisplayMetrics().density);
        text.setMaxWidth(maxWidth > 0 ? Math.max(maxWidth, min) : Integer.MAX_VALUE);
    }

    public TextView getTextView() {
        return text;
    }
}
