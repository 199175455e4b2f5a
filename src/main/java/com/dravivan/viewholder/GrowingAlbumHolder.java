/*
 * Holds the views of a growing-album entry directly, without CircleViewHolder's stub step. It
 * resolves the header, the delete or report icon, the label, the footmark text, an image grid, and
 * two content areas with separate text fields. Fields for both the photo and the no-photo layout
 * are found up front, so binding code can switch between them on a recycled holder without further
 * lookups.
 */
package com.dravivan.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.widget.ExpandTextView;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.commonlibs.widget.MultiImageViewLayout;

public class GrowingAlbumHolder extends RecyclerView.ViewHolder {

    public HeadView ivHead;
    public TextView tvPublisher;
    public TextView tvClassName;
    public ImageView ivDeleteOrReport;
    public MultiImageViewLayout multiImageView;
    public ExpandTextView tvContent;
    public TextView tvTime;
    public ExpandTextView tvContentNoPhoto;
    public LinearLayout llHasPhoto;
    public LinearLayout llNoPhoto;
    public ImageView ivLabel;
    public TextView tvFootmark;

    public GrowingAlbumHolder(View itemView) {

        super(itemView);
        // These header lookups use the same ids as CircleViewHolder's (iv_head, tv_publisher,
        // tv_class_name, iv_delete_report), so item layouts can share that header markup.
        ivHead = (HeadView) itemView.findViewById(R.id.iv_head);
        tvPublisher = (TextView) itemView.findViewById(R.id.tv_publisher);
        tvClassName = (TextView) itemView.findViewById(R.id.tv_class_name);
        ivDeleteOrReport = (ImageView) itemView.findViewById(R.id.iv_delete_report);
        multiImageView = (MultiImageViewLayout) itemView.findViewById(R.id.multi_image_view);
        tvContent = (ExpandTextView) itemView.findViewById(R.id.tv_content);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        tvContentNoPhoto = (ExpandTextView) itemView.findViewById(R.id.tv_content_no_photo);
        llHasPhoto = (LinearLayout) itemView.findViewById(R.id.ll_has_photo);
        llNoPhoto = (LinearLayout) itemView.findViewById(R.id.ll_no_photo);
        ivLabel = (ImageView) itemView.findViewById(R.id.ivLabel);
        tvFootmark = (TextView) itemView.findViewById(R.id.tvFootmark);
    }

}
