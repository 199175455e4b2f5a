/*
 * Base holder for feed items that share a header (avatar, publisher, class name), content text,
 * time, read, praise and attachment rows, plus a body that depends on the item type and is
 * inflated into a ViewStub. The constructor records the type, finds the stub and hands it to the
 * subclass's initSubView before it resolves the shared views. As a result, subclasses fill their
 * own body fields during the super call. AlbumViewHolder, FileViewHolder and WordViewHolder pass
 * fixed types 8, 7 and 5.
 */
package com.dravivan.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.widget.ExpandTextView;
import com.dravivan.commonlibs.widget.HeadView;

/**
 * 圈子的数据对象
 */

public abstract class CircleViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set once from the subclass's constructor argument, for example 8 for AlbumViewHolder.
     */
    public int viewType;

    public HeadView ivHead;

    public TextView tvPublisher;

    public TextView tvClassName;

    public TextView tvRead;

    public ImageView ivDeleteOrReport;

    public ImageView ivRead;

    public LinearLayout llRead;

    public ExpandTextView tvContent;

    public TextView tvTime;

    public LinearLayout llPraiseUser;

    public TextView tvPraisedUser;

    public ImageView ivPraise;

    public ImageView ivPraiseUser;

    public View viewDivide;

    public TextView tvAccessory;

    public LinearLayout llAccessory;

    public ImageView ivLabel;

    /**
     * It is package-private, so concrete holders must live in this package.
     */
    CircleViewHolder(View itemView,int viewType) {
        super(itemView);
        this.viewType = viewType;
        ViewStub viewStub = (ViewStub) itemView.findViewById(R.id.viewStub);
        // This must come before the shared lookups. Once the stub is inflated, the findViewById
        // calls below search a tree that also holds the new body views.
        initSubView(viewType, viewStub);

        ivHead = (HeadView) itemView.findViewById(R.id.iv_head);
        tvPublisher = (TextView) itemView.findViewById(R.id.tv_publisher);
        tvClassName = (TextView) itemView.findViewById(R.id.tv_class_name);
        tvRead = (TextView) itemView.findViewById(R.id.tv_read);
        ivDeleteOrReport = (ImageView) itemView.findViewById(R.id.iv_delete_report);
        ivRead = (ImageView) itemView.findViewById(R.id.iv_read);
        llRead = (LinearLayout) itemView.findViewById(R.id.ll_read);
        tvContent = (ExpandTextView) itemView.findViewById(R.id.tv_content);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        llPraiseUser = (LinearLayout) itemView.findViewById(R.id.ll_praise_user);
        tvPraisedUser = (TextView) itemView.findViewById(R.id.tv_praised_users);
        ivPraise = (ImageView) itemView.findViewById(R.id.iv_praise);
        ivPraiseUser = (ImageView) itemView.findViewById(R.id.iv_praise_user);
        // Kept as a plain View because no cast is needed.
        viewDivide = itemView.findViewById(R.id.view_divide);
        tvAccessory = (TextView) itemView.findViewById(R.id.tv_accessory);
        llAccessory = (LinearLayout) itemView.findViewById(R.id.ll_accessory);
        ivLabel = (ImageView) itemView.findViewById(R.id.ivLabel);
    }


    /**
     * Called once from the constructor, with a stub that is null if the layout lacks
     * R.id.viewStub. An implementation may inflate a body layout into it or leave it untouched, as
     * WordViewHolder does.
     */
    public abstract void initSubView(int viewType, ViewStub viewStub);

}
