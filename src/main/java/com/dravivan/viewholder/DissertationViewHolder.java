/*
 * Caches the views of an article-style list row: the type label, class name, logo, title,
 * publisher name, publish time and an info-type icon, together with the llDissertation container
 * and the rlTitle header. The constructor looks each one up once from the inflated item view.
 */
package com.dravivan.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivan.classuilib.R;

public class DissertationViewHolder extends RecyclerView.ViewHolder{

    public LinearLayout llDissertation;
    public TextView mTvType;
    public TextView mTvClassName;
    public ImageView mIvLogo;
    public TextView mTvTitle;
    public TextView mTvPubName;
    public TextView mTvPubTime;
    public ImageView ivInfoType;
    public RelativeLayout rlTitle;

    public DissertationViewHolder(View itemView) {
        super(itemView);
        // If an id is missing from the layout, the field becomes null. If the view's type does not
        // match the cast, ClassCastException is thrown.
        mTvType = (TextView) itemView.findViewById(R.id.tvType);
        llDissertation = (LinearLayout)itemView.findViewById(R.id.llDissertation);
        mTvClassName = (TextView)itemView.findViewById(R.id.tvClassName);
        mIvLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
        mTvTitle = (TextView)itemView.findViewById(R.id.tvTitle);
        mTvPubName = (TextView)itemView.findViewById(R.id.tvPubName);
        mTvPubTime = (TextView)itemView.findViewById(R.id.tvPubTime);
        ivInfoType = (ImageView)itemView.findViewById(R.id.ivInfoType);
        rlTitle = (RelativeLayout)itemView.findViewById(R.id.rlTitle);
    }


}
