/*
 * Caches the views of one class-list row in a RecyclerView: the type title, name, code, teacher,
 * count, logo and invite marker, the notify, album and member entry rows, and an add-class button.
 * The constructor resolves every field once, so binding code can set them on recycled rows without
 * repeated lookups.
 */
package com.dravivan.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivan.classuilib.R;

/**
 * 班级模块
 */

public class ClassListHolder extends RecyclerView.ViewHolder {

    public RelativeLayout rlItem;
    public RelativeLayout rlClassMoudle;
    public TextView tvClassTypeTitle;
    public TextView tvAddClass;
    public LinearLayout llClassNotify;
    public LinearLayout llClassAblum;
    public LinearLayout llClassNumber;
    public View view;

    public TextView classCode;
    public TextView tvName;
    public TextView teacherName;
    public TextView tvCount;
    /**
     * The cast requires the view with id tv_invite_unread to be an ImageView; otherwise the
     * constructor throws ClassCastException.
     */
    public ImageView tvInviteUnread;
    public ImageView ivClassLogo;

    public ClassListHolder(View itemView) {
        super(itemView);

        // An id missing from the layout leaves its field null without error. A view of a different
        // type than the cast fails at once with ClassCastException.
        tvClassTypeTitle = (TextView) itemView.findViewById(R.id.tvClassTypeTitle);
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        classCode = (TextView) itemView.findViewById(R.id.class_code);
        teacherName = (TextView) itemView.findViewById(R.id.teacher_name);
        tvCount = (TextView) itemView.findViewById(R.id.tv_count);
        tvInviteUnread = (ImageView) itemView.findViewById(R.id.tv_invite_unread);
        ivClassLogo = (ImageView) itemView.findViewById(R.id.iv_logo);
        rlItem = (RelativeLayout) itemView.findViewById(R.id.rlItem);
        llClassNotify = (LinearLayout) itemView.findViewById(R.id.llClassNotify);
        llClassAblum = (LinearLayout) itemView.findViewById(R.id.llClassAblum);
        llClassNumber = (LinearLayout) itemView.findViewById(R.id.llClassNumber);
        // Stored as a plain View, so any view type under this id is accepted.
        view = itemView.findViewById(R.id.view);
        tvAddClass = (TextView) itemView.findViewById(R.id.tvAddClass);
        rlClassMoudle = (RelativeLayout) itemView.findViewById(R.id.rlClassMoudle);
    }

}
