/*
 * Binds OrganizeContent items to list rows that show the title, the publish time and a thumbnail
 * loaded by logo id. Rows are reused through a ViewHolder stored as the view's tag. The adapter
 * reads whatever list it was last given and keeps that reference rather than a copy.
 */
package com.dravivan.org.mvp.mypubcontent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的发表的适配器
 */

public class MyPubContentAdapter extends BaseAdapter {


    /**
     * Holds the caller's list itself, and getCount and getItem read it directly, so changes the
     * caller makes to that list show on the next redraw.
     */
    List<OrganizeContent> data = new ArrayList<>();
    private Context context;

    public MyPubContentAdapter(Context context, List<OrganizeContent> data) {
        this.context = context;
        this.data = data;
    }

    public List<OrganizeContent> getData() {
        return data;
    }

    /**
     * Does not notify the ListView; callers follow it with notifyDataSetChanged.
     */
    public void setData(List<OrganizeContent> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public OrganizeContent getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and given a ViewHolder, which tags itself onto the view; a
        // recycled row returns that same holder from getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_pub_content_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        loadItemData(position, viewHolder);

        return convertView;

    }

    private void loadItemData(int position, ViewHolder viewHolder) {
        OrganizeContent item = getItem(position);

        viewHolder.title.setText(item.getName());
        // Formats as two-digit year, month and day, then 24-hour hours and minutes.
        viewHolder.time.setText(DateUtil.format(item.getTimeStamp(), "yy-MM-dd HH:mm"));

        YImageLoader.getInstance().displayThumbImage(item.getLogoId(), viewHolder.img);
    }

    class ViewHolder {
        TextView title;
        ImageView img;
        TextView time;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.tv_news_title);
            img = (ImageView) view.findViewById(R.id.iv_news_icon);
            time = (TextView) view.findViewById(R.id.tv_pub_time);
            view.setTag(this);
        }
    }
}
