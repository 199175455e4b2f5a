/*
 * Overrides the target line of a message row so it reads as the publisher's nickname followed by a
 * fixed phrase, with the nickname tinted in the pressed-text colour.
 */
package com.dravivan.org.mvp.leavemsg;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;

public class OrgLeaveMsgAdapter extends OrgLeaveMessageAdapter {

    @Override
    protected void setTargetText(ViewHolder vh, OrgLeaveMsgEntity message) {
        String friendNickName = YueyunClient.getFriendService().getUserNick(message.getPubUserId());
        String text = friendNickName + " 发起一条留言.";
        SpannableString ss = new SpannableString(text);
        // The span ends at the nickname length plus one, so it also covers the space after it; for
        // a 3-character nickname it colours characters 0 to 3.
        ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.text_pressed)), 0, friendNickName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        vh.tvMsgTarget.setText(ss);
    }
}
