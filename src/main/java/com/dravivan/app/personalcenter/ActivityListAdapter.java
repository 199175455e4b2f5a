/*
 * Binds ActivityDeatilEntity items to rows showing a title, a thumbnail logo, start and end dates,
 * and an apply button whose label depends on the current time. The adapter owns its list: setData
 * replaces it and addDatas appends to it. Taps are reported through an OnActivityClick listener,
 * which must be set before any row is tapped.
 */
package com.dravivan.app.personalcenter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ActivityDeatilEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityListAdapter extends RecyclerView.Adapter {


    /**
     * The adapter's own list; setData and addDatas copy items in rather than keeping the caller's
     * list.
     */
    private List<ActivityDeatilEntity> mData = new ArrayList<>();
    private OnActivityClick mOnActivityClick;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_activity_list, parent, false);
        holder = new ActivityHolder(rootView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ActivityHolder mHolder = (ActivityHolder) holder;
        // position indexes mData directly, so the list must stay in step with the change
        // notifications the caller sends.
        final ActivityDeatilEntity activityDeatilEntity = mData.get(position);

        mHolder.tvTitle.setText(activityDeatilEntity.getActivityTitle() );
        YImageLoader.getInstance().displayThumbImage(activityDeatilEntity.getActivityLogo(), mHolder.ivLogo);

        mHolder.startTime.setText(DateUtil.formatYMD(activityDeatilEntity.getStartTime()));
        mHolder.finshTime.setText(DateUtil.formatYMD(activityDeatilEntity.getFinshTimel()));


        // Compared with System.currentTimeMillis below, just like the finish time, so both are
        // read as milliseconds.
        long time = activityDeatilEntity.getApplyTime();

        // 复用的holder可能带有上一项的报名点击事件
        mHolder.tvApply.setOnClickListener(null);

        // Order matters: an activity that has ended reads 活动结束 even if its apply time is still
        // ahead. For example, finish tomorrow and apply time yesterday gives 报名结束. Only when the
        // activity has not ended and now is at or before the apply time does the button get a
        // click handler.
        if (activityDeatilEntity.getFinshTimel() < System.currentTimeMillis() ){
            mHolder.tvApply.setText("活动结束");
            mHolder.tvApply.setTextColor(Color.WHITE);
            mHolder.tvApply.setBackgroundResource(R.drawable.regist_get_code_bg);

        }else if (System.currentTimeMillis() > time){

            mHolder.tvApply.setText("报名结束");
            mHolder.tvApply.setTextColor(Color.WHITE);
            mHolder.tvApply.setBackgroundResource(R.drawable.regist_get_code_bg);
        }else {
            mHolder.tvApply.setText("立即报名");
            mHolder.tvApply.setTextColor(Color.WHITE);
            mHolder.tvApply.setBackgroundResource(R.drawable.finsh_bg);
            // Only this branch attaches a handler; the other two rely on the listener cleared
            // above.
            mHolder.tvApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnActivityClick.onApplyOnClick(activityDeatilEntity.getContentID());
                }
            });
        }

        // A whole-row tap opens the activity URL whatever the apply state.
        mHolder.llAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnActivityClick.onActionLuanchOnClick(activityDeatilEntity.getActivityUrl());
            }
        });
    }

    public void setOnActivityClick(OnActivityClick onActivityClick){
        mOnActivityClick = onActivityClick;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Replaces the contents, and null just clears them. Neither this method nor addDatas notifies
     * the RecyclerView, so callers must do it.
     */
    public void setData(List<ActivityDeatilEntity> data) {
        mData.clear();

        if (data != null) {
            mData.addAll(data);
        }
    }

    /**
     * Appends without a null check; List.addAll throws on a null argument.
     */
    public void addDatas(List<ActivityDeatilEntity> data) {
        mData.addAll(data);
    }


    /**
     * Row views are looked up once when a row is inflated, so binding does not repeat
     * findViewById.
     */
    static class ActivityHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public ImageView ivLogo;
        public TextView tvApply;
        public TextView startTime;
        public TextView finshTime;
        public LinearLayout llAll;


        public ActivityHolder(View itemView) {
            super(itemView);

            llAll = (LinearLayout) itemView.findViewById(R.id.ll_all);
            ivLogo = (ImageView) itemView.findViewById(R.id.iv_logo);
            tvApply = (TextView) itemView.findViewById(R.id.tv_apply);
            startTime = (TextView) itemView.findViewById(R.id.start_time);
            finshTime = (TextView) itemView.findViewById(R.id.finsh_time);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);

        }
    }

    /**
     * Package-private callback that ActivityListActivity implements.
     */
    interface  OnActivityClick{
        void onApplyOnClick (String contentID);
        void onActionLuanchOnClick (String url);
    }

}
