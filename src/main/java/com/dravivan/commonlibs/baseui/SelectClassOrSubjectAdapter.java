/*
 * Adapter for a plain list of class names. The rows are TextViews built in code instead of
 * inflated from a layout. A row view is reused only when convertView is already a TextView. Item
 * ids are list positions.
 */
package com.dravivan.commonlibs.baseui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of SelectClassActivity: one class name a row. setData keeps the caller's list (not a
 * copy), so the caller fills it and calls notifyDataSetChanged.
 */
public class SelectClassOrSubjectAdapter extends BaseAdapter {
    private final Context mContext;
    private List<ClassEntity> mData = new ArrayList<>();

    public SelectClassOrSubjectAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<ClassEntity> data) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        mData = data == null ? new ArrayList<ClassEntity>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ClassEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null or non-TextView convertView fails the instanceof check, and a new view is built.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : null;
        if (tv == null) {
            tv = new TextView(mContext);
            // 14dp is scaled by screen density, so a density of 2.0 gives 28px; the cast truncates
            // any fraction.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                    mContext.getResources().getDisplayMetrics());
            tv.setPadding(pad, pad, pad, pad);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // The text is set on every call, because a reused view still shows the previous row's
        // name.
        tv.setText(getItem(position).getClassName());
        return tv;
    }
}
