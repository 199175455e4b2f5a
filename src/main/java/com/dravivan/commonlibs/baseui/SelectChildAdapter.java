/*
 * Binds one student row for a grouped, letter-indexed list whose data and grouping logic come from
 * GroupListStyleAdapter. Each row view is inflated once and keeps its child views in a Holder
 * stored as the view's tag, so recycled rows skip the lookups. Every bind sets the letter label,
 * head thumbnail, name and arrow again. The single mIsShow flag controls the arrow on every row at
 * once.
 */
package com.dravivan.commonlibs.baseui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;

/**
 * The students of SelectClassStudentActivity by pinyin letter: letter label on the first of each
 * letter, head and name. With setIsShow(true) (a click opens the growth album) each row shows an
 * arrow.
 */
public class SelectChildAdapter extends GroupListStyleAdapter<StudentEntity> {
    /**
     * Starts false, so arrows stay hidden until setIsShow(true) is called.
     */
    private boolean mIsShow;

    public SelectChildAdapter(Context context, int type) {
        super(context, type);
    }

    public void setIsShow(boolean isShow) {
        mIsShow = isShow;
        // Rows already on screen only pick up the new arrow visibility when the list redraws them.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_child_misc20, parent, false);
            holder = new Holder();
            holder.letter = (TextView) convertView.findViewById(R.id.misc20_child_letter);
            holder.head = (HeadView) convertView.findViewById(R.id.misc20_child_head);
            holder.name = (TextView) convertView.findViewById(R.id.misc20_child_name);
            holder.next = convertView.findViewById(R.id.misc20_child_next);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries the Holder set when it was first inflated.
            holder = (Holder) convertView.getTag();
        }
        StudentEntity student = (StudentEntity) getItem(position);
        // A null item returns the view unchanged, without rebinding it.
        if (student == null) {
            return convertView;
        }
        // Visibility is set in both branches because a recycled row may still have the state of
        // another position.
        if (isShowTitle(student, position)) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(String.valueOf(getFirstChar(student.getPinyin())));
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        holder.head.displayThumbHead(student.getStudentID());
        holder.name.setText(student.getStudentName());
        // The arrow is set on every bind for the same reason: recycled rows keep their old
        // visibility.
        holder.next.setVisibility(mIsShow ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static final class Holder {
        TextView letter;
        HeadView head;
        TextView name;
        View next;
    }
}
