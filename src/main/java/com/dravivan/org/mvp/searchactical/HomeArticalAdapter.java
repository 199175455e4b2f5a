/*
 * Shows articles as list rows, each with a title, a publisher name, a formatted publish date and a
 * logo. getView inflates a row only when no recycled view is given. A ViewHolder then caches the
 * row's child views in the view's tag, and loadListData fills them from the item at that position.
 * setData swaps in the whole backing list, and the publisher name is looked up through the org
 * service every time a row is bound.
 */
package com.dravivan.org.mvp.searchactical;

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
import com.dravivan.sdklib.yueyunsdk.artical.entities.Artical;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeArticalAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty rather than null, so getCount returns 0 before any setData call.
     */
    private List<Artical> articles = new ArrayList<>();

    public HomeArticalAdapter(Context context) {
        this.mContext = context;
    }
    @Override
    public int getCount() {
        // Both branches yield the list size, so this is just articles.size(); a null list passed
        // to setData makes it throw.
        return articles.size() == 0 ? 0 : articles.size();
    }


    @Override
    public Artical getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder ;
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.artivle_item1,null);
            holder = new ViewHolder(convertView);
        }else{
            // Works because the ViewHolder constructor stores itself as the tag of the view it was
            // built from.
            holder = (ViewHolder) convertView.getTag();
        }
        loadListData(holder,position);
        return convertView;

    }

    public void setData(List<Artical> articleList) {
        // Keeps the caller's list reference and does not call notifyDataSetChanged, so the caller
        // must refresh the adapter after changing or replacing data.
        this.articles = articleList;
    }

    private void loadListData(HomeArticalAdapter.ViewHolder holder, int position) {
        Artical item = getItem(position);
        holder.tvTitle1.setText(item.getTitle());
        // The org name comes from a synchronous service query made on each bind, not from the
        // article itself.
        holder.tvPublishName1.setText(YueyunClient.getOrgService().queryOrgName(item.getOrgID()));
        holder.tvTime1.setText(DateUtil.formatYMD(item.getPubTime()));
        // The image URL is the zoom prefix joined directly to the article's logo value, and the
        // same drawable serves as placeholder while loading and as fallback on error.
        Glide.with(mContext).load(OkHttpUtils.getPhotoUrlZoom + item.getLogo())
                .placeholder(R.drawable.xuehao_home_icon_bg_two)
                .error(R.drawable.xuehao_home_icon_bg_two)
                .into(holder.ivLogo);
    }

    private static class ViewHolder {
        TextView tvTitle1;
        TextView tvTime1;
        TextView tvPublishName1;
        ImageView ivLogo;
        public ViewHolder(View convertView) {
            tvTitle1 = (TextView) convertView.findViewById(R.id.tv_title1);
            tvTime1 = (TextView) convertView.findViewById(R.id.tv_time1);
            tvPublishName1 = (TextView) convertView.findViewById(R.id.tv_publish_name1);
            ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);

            // Storing the holder as the tag lets getView take it back when the row is recycled.
            convertView.setTag(this);
        }
    }

}
