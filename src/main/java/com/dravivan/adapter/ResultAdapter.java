/*
 * Lists exam result records in a ListView, one row per record with the exam name, its time range
 * and the publisher's name. Rows are reused through the ViewHolder tag. The publisher name comes
 * from the presenter, so setPresenter must be called before rows are bound. setData keeps the
 * caller's list rather than copying it.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassExamRecordEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.view.ResultContract;

import java.util.ArrayList;

public class ResultAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ClassExamRecordEntity> mData = new ArrayList<>();
    private ResultContract.Presenter mPresenter;

    public ResultAdapter(Context context) {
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
        // Every row reports id 0, so item ids carry no meaning here.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.class_result_item, null);
            convertView.setTag(holder);

            holder.tvResultName = (TextView) convertView.findViewById(R.id.tv_result_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvPubTeacher =(TextView)convertView.findViewById(R.id.tv_pub_teacher);
            holder.ivFileType =(ImageView) convertView.findViewById(R.id.iv_file_type);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        ClassExamRecordEntity entity = mData.get(position);
        // The publisher id is turned into a display name by the presenter on every bind, so this
        // call runs on the main thread for each visible row.
        String userName = mPresenter.getUserName(entity.getPublisher());

        holder.tvResultName.setText(entity.getExamName());
        holder.tvTime.setText(DateUtil.getTimeRange(entity.getTimestamp()));
        holder.tvPubTeacher.setText(userName);

        // The icon depends on the app configuration: kindergarten builds get their own result
        // icon, all others the default one.
        holder.ivFileType.setImageResource(YueyunConfigs.isKindergarten()
                ? R.drawable.kindergarten_icon_class_home_result_list
                : R.drawable.xuehao_icon_class_home_result_list);
        return convertView;
    }

    public void setData(ArrayList<ClassExamRecordEntity> data) {
        mData = data;
    }

    public void setPresenter(ResultContract.Presenter presenter) {
        mPresenter = presenter;
    }

    static class ViewHolder {
        TextView tvPubTeacher;
        TextView tvResultName;
        TextView tvTime;
        ImageView ivFileType;
    }
}
