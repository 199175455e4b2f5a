/*
 * Fills a list of class search results, one row per ClassEntity, showing the class name, the
 * formatted class code, the creator name and a join button. Each row asks the presenter whether
 * the user already belongs to that class. A match shows the joined label and background, and the
 * button then does nothing. Otherwise a tap passes the class id and name to the registered
 * listener. The owner supplies the data, the presenter and the listener through setters before the
 * list draws any rows.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.view.AddClassContract;

import java.util.ArrayList;

public class SearchClassAdapter extends BaseAdapter {
    private ArrayList<ClassEntity> mData = new ArrayList<ClassEntity>();
    private Context mContext;
    private OnAddClassClickListener mOnAddClassClickListener;
    private AddClassContract.Presenter mPresenter;

    public SearchClassAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size() == 0 ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled. A fresh row inflates the layout and stores its holder as the view
        // tag, while a reused row reads the holder back, so the findViewById lookups run once per
        // row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.search_class_item, null);
            convertView.setTag(holder);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.btAddClass = (TextView) convertView.findViewById(R.id.bt_add_class);
            holder.classCode = (TextView) convertView.findViewById(R.id.class_code);
            holder.teacherName = (TextView) convertView.findViewById(R.id.teacher_name);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final  ClassEntity entity = mData.get(position);
        holder.tvName.setText(entity.getClassName());
        holder.classCode.setText(String.format(mContext.getString(R.string.class_code), entity.getClassCode()));
        holder.teacherName.setText(entity.getCreateName());
        // This runs for every row drawn, so setPresenter must have been called first; a non-null
        // result means the class is already joined.
        final ClassEntity myISJoinClass = mPresenter.getMyISJoinClass(entity.getClassID());
        if (myISJoinClass != null) {
            holder.btAddClass.setText("已加入");
            holder.btAddClass.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.in_class));
        }else {
            holder.btAddClass.setText(mContext.getString(R.string.add_class));
            holder.btAddClass.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.finsh_bg));
        }
        // A new listener is set on each bind and replaces the one from the row's previous
        // position, so a recycled button never acts for an old class.
        holder.btAddClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myISJoinClass == null) {
                    mOnAddClassClickListener.onAddClassClickListener(entity.getClassID(), entity.getClassName());
                }
            }
        });
        return convertView;
    }

    public void setOnAddClassClickListener(OnAddClassClickListener onAddClassClickListener) {
        this.mOnAddClassClickListener = onAddClassClickListener;
    }

    public void setData(ArrayList<ClassEntity> data) {
        // Keeps the given list itself, not a copy; the rows change only after the caller notifies
        // the adapter.
        this.mData = data;
    }

    public void setPresenter(AddClassContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    static class ViewHolder {
        TextView tvName;
        TextView classCode;
        TextView teacherName;
        TextView btAddClass;
    }

    public interface OnAddClassClickListener {

        void onAddClassClickListener(int classId, String className);
    }
}
