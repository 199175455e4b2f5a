package com.dravivan.org.mvp.leavemsg;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class OrgLeaveMessageAdapter extends BaseAdapter{

    private List<OrgLeaveMsgEntity> messages = new ArrayList<>();
    OnItemClickListener onItemClickListener;

    public OrgLeaveMessageAdapter() {
    }

    /** Shows messages, the caller's list (rows inflate from their parent, so context is not kept). */
    public OrgLeaveMessageAdapter(List<OrgLeaveMsgEntity> messages, Context context) {
        this.messages = messages;
    }

    public void setMessages(List<OrgLeaveMsgEntity> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public OrgLeaveMsgEntity getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_org_leave_message, parent, false);
            new ViewHolder(convertView);
        }
        ViewHolder vh = (ViewHolder) convertView.getTag();

        final OrgLeaveMsgEntity message = getItem(position);

        vh.tvLeaveQuestion.setText(TextUtils.isEmpty(message.getSendBean().getMsgTitle()) ? "图片留言" : message.getSendBean().getMsgTitle());

        if (message.isReplyed()) {
            vh.tvReply.setText("已回复");
        } else {
            vh.tvReply.setText("");
        }

        setTitleAndItemTime(position, vh, message);

        setTargetText(vh, message);

        updateRedPoint(vh, message);

        vh.llContent.setTag(position);
        vh.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(message);
                }
            }
        });

        vh.llContent.setBackgroundColor(position % 2 != 0 ? Color.rgb(246, 252, 255) : Color.WHITE);

        return convertView;
    }

    protected void setTitleAndItemTime(int position, ViewHolder vh, OrgLeaveMsgEntity message) {
        // 拿到消息的产生时间
        long disposeTime = message.getPubTime();
        // 拿到消息的产生时间转换成年月
        String ymTime = DateUtil.format(disposeTime, "yyyy年MM月");
        // 将消息的年月设置给左边布局的展示栏
        vh.tvTitleTime.setText(ymTime);
        // 判断条目的位置
        if (position != 0) {
            // 拿到上一条条目的发送时间转换成年月
            String lastYmTime = DateUtil.format(getItem(position - 1).getPubTime(), "yyyy年MM月");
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

    protected void updateRedPoint(ViewHolder vh, OrgLeaveMsgEntity message) {

    }

    protected void setTargetText(ViewHolder vh, OrgLeaveMsgEntity message) {
        int pubId = message.getPubUserId();
        if (pubId == YueyunClient.getSelfId()) {
            String friendNickName = YueyunClient.getFriendService().getUserNick(message.getTargetUserId());
            String text = "我对 " + friendNickName + " 发起一条留言.";
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.text_pressed)), 2, friendNickName.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.tvMsgTarget.setText(ss);
        } else if (message.getTargetUserId() == YueyunClient.getSelfId()) {
            String friendNickName = YueyunClient.getFriendService().getUserNick(message.getPubUserId());
            String text = friendNickName + " 给您留言了.";
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.text_pressed)), 0, friendNickName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.tvMsgTarget.setText(ss);
        }
    }


    public void setOnItemClickListener (OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    interface OnItemClickListener {
        void onItemClick(OrgLeaveMsgEntity leaveEntity);
    }

    class ViewHolder {
        TextView tvTitleTime;
        TextView tvContentTime;
        TextView tvLeaveQuestion;
        TextView tvReply;
        TextView tvMsgTarget;
        TextView tvRedPoint;
        LinearLayout llContent;
        LinearLayout llTime;

        public ViewHolder(View convertView) {
            tvTitleTime = (TextView) convertView.findViewById(R.id.tv_title_time);
            tvContentTime = (TextView) convertView.findViewById(R.id.tv_content_time);
            tvLeaveQuestion = (TextView) convertView.findViewById(R.id.tv_leave_question);
            tvMsgTarget = (TextView) convertView.findViewById(R.id.tv_msg_target);
            tvRedPoint = (TextView) convertView.findViewById(R.id.tv_red_point);
            tvReply = (TextView) convertView.findViewById(R.id.tv_reply);
            llContent = (LinearLayout) convertView.findViewById(R.id.ll_content);
            llTime = (LinearLayout) convertView.findViewById(R.id.ll_time);
            convertView.setTag(this);
        }
    }
}
