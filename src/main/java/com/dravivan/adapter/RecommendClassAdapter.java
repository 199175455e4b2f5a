/*
 * Shows up to four recommended classes, each with a name, two labels, a logo and a join button.
 * getView parses the comma-separated label string and checks with the class service whether the
 * user already has the class. The button text depends on that check: "已加入" when the user has it,
 * "加入" otherwise. A tap on a row not showing "已加入" passes the class id and name to the
 * OnAddClassClickListener, which must be set before rows are tapped. setType chooses between two
 * row layouts.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.commonlibs.widget.roundedimageview.RoundedImageView;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.RecommendClassEntity;

import java.util.ArrayList;
import java.util.List;

public class RecommendClassAdapter extends BaseAdapter {

    private Context mContext;

    private List<RecommendClassEntity> mData = new ArrayList<>();

    private OnAddClassClickListener mOnAddClassClickListener;
    /**
     * The value 1 selects the alternate row layout; any other value, including the default 0, uses
     * the standard one.
     */
    private int mType;

    public interface OnAddClassClickListener{
       void onAddClassClickListener(String classId ,String className);
    }

    public RecommendClassAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Caps rows at four: six classes show four rows, three classes show three.
        return mData.size() <= 4 ? mData.size() : 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder holder;
        if (convertView == null) {
            holder = new Viewholder();
            // The layout is chosen only when a row is first inflated; a recycled view keeps its
            // layout, so setType should be called before the list is shown.
            if (mType == 1) {
                convertView = View.inflate(mContext, R.layout.adapter_recommend_class_item_two, null);
            }else {
                convertView = View.inflate(mContext, R.layout.adapter_recommend_class_item, null);
            }

            holder.tvClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
            holder.tvLabelOne = (TextView) convertView.findViewById(R.id.tv_label_one);
            holder.ivClassLogo = (RoundedImageView) convertView.findViewById(R.id.iv_class_logo);
            holder.tvLabelTwo = (TextView) convertView.findViewById(R.id.tv_label_two);
            holder.tvAddClass = (TextView) convertView.findViewById(R.id.tv_add_class);

            convertView.setTag(holder);
        }else{
            holder = (Viewholder) convertView.getTag();
        }
        final RecommendClassEntity recommendClassEntity = mData.get(position);
        holder.tvClassName.setText(recommendClassEntity.getClassName());
        String label = recommendClassEntity.getLabel();
        // Labels come from splitting on commas, so "a,b,c" shows a and b, and "a" shows a with the
        // second label blank; extra labels are dropped. Both views are set in every case, so a
        // recycled row keeps no old label.
        String[] split = label.split(",");
        if (split.length > 0) {
            holder.tvLabelOne.setText(split[0]);
        }else {
            holder.tvLabelOne.setText("");
        }

        if (split.length > 1) {
            holder.tvLabelTwo.setText(split[1]);
        }else {
            holder.tvLabelTwo.setText("");
        }

        // The logo URL is the zoom photo prefix followed directly by the entity's logo value.
        Glide.with(mContext)
                .load(OkHttpUtils.getPhotoUrlZoom + recommendClassEntity.getClassLogo())
                .into(holder.ivClassLogo);

        // The class id arrives as a string and is parsed to an int for the lookup; a non-numeric
        // id throws NumberFormatException while binding.
        boolean classExist = YueyunClient.getClassSercice().isClassExist(Integer.parseInt(recommendClassEntity.getClassID()));
        if (classExist) {
            holder.tvAddClass.setText("已加入");
            holder.tvAddClass.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        }else {
            holder.tvAddClass.setText("加入");
            holder.tvAddClass.setTextColor(mContext.getResources().getColor(R.color.title_module_color));
        }
        final Viewholder viewholder = holder;
        holder.tvAddClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap checks the button's current text rather than querying again, so a row
                // showing "已加入" ignores taps; viewholder is a final copy so the anonymous listener
                // can read it.
                if (!"已加入".equals(viewholder.tvAddClass.getText().toString().trim())) {
                    mOnAddClassClickListener.onAddClassClickListener(recommendClassEntity.getClassID(),
                            recommendClassEntity.getClassName());
                }
            }
        });

        return convertView;
    }

    public void setOnAddClassClickListener(OnAddClassClickListener onAddClassClickListener) {
        mOnAddClassClickListener = onAddClassClickListener;
    }

    public void setData(List<RecommendClassEntity> data) {
        // Keeps the caller's list itself, not a copy.
        mData = data;
    }

    public void setType(int type) {
        mType = type;
    }

    static class Viewholder {
        private TextView tvClassName;
        private RoundedImageView ivClassLogo;
        private TextView tvAddClass;
        private TextView tvLabelOne;
        private TextView tvLabelTwo;
    }
}
