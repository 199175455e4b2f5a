/*
 * Binds ContentArtical items to list rows in two layouts. Items whose stickType is 1 use a compact
 * header row with title, org name and relative time, and every other item uses a row that shows
 * either one logo image or up to three photos. getItemViewType picks the layout, getView inflates
 * or reuses it through a holder kept in the view's tag, and loadHeaderData or loadListData fills
 * it. The mode set through setType decides the publisher label and which publish time a regular
 * row shows.
 */
package com.dravivan.org.homepage;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.ArrayList;

public class NewArticleAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; rows reflect changes to this list once the owner calls
     * notifyDataSetChanged.
     */
    private ArrayList<ContentArtical> mData;
    /**
     * Mode values 3 and 4 change regular rows (blank publisher for 3, fallback label and
     * getPubTime for 4); any other value, including the default 1, shows the org name and
     * getContentPubTime.
     */
    private int mType = 1;
    private DisplayImageOptions options;

    public NewArticleAdapter(ArrayList<ContentArtical> data, Context context) {
        mContext = context;
        mData = data;
        options = new DisplayImageOptions();
        options.setPlaceHolderResId(R.drawable.xuehao_home_icon_bg_two);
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
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the ListView keeps a separate
        // recycle pool per layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: stickType 1 gives type 0 (head_item); 0, 2 or any other value gives type 1
        // (artivle_item1).
        return mData.get(position).getStickType() == 1 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        HeaderViewHolder headerViewHolder = null;
        int viewtype = getItemViewType(position);

        if (convertView == null) {
            switch (viewtype) {
                case 0:
                    convertView = View.inflate(parent.getContext(), R.layout.head_item, null);
                    headerViewHolder = new HeaderViewHolder(convertView);
                    break;
                case 1:
                    convertView = View.inflate(parent.getContext(), R.layout.artivle_item1, null);
                    viewHolder = new ViewHolder(convertView);
                    break;
            }
        } else {
            // A recycled convertView comes from the pool of the same view type, so its tag holds
            // the holder class that matches this case.
            switch (viewtype) {
                case 0:
                    headerViewHolder = (HeaderViewHolder) convertView.getTag();
                    break;
                case 1:
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;
            }
        }

        // Binding runs on both new and reused views, overwriting every field the previous item
        // set.
        switch (viewtype) {
            case 0:
                loadHeaderData(headerViewHolder, position);
                break;
            case 1:
                loadListData(viewHolder, position);
                break;
        }

        return convertView;
    }

    private void loadHeaderData(HeaderViewHolder holder, int position) {
        ContentArtical entity = mData.get(position);
        // Looked up from the org service on every bind rather than cached in the adapter.
        String orgName = YueyunClient.getOrgService().queryOrgName(entity.getOrgID());
        holder.tvTitle.setText(entity.getTitle());
        holder.tvPublishName.setText(orgName);
        holder.tvTime.setText(DateUtil.getTimeRange(entity.getContentPubTime()));
    }

    private void loadListData(ViewHolder holder, int position) {
        ContentArtical entity = mData.get(position);
        String orgName = YueyunClient.getOrgService().queryOrgName(entity.getOrgID());
        // A null or empty photo string selects the single-image layout; anything else selects the
        // three-photo layout.
        if (TextUtils.isEmpty(entity.getPhotoCount())) {
            // Both sections are toggled on every bind because a reused row may still show the
            // other one.
            holder.llOne.setVisibility(View.VISIBLE);
            holder.llThree.setVisibility(View.GONE);
            holder.tvTitle1.setText(entity.getTitle());
            // For example, mode 4 with an empty org name shows "名师专栏", mode 3 shows nothing, and
            // mode 1 shows the org name even when it is empty.
            if (mType == 4) {
                if (TextUtils.isEmpty(orgName)) {
                    holder.tvPublishName1.setText("名师专栏");
                } else {
                    holder.tvPublishName1.setText(orgName);
                }
            } else if (mType == 3) {
                holder.tvPublishName1.setText("");
            } else {
                holder.tvPublishName1.setText(orgName);
            }
            if (mType == 4) {
                holder.tvTime1.setText(DateUtil.getTimeRange(entity.getPubTime()));
            } else {
                holder.tvTime1.setText(DateUtil.getTimeRange(entity.getContentPubTime()));
            }


           // The logo name is appended to the OkHttpUtils.getPhotoUrlZoom prefix; while loading or
           // on failure the placeholder drawable is shown.
           Glide.with(mContext).load(OkHttpUtils.getPhotoUrlZoom + entity.getLogo()).placeholder(R.drawable.xuehao_home_icon_bg_two).error(R.drawable.xuehao_home_icon_bg_two).into(holder.ivLogo);
        } else {
            holder.llOne.setVisibility(View.GONE);
            holder.llThree.setVisibility(View.VISIBLE);
            holder.tvTitleThree.setText(entity.getTitle());

            if (mType == 4) {
                holder.tvTimeThree.setText(DateUtil.getTimeRange(entity.getPubTime()));
            } else {
                holder.tvTimeThree.setText(DateUtil.getTimeRange(entity.getContentPubTime()));
            }
            if (mType == 4) {

                if (TextUtils.isEmpty(orgName)) {
                    holder.tvThreeTitle.setText("名师专栏");
                } else {
                    holder.tvThreeTitle.setText(orgName);
                }
            } else if (mType == 3) {
                holder.tvThreeTitle.setText("");
            } else {
                holder.tvThreeTitle.setText(orgName);
            }

            // The photo string holds comma-separated image names that feed the three photo slots.
            showMultiPicItem(holder, entity.getPhotoCount());
        }
    }

    private void showMultiPicItem(ViewHolder holder, String photoCount) {
        // For example, "a.jpg,b.jpg" splits into 2, loading imageView0 and imageView1. Names past
        // the third are ignored. A string of only commas splits into 0 entries. Unfilled slots
        // show the placeholder.
        String[] split = photoCount.split(",");
        // Every slot is set explicitly, to a photo or to the placeholder, so a reused row never
        // keeps images from an earlier item.
        if (split.length > 0) {

            Glide.with(mContext).load(OkHttpUtils.getPhotoUrlZoom + split[0]).placeholder(R.drawable.xuehao_home_icon_bg_two).error(R.drawable.xuehao_home_icon_bg_two).into(holder.imageView0);
        } else {
            Glide.with(mContext).load(R.drawable.xuehao_home_icon_bg_two).into(holder.imageView0);
        }
        if (split.length > 1) {

            Glide.with(mContext).load(OkHttpUtils.getPhotoUrlZoom + split[1]).placeholder(R.drawable.xuehao_home_icon_bg_two).error(R.drawable.xuehao_home_icon_bg_two).into(holder.imageView1);

        } else {
            Glide.with(mContext).load(R.drawable.xuehao_home_icon_bg_two).into(holder.imageView1);
        }
        if (split.length > 2) {
            Glide.with(mContext).load(OkHttpUtils.getPhotoUrlZoom + split[2]).placeholder(R.drawable.xuehao_home_icon_bg_two).error(R.drawable.xuehao_home_icon_bg_two).into(holder.imageView2);

        } else {
            Glide.with(mContext).load(R.drawable.xuehao_home_icon_bg_two).into(holder.imageView2);
        }
    }


    /**
     * Does not refresh the list; rows already on screen keep their old labels and times until they
     * are bound again.
     */
    public void setType(int type) {
        mType = type;

    }

    /**
     * Holds views from both sections of artivle_item1: the single-image block (llOne) and the
     * three-photo block (llThree).
     */
    private class ViewHolder {
        ImageView ivLogo;
        ImageView imageView0;
        ImageView imageView1;
        ImageView imageView2;
        TextView tvTitle1;
        TextView tvTime1;
        TextView tvPublishName1;


        LinearLayout llOne;

        LinearLayout llThree;
        TextView tvTitleThree;
        TextView tvThreeTitle;
        TextView tvTimeThree;

        public ViewHolder(View convertView) {
            tvTitle1 = (TextView) convertView.findViewById(R.id.tv_title1);
            tvTime1 = (TextView) convertView.findViewById(R.id.tv_time1);
            tvPublishName1 = (TextView) convertView.findViewById(R.id.tv_publish_name1);
            ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);

            llThree = (LinearLayout) convertView.findViewById(R.id.ll_three);
            tvThreeTitle = (TextView) convertView.findViewById(R.id.tv_three_title);
            tvTitleThree = (TextView) convertView.findViewById(R.id.tv_title_three);
            tvTimeThree = (TextView) convertView.findViewById(R.id.tv_time_three);
            imageView0 = (ImageView) convertView.findViewById(R.id.iv_0);
            imageView1 = (ImageView) convertView.findViewById(R.id.iv_1);
            imageView2 = (ImageView) convertView.findViewById(R.id.iv_2);
            llOne = (LinearLayout) convertView.findViewById(R.id.ll_item);
            // Stored in the tag so getView can fetch this holder when the ListView hands the view
            // back for reuse.
            convertView.setTag(this);
        }
    }

    private class HeaderViewHolder {

        TextView tvTitle;
        TextView tvTime;
        TextView tvPublishName;

        public HeaderViewHolder(View convertView) {
            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            tvPublishName = (TextView) convertView.findViewById(R.id.tv_publish_name);
            // Same tag contract as ViewHolder, for head_item rows.
            convertView.setTag(this);
        }

    }
}
