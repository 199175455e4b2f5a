package com.dravivan.org.mvp.leavemsg;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

/**
 * 留言推送的列表Adapter
 */

public class LeaveMsgPushAdapter extends OrgLeaveMessageAdapter {

    @Override
    protected void setTargetText(ViewHolder vh, OrgLeaveMsgEntity message) {
        int pubId = message.getPubUserId();
        if (pubId == YueyunClient.getSelfId()) {
            String friendNickName = YueyunClient.getFriendService().getUserNick(message.getTargetUserId());
            String text = friendNickName + " 回复了你的留言.";
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.text_pressed)), 0, friendNickName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.tvMsgTarget.setText(ss);
        } else if (message.getTargetUserId() == YueyunClient.getSelfId()) {
            String friendNickName = YueyunClient.getFriendService().getUserNick(message.getPubUserId());
            String text = friendNickName + " 给您留言了.";
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.text_pressed)), 0, friendNickName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.tvMsgTarget.setText(ss);
        }
    }

    @Override
    protected void setTitleAndItemTime(int position, ViewHolder vh, OrgLeaveMsgEntity message) {
        // 拿到处理后的消息的处理时间
        long disposeTime = message.getLastHandleTime();
        // 拿到处理后的消息的处理时间转换成年月
        String ymTime = DateUtil.format(disposeTime, "yyyy年MM月");
        // 将消息的年月设置给左边布局的展示栏
        vh.tvTitleTime.setText(ymTime);
        // 判断条目的位置
        if (position != 0) {
            // 拿到上一条条目的处理时间转换成年月
            String lastYmTime = DateUtil.format(getItem(position - 1).getLastHandleTime(), "yyyy年MM月");
            // 判断当前条目的年月和上一条的年月是否相等
            if (ymTime.equals(lastYmTime)) {
                vh.llTime.setVisibility(View.GONE);
            } else { // 如果不相等，就将左边的展示布局展示出来
                vh.llTime.setVisibility(View.VISIBLE);
            }
        } else {
            vh.llTime.setVisibility(View.VISIBLE);
        }
        // 展示左边布局中具体的时间
        String mdTime = DateUtil.format(disposeTime, "MM-dd");
        vh.tvContentTime.setText(mdTime);
    }

    @Override
    protected void updateRedPoint(ViewHolder vh, OrgLeaveMsgEntity message) {
        vh.tvRedPoint.setVisibility(message.isReaded() ? View.GONE : View.VISIBLE);
    }
}
