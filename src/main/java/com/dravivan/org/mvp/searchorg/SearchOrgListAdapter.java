/*
 * Shows organization search results in a ListView: a block of fixed title rows (none by default)
 * followed by one row per organization. setData replaces the entries and triggers a redraw.
 * getView maps each list position either to a title label or to an entry offset by the title
 * count. Each organization row gets a round logo loaded by the image loader, its name, and a badge
 * for types 4 and 5.
 */
package com.dravivan.org.mvp.searchorg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.friend.entities.HavePinEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchOrgListAdapter extends BaseAdapter {

    /**
     * Shared by every organization row: logos are drawn round, and the placeholder shows until the
     * image has loaded.
     */
    private DisplayImageOptions options;
    /**
     * Holds the rows that follow the title rows. It is only replaced wholesale by setData.
     */
    protected List<HavePinEntry> mSourceList = new ArrayList<>();
    protected LayoutInflater inflater;
    protected Context mContext;
    /**
     * Labels for the title rows, read from a string array resource and indexed by row position 0
     * to 2.
     */
    private String[] msearchType;


    public SearchOrgListAdapter(Context context, ListView parentView) {
        this.mContext = context;
        options = new DisplayImageOptions();
        options.setShowRound(true);
        options.setPlaceHolderResId(R.drawable.xuehao_head);
        parentView.setDividerHeight(1);
        msearchType = context.getResources().getStringArray(R.array.search_type);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Clears the list and copies in the given entries, so later changes to the caller's list do
     * not reach the adapter until the next setData. An empty list leaves only the title rows.
     * notifyDataSetChanged makes the ListView query the count and rows again.
     */
    public synchronized void setData(List<? extends HavePinEntry> userList) {
        mSourceList.clear();
        mSourceList.addAll(userList);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // Title rows come first. With 5 entries and a title count of 0 there are 5 rows; if a
        // subclass returned 3, there would be 8.
        return mSourceList.size() + getTitleCount();
    }

    @Override
    public Object getItem(int position) {
        // Takes an index into mSourceList, not a list position, which is why getView subtracts the
        // title count before calling it.
        return mSourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_org_list_item, parent, false);
            // The Holder constructor stores itself as the view's tag, so the read below returns
            // the holder for both new and recycled views.
            holder = new Holder(convertView);
        }

        holder = (Holder) convertView.getTag();

        // Positions below the title count show fixed labels with their own icons. Because
        // getTitleCount returns 0 here, every row takes the organization branch.
        if (position < getTitleCount()) {
            if (position == 0) {
                holder.imgHead.setImageResource(R.drawable.icon_search_im);
                holder.tvNick.setText(msearchType[position]);
            } else if (1 == position) {
                holder.imgHead.setImageResource(R.drawable.icon_search_content);
                holder.tvNick.setText(msearchType[position]);
            } else if (2 == position) {
                holder.imgHead.setImageResource(R.drawable.icon_search_friend);
                holder.tvNick.setText(msearchType[position]);
            }
        } else {
            // Converts the list position to an entry index: with a title count of 3, position 4
            // reads entry 1. The cast requires the entries passed to setData to be OrgEntity
            // instances.
            OrgEntity orgItem = (OrgEntity) getItem(position - getTitleCount());

            // The badge is hidden first because a recycled row may still show one from another
            // organization; only types 4 and 5 show it again.
            holder.imgHeadFlag.setVisibility(View.GONE);
            if (orgItem != null) {
                YImageLoader.getInstance().displayThumbImage(orgItem.getLogoId(), holder.imgHead, options);
                holder.tvNick.setText(orgItem.getOrgName());
                if (orgItem.getType() == 4) {
                    holder.imgHeadFlag.setImageResource(R.drawable.icon_act_flag);
                    holder.imgHeadFlag.setVisibility(View.VISIBLE);
                } else if (orgItem.getType() == 5) {
                    holder.imgHeadFlag.setImageResource(R.drawable.icon_offical_flag);
                    holder.imgHeadFlag.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    /**
     * Number of fixed title rows placed before the organization rows.
     */
    public int getTitleCount() {
        return 0;
    }

    class Holder {
        ImageView imgHead;
        ImageView imgHeadFlag;

        TextView tvNick;

        public Holder(View convertView) {
            imgHead = (ImageView) convertView.findViewById(R.id.img_head);
            imgHeadFlag = (ImageView) convertView.findViewById(R.id.icon_photo_flag);

            tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
            convertView.setTag(this);
        }
    }
}
