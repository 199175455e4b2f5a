/*
 * Builds the grid cells for the work-bench menu. Each cell takes an icon from workPlatformImages
 * and a label from the work_bench string array at the same index. The item count is padded up to a
 * multiple of 4, and any padding cell is drawn with its icon and label hidden, so the last row of
 * a four-column grid stays full.
 */
package com.dravivan.ent.workplatfrom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.ent.R;

public class WorkBenchAdapter extends BaseAdapter {


    public WorkBenchAdapter(Context context){
        mContext=context;
        // The labels are matched to workPlatformImages by index, so the string array needs at
        // least as many entries as there are images. It is stored in a static field, so each new
        // adapter overwrites it for every instance.
        workPlatformDesc=mContext.getResources().getStringArray(R.array.work_bench);
    }

    /**
     * The order of this array sets the order of the cells. Each position shown by getView reads
     * this array and workPlatformDesc at the same index.
     */
    public static int[] workPlatformImages = {R.drawable.on_work,R.drawable.off_work,R.drawable.attendance_query,
            R.drawable.leave,R.drawable.use,R.drawable.repay, R.drawable.travel,
            R.drawable.report, R.drawable.request,R.drawable.enterprise_sign
            ,R.drawable.enterprise_sign_calendar,R.drawable.share_fold};
    public static String[] workPlatformDesc ;

    private Context mContext;

    @Override
    public int getCount() {
        // The length is rounded up to the next multiple of 4. With the 12 icons here, 12 % 4 == 0,
        // so the count is 12. With 13 icons it would be 13 + (4 − 1) = 16, giving three blank
        // cells.
        return workPlatformImages.length%4==0?workPlatformImages.length:workPlatformImages.length+(4-workPlatformImages.length%4);
    }

    @Override
    public Object getItem(int position) {
        return workPlatformImages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView coverImg;
        TextView  desc;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(null == convertView){
            // The view-holder pattern is used here. A view is inflated and its children looked up
            // only when there is no recycled view, and the holder travels with the view in its
            // tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_work_platform, parent, false);
            ViewHolder carouseHolder = new ViewHolder();
            carouseHolder.coverImg = (ImageView) convertView.findViewById(R.id.image);
            carouseHolder.desc = (TextView) convertView.findViewById(R.id.desc);
            convertView.setTag(carouseHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // The selector background is reapplied on every bind, whether the view is recycled or new.
        convertView.setBackgroundResource(R.drawable.list_item_selector);

        // Positions at or past the real icon count are padding cells from getCount. They get no
        // data and are only hidden.
        if (position<workPlatformImages.length){
            viewHolder.coverImg.setImageResource(workPlatformImages[position]);
            viewHolder.desc.setText(workPlatformDesc[position]);
        }else{
            viewHolder.coverImg.setVisibility(View.INVISIBLE);
            viewHolder.desc.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }



}
