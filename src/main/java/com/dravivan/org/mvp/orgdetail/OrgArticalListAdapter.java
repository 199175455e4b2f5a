/*
 * Binds a list of OrgArtical items to list rows, showing each item's title, a relative publish
 * time and a logo loaded with Glide. getView reuses recycled rows through a ViewHolder stored as
 * the row's tag, then loadUrlItemData fills it. The view with id ll_view is shown only in the
 * first row.
 */
package com.dravivan.org.mvp.orgdetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.ArrayList;

public class OrgArticalListAdapter extends BaseAdapter{

    private final Context mContext;
    /**
     * Held by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    private ArrayList<OrgArtical> mData;

    public OrgArticalListAdapter(Context context, ArrayList<OrgArtical> articalList) {
        mContext = context;
        mData = articalList;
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A new row gets a ViewHolder whose constructor stores itself as the row's tag; the
            // else branch reads it back for recycled rows.
            convertView = View.inflate(parent.getContext(), R.layout.adapter_org_detail_article_item, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        loadUrlItemData(position, holder);

        return convertView;

    }

    private void loadUrlItemData(int position, ViewHolder holder) {
        OrgArtical content = (OrgArtical)getItem(position);
        // Both branches set the visibility, because a recycled row may still carry the first row's
        // VISIBLE state.
        if (position == 0) {
            holder.llView.setVisibility(View.VISIBLE);
        } else {
            holder.llView.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(content.getTitle());
        holder.tvTime.setText(DateUtil.getTimeRange(content.getPubTime()));

        // The image URL is the zoom prefix followed by the item's logo path; the same drawable
        // appears while loading and on error.
        Glide.with(mContext)
                .load(OkHttpUtils.getPhotoUrlZoom + content.getLogo())
                .placeholder(R.drawable.xuehao_home_icon_bg_two)
                .error(R.drawable.xuehao_home_icon_bg_two)
                .into(holder.ivPic);
    }

    static class ViewHolder {
        public ViewHolder(View convertView) {
            itemRoot = convertView.findViewById(R.id.root_view);
            tvTitle = (TextView) convertView.findViewById(R.id.item_title_tv);
            tvTime = (TextView) convertView.findViewById(R.id.item_time_tv);
            tvReadCount = (TextView) convertView.findViewById(R.id.item_read_count_tv);
            ivPic = (ImageView) convertView.findViewById(R.id.item_iv);
            divider = convertView.findViewById(R.id.v_divider);
            llView = (LinearLayout) convertView.findViewById(R.id.ll_view);

            // Setting the tag here is what lets getView fetch this holder from a recycled row.
            convertView.setTag(this);
        }

        View itemRoot;
        TextView tvTitle;
        TextView tvTime;
        TextView tvReadCount;
        ImageView ivPic;
        View divider;
        LinearLayout llView;
    }
}
