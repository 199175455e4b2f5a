/*
 * Binds a list of subscribed-organisation articles to rows showing title, publishing organisation
 * name, relative time and logo. setData swaps in the caller's list by reference, and getView
 * reuses row views through a ViewHolder before loadListData fills them from the item at that
 * position.
 */
package com.dravivan.org.homepage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我订阅的机构的适配器
 */

public class MySubArticalAdapter extends BaseAdapter {


    private List<OrgArtical> articles = new ArrayList<>();
    private Context mContext;
    public MySubArticalAdapter(Context context){
        mContext = context;
    }
    @Override
    public int getCount() {
        // Both branches give the list size, so an empty list yields 0.
        return articles.size() == 0 ? 0 : articles.size();
    }

    @Override
    public OrgArtical getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views cached in a ViewHolder tag only when there is
        // no recycled view to reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.artivle_item1, null);
            viewHolder.tvTitle1 = (TextView) convertView.findViewById(R.id.tv_title1);
            viewHolder.tvTime1 = (TextView) convertView.findViewById(R.id.tv_time1);
            viewHolder.tvPublishName1 = (TextView) convertView.findViewById(R.id.tv_publish_name1);
            viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        loadListData(viewHolder, position);
        return convertView;
    }

    public void setData(List<OrgArtical> articles){
        // Keeps the given list itself rather than a copy; the caller must call
        // notifyDataSetChanged afterwards.
        this.articles = articles;

    }

    private void loadListData(ViewHolder holder, int position) {
        OrgArtical item = getItem(position);
        holder.tvTitle1.setText(item.getTitle());
        // The organisation name is looked up through the client's org service each time a row is
        // bound.
        holder.tvPublishName1.setText(YueyunClient.getOrgService().queryOrgName(item.getOrgId()));
        holder.tvTime1.setText(DateUtil.getTimeRange(item.getPubTime()));
        // The logo URL is the zoom prefix plus the article's logo value, and the same drawable is
        // shown while loading and on failure.
        Glide.with(mContext).load(OkHttpUtils.getPhotoUrlZoom + item.getLogo())
                .placeholder(R.drawable.xuehao_home_icon_bg_two)
                .error(R.drawable.xuehao_home_icon_bg_two)
                .into(holder.ivLogo);
    }

    private class ViewHolder {
        TextView tvTitle1;
        TextView tvTime1;
        TextView tvPublishName1;
        ImageView ivLogo;
    }
}
