/*
 * Holds one list row's views: a logo, a title, a time, a publisher name, a hot label and the item
 * container. Each is found once when the holder is built, so an adapter can bind rows without
 * searching the view tree again.
 */
package com.dravivan.org.homepage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.org.R;

public class OneViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivLogo;
    public TextView tvTitle;
    public TextView tvTime;
    public TextView tvPublishName;
    public TextView mTvHot;
    public LinearLayout llItem;

    /**
     * Any id missing from the inflated row layout leaves its field null, since findViewById
     * returns null.
     */
    public OneViewHolder(View itemView) {
        super(itemView);
        ivLogo = (ImageView) itemView.findViewById(R.id.iv_logo);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title1);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time1);
        tvPublishName = (TextView) itemView.findViewById(R.id.tv_publish_name1);
        llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
        mTvHot = (TextView) itemView.findViewById(R.id.tv_hot);
    }
}
