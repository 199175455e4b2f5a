/*
 * Adapts a list of school entities to single-text rows, showing each school's name. An entry whose
 * name equals SelectSchoolActivity.ADD_SCHOOL shows a fixed string resource instead.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.activity.createclass.SelectSchoolActivity;
import com.dravivan.classuilib.R;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SchoolEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The schools found by name. The trailing entry named SelectSchoolActivity.ADD_SCHOOL is drawn as
 * the "add a school" row.
 */
public class SelectSchoolAdapter extends BaseAdapter {

    private final Context mContext;
    private List<SchoolEntity> mData = new ArrayList<>();

    public SelectSchoolAdapter(Context context) {
        mContext = context;
    }

    /** Keeps the caller's list; call notifyDataSetChanged after changing it. */
    public void setData(List<SchoolEntity> data) {
        // A null list becomes an empty one, so getCount returns 0.
        mData = data == null ? new ArrayList<SchoolEntity>() : data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SchoolEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvName;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_select_school, null);
        }
        // There is no holder here, so the text view is looked up on every bind.
        tvName = (TextView) convertView.findViewById(R.id.tv_school_name);
        SchoolEntity school = mData.get(position);
        // The constant comes first, so a school with a null name falls to the else branch instead
        // of throwing; any entry with the marker name shows the add row, wherever it sits in the
        // list.
        if (SelectSchoolActivity.ADD_SCHOOL.equals(school.getSchoolName())) {
            tvName.setText(R.string.add_school_row_class15);
        } else {
            tvName.setText(school.getSchoolName());
        }
        return convertView;
    }
}
