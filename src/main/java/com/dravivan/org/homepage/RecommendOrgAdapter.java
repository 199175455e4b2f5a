/*
 * Supplies the grid with one cell per org in the held list. getView inflates the row layout only
 * when no recycled view is given, then loads the logo through YImageLoader with the shared round
 * options and sets the name.
 */
package com.dravivan.org.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of the recommended-orgs grid: each org's round logo and name. The list given to
 * setData is kept (the host adds to it and calls notifyDataSetChanged).
 */
public class RecommendOrgAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A single options object serves every cell: round thumbnails, with the default head picture
     * shown until the logo loads.
     */
    private final DisplayImageOptions options = new DisplayImageOptions();
    private List<OrgEntity> data = new ArrayList<>();

    public RecommendOrgAdapter(Context context) {
        this.context = context;
        options.setShowRound(true);
        options.setPlaceHolderResId(R.drawable.xuehao_head);
    }

    public void setData(List<OrgEntity> data) {
        // null becomes an empty list so that getCount never meets null; otherwise the caller's
        // list itself is held, not copied.
        this.data = data == null ? new ArrayList<OrgEntity>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public OrgEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, and hasStableIds keeps BaseAdapter's false.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The views are looked up by id on every call, whether the row is recycled or newly
        // inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_org_org3, parent, false);
        }
        OrgEntity org = getItem(position);
        ImageView logo = (ImageView) convertView.findViewById(R.id.img_head);
        TextView name = (TextView) convertView.findViewById(R.id.tv_nick);
        YImageLoader.getInstance().displayThumbImage(org.getLogoId(), logo, options);
        name.setText(org.getOrgName());
        return convertView;
    }
}
