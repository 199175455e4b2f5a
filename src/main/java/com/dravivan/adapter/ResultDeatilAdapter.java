/*
 * Shows exam scores as a grid built at bind time. Each Examination's result content is a
 * comma-separated list of type:score items, and list row N shows item N from every examination.
 * setDate parses the data and notifies the list. getView then fills the row's LinearLayout with
 * TextViews: the type from the first examination followed by one score per examination.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.sdklib.yueyunsdk.classes.entities.Examination;

import java.util.ArrayList;
import java.util.List;

public class ResultDeatilAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Becomes the row count: the item count of the last non-empty result content parsed. Every
     * parsed array is indexed by row position, so each must have at least that many items.
     */
    private int count=0;
    private int width;
    private List<String[]> list=new ArrayList<String[]>();

    public ResultDeatilAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setDate(List<Examination> examination){
        fixData(examination);
        notifyDataSetChanged();
    }

    /**
     * Examinations with empty result content are skipped, so they neither add a column nor change
     * count. Example: "A:90,B:85" and "A:88,B:92" give two arrays and count 2, so row 0 shows A,
     * 90, 88 and row 1 shows B, 85, 92.
     */
    public void fixData(List<Examination> examination){
        list.clear();
        count = 0;

        for (int i = 0; i < examination.size(); i++) {
            Examination e = examination.get(i);
            String s1 = e.getResultContent();
            if (!TextUtils.isEmpty(s1)) {
                String[] s = s1.split(",");
                count = s.length;
                list.add(s);
            }
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Examination getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }else{
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_examination_score, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.frameTitle =(LinearLayout) convertView.findViewById(R.id.frameTitle);
        }

        fixClassName(viewHolder.frameTitle, position);

        return convertView;
    }

    class ViewHolder{
        LinearLayout frameTitle;
    }


    /**
     * Clears the views left by a recycled row before rebuilding it. Each item is split on ':', so
     * an item with no ':' throws ArrayIndexOutOfBoundsException when the score is read.
     */
    public void fixClassName(LinearLayout frameTitle ,int position){
        frameTitle.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            String[] s = list.get(i);
            String item = s[position];
            String type = item.split(":")[0];
            String score = item.split(":")[1];

            // width is never assigned in this class, so cells get width 0 and their size comes
            // from weight 1.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight =1;

           // Only the first examination supplies the type label, so the row reads type, score,
           // score, and so on, which holds only when all examinations list types in the same
           // order.
           if (i == 0) {
                TextView tv = new TextView(mContext);
                tv.setText(type);
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(layoutParams);
                tv.setTextSize(14);
                tv.setTextColor( ContextCompat.getColor(mContext,R.color.title_module_color));
                frameTitle.addView(tv);
            }

            TextView tv = new TextView(mContext);
            tv.setText(score);
            tv.setLayoutParams(layoutParams);
            tv.setTextSize(14);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(ContextCompat.getColor(mContext,R.color.color_333333));
            frameTitle.addView(tv);
        }
    }


}
