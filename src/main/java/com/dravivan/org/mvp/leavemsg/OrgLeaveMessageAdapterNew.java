/*
 * Binds a list of organisation leave messages into ListView rows. getView inflates a row once and
 * caches its child views in a ViewHolder stored as the row's tag. It then fills in the unread dot,
 * title and publish date, plus the organisation's name and logo, for the item at that position.
 * Row taps go to the single OnItemClickListener set by the owner, which receives the bound message
 * entity rather than a position.
 */
package com.dravivan.org.mvp.leavemsg;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class OrgLeaveMessageAdapterNew extends BaseAdapter{

    /**
     * Starts empty so getCount returns 0 before setMessages is called.
     */
    private List<OrgLeaveMsgEntity> messages = new ArrayList<>();

    OnItemClickListener onItemClickListener;

    /**
     * Keeps the caller's list itself rather than a copy, so later edits the caller makes show up
     * after notifyDataSetChanged; the list must not be null, since getCount and getItem read it
     * directly.
     */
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
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        // A fresh row builds its holder, whose constructor attaches itself as the row's tag; a
        // recycled row just reads that tag back.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_org_leave_message_new, parent, false);
            vh = new ViewHolder(convertView);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }


        final OrgLeaveMsgEntity message = getItem(position);


        //未读消息
        vh.tvRedPoint.setVisibility(message.isReaded() ? View.GONE : View.VISIBLE);

        // A message with an empty title falls back to a fixed text label in place of the title.
        vh.tvLeaveQuestion.setText(TextUtils.isEmpty(message.getSendBean().getMsgTitle())?"图片留言":message.getSendBean().getMsgTitle());

        String mdTime = DateUtil.format(message.getPubTime(), "yyyy-MM-dd");
        vh.tvContentTime.setText(mdTime);


        // Organisation details come from the client's org service; when it returns null, the name
        // and logo views are not set during this bind.
        OrgEntity orgEntity = YueyunClient.getOrgService().getOrgDetailAutoReq(message.getOrgId());

        if (orgEntity != null) {
            vh.tvMsgTarget.setText(orgEntity.getOrgName());
            YImageLoader.getInstance().displayThumbImage(orgEntity.getLogoId(), vh.mImgLogo);
        }


        vh.llContent.setTag(position);

        // A new listener is set on every bind and captures this position's message, so a recycled
        // row always reports the item it currently shows.
        vh.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(message);
                }
            }
        });


        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    interface OnItemClickListener {
        void onItemClick(OrgLeaveMsgEntity entity);
    }

    static class ViewHolder {

        TextView tvLeaveQuestion;

        TextView tvContentTime;
        TextView tvMsgTarget;
        TextView tvRedPoint;
        ImageView mImgLogo;
        RelativeLayout llContent;


        /**
         * Looks up each child view once; the tag set at the end is what getView reads back for
         * recycled rows.
         */
        public ViewHolder(View convertView) {

            tvContentTime = ResourceUtil.findViewById(convertView, R.id.tv_content_time);
            tvLeaveQuestion =ResourceUtil.findViewById(convertView,R.id.tv_leave_question);

            tvMsgTarget = ResourceUtil.findViewById(convertView, R.id.tv_msg_target);
            tvRedPoint = ResourceUtil.findViewById(convertView, R.id.tv_red_point);
            mImgLogo = ResourceUtil.findViewById(convertView, R.id.img_logo);
            llContent = (RelativeLayout) convertView.findViewById(R.id.ll_content);

            convertView.setTag(this);
        }
    }


}
