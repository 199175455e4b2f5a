package com.dravivan.circle.circlenew.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.circle.R;
import com.dravivan.commonlibs.widget.ExpandTextView;

/**
 * One post of the circle (layout adapter_circle_item): the parts every post has (poster, time,
 * text, menu, praise / comment / forward bar) and a body that each type inflates into the
 * layout's ViewStub (R.id.viewStub) from {@link #initSubView}.
 * <p>
 * initSubView runs from this constructor, before any subclass field initializer: subclass fields
 * set there must have no initial value.
 */
public abstract class CircleViewHolder extends RecyclerView.ViewHolder {

    /** The post type this holder shows (CircleEntity.getType()). */
    public int viewType;

    /** The whole post. */
    public View circleView;

    public ImageView headIv;
    public TextView nameTv;
    public TextView timeTv;
    public ExpandTextView contentTv;
    /** "forwarded a link" and the like, next to the name. */
    public TextView urlTipTv;
    /** Opens the report / delete menu. */
    public View deleteOrReport;

    public View forwardView;
    public View praiseView;
    public ImageView praiseIcon;
    public TextView praiseTip;
    public View commentView;
    public TextView commentTip;

    public CircleViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        initSubView(viewType, (ViewStub) itemView.findViewById(R.id.viewStub));

        circleView = itemView.findViewById(R.id.circle_view);
        headIv = (ImageView) itemView.findViewById(R.id.circle_head_iv);
        nameTv = (TextView) itemView.findViewById(R.id.circle_name_tv);
        timeTv = (TextView) itemView.findViewById(R.id.circle_time_tv);
        contentTv = (ExpandTextView) itemView.findViewById(R.id.circle_content_tv);
        urlTipTv = (TextView) itemView.findViewById(R.id.circle_url_tip_tv);
        deleteOrReport = itemView.findViewById(R.id.circle_delete_report);
        forwardView = itemView.findViewById(R.id.circle_forward_view);
        praiseView = itemView.findViewById(R.id.circle_praise_view);
        praiseIcon = (ImageView) itemView.findViewById(R.id.circle_praise_icon);
        praiseTip = (TextView) itemView.findViewById(R.id.circle_praise_tip);
        commentView = itemView.findViewById(R.id.circle_comment_view);
        commentTip = (TextView) itemView.findViewById(R.id.circle_comment_tip);
    }

    /**
     * Called once, from the constructor, with the holder's type and the body's stub (null when
     * the layout has none). A ViewStub inflates only once, so this is the place.
     */
    public abstract void initSubView(int type, ViewStub stub);
}
