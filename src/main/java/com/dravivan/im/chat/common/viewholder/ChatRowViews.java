/*
 * Helpers shared by the bubble row holders. bind looks up the common views into a holder's fields
 * once its root view exists. side places the bubble and sets its background by sender. bind must
 * run before side, and side also needs the holder's msg to be set.
 */
package com.dravivan.im.chat.common.viewholder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.im.chat.customviews.MessageReceiptStatusView;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;

/**
 * The views every bubble row layout has (the ids of adapter_item_chat_audio_green): found once
 * for a holder, and the bubble put on my side or the other's.
 */
final class ChatRowViews {
    private ChatRowViews() {
    }

    static void bind(BaseChatHolder h) {
        View root = h.mRootView;
        h.tvName = (TextView) root.findViewById(R.id.tv_name);
        h.tvTopDate = (TextView) root.findViewById(R.id.tv_time_sysinfo);
        h.time_and_divider = root.findViewById(R.id.time_and_divider);
        h.time_divider = root.findViewById(R.id.time_divider);
        h.tvHeadMine = (HeadView) root.findViewById(R.id.tv_head_mine);
        h.tvHeadOther = (HeadView) root.findViewById(R.id.tv_head_other);
        h.lineContent = (LinearLayout) root.findViewById(R.id.line_content);
        h.pSend = root.findViewById(R.id.progress_send);
        h.btnResend = root.findViewById(R.id.btn_resend);
        h.msgReceiptStatusView = (MessageReceiptStatusView) root.findViewById(R.id.message_receipt_status_view);
        h.tv_pop_time = (TextView) root.findViewById(R.id.tv_datetime);
        h.chat_pop_layout = (ViewGroup) root.findViewById(R.id.chat_pop_layout);
        // Set once here, so every row bound this way passes taps on the other person's head to the
        // holder's handler.
        h.tvHeadOther.setOnClickListener(h.onHeadOtherClick);
    }

    /** Mine on the right with the right-hand bubble, the others' on the left. */
    static void side(BaseChatHolder h) {
        // Compares the sender with the signed-in user's id: a sender equal to getSelfId() gets END
        // and the right-hand bubble.
        boolean mine = h.msg.getSenderId() == YueyunClient.getSelfId();
        // The cast requires that line_content sits in a FrameLayout in every layout that uses
        // this.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) h.lineContent.getLayoutParams();
        params.gravity = (mine ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL;
        h.lineContent.setLayoutParams(params);
        h.chat_pop_layout.setBackgroundResource(mine ? R.drawable.ic_chat_item_right_bg_new : R.drawable.ic_chat_item_left_bg_new);
    }
}
