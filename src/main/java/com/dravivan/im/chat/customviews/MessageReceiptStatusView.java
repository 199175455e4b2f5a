/*
 * Keeps the receipt status last set and shows it as text: 2 as read, 1 as delivered, and any other
 * value, 0 included, as an empty label.
 */
package com.dravivan.im.chat.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A sent message's receipt beside its bubble: nothing (0), delivered (1) or read (2).
 */
public class MessageReceiptStatusView extends TextView {
    public static final int STATUS_NONE = 0, STATUS_DELIVERED = 1, STATUS_READ = 2;

    private int currentStatus;

    public MessageReceiptStatusView(Context context) {
        super(context);
    }

    public MessageReceiptStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentStatus(int status) {
        currentStatus = status;
        // A value other than 1 or 2 is still stored as given even though nothing shows, so
        // getCurrentStatus returns it unchanged.
        setText(status == STATUS_READ ? "已读" : status == STATUS_DELIVERED ? "已送达" : "");
    }

    public int getCurrentStatus() {
        return currentStatus;
    }
}
