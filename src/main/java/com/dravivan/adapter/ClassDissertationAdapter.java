/*
 * Shows class topic entries in a RecyclerView with the publisher's nickname, date, title and a
 * logo loaded by Glide. Tapping a row opens the activity named by a class string through
 * ActivityRouter, passing the entry's URL and a fixed title in a Bundle. setData supplies both the
 * list and a flag that hides each row's title bar when true, and it doesn't redraw.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.DissertationEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.viewholder.DissertationViewHolder;

import java.util.List;

public class ClassDissertationAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * When true, every row's rlTitle is hidden; when false, it is shown.
     */
    private boolean mIsShow;
    /**
     * Null until setData runs, and getItemCount treats null as empty.
     */
    private List<DissertationEntity> mData;

    public ClassDissertationAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_class_dissertation, parent, false);
        RecyclerView.ViewHolder viewHolder = new DissertationViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DissertationViewHolder viewHolder = (DissertationViewHolder) holder;
        final DissertationEntity dissertationEntity = mData.get(position);
        // Set on every bind because a recycled holder may come from a row with another setting.
        viewHolder.rlTitle.setVisibility(mIsShow ? View.GONE : View.VISIBLE);
        viewHolder.mTvPubName.setText(YueyunClient.getFriendService().getUserNick(dissertationEntity.getPubUserID()));
        viewHolder.mTvPubTime.setText(DateUtil.formatYMD(dissertationEntity.getTimestamp()));
        viewHolder.mTvTitle.setText(dissertationEntity.getTitle());
        // Logo address is the base prefix plus the entity's logo value. The same drawable shows
        // while loading and when the load fails.
        Glide.with(mContext)
                .load(OkHttpUtils.getPhotoUrlZoom+dissertationEntity.getLogo())
                .placeholder(R.drawable.xuehao_home_icon_bg_two)
                .error(R.drawable.xuehao_home_icon_bg_two)
                .into(viewHolder.mIvLogo);
        viewHolder.llDissertation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL and title travel under the keys "URL" and "TITLE" to the activity
                // resolved at runtime from its class name.
                Bundle bundle = new Bundle();
                bundle.putString("URL", dissertationEntity.getUrl());
                bundle.putString("TITLE", "班级专题");
                ActivityRouter.jump(mContext, "com.dravivan.org.UserProtocolActivity", bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return null == mData ? 0 : mData.size();
    }

    /**
     * Replaces the list and flag together without redrawing, so the caller must notify.
     */
    public void setData(List<DissertationEntity> data,boolean isShow) {
        this.mData = data;
        mIsShow = isShow;
    }
}
