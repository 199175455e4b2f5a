/*
 * Holds the head_item row's title, publisher, time and container views, found once when the holder
 * is made so the adapter's binding only has to fill these public fields.
 */
package com.dravivan.org.homepage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.org.R;

/**
 * A top article row (head_item) of NewArticleAdapterNew: title, publisher and time.
 */
public class HeadViewHolder extends RecyclerView.ViewHolder {
    public TextView tvTitle;
    public TextView tvPublishName;
    public TextView tvTime;
    public LinearLayout llItem;

    public HeadViewHolder(View itemView) {
        super(itemView);
        // Each cast assumes the layout's view type for that id; a missing id leaves the field
        // null.
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvPublishName = (TextView) itemView.findViewById(R.id.tv_publish_name);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
    }
}
