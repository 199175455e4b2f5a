/*
 * Shows recommended orgs three to a row, taking them from the inherited mSourceList. Rows cycle
 * through three layouts by position modulo 3. Each row fills three name slots from consecutive
 * items, and a slot is hidden when getItem returns null for its index. Tapping a name opens the
 * org's detail screen, but taps closer than 500 ms to the last accepted tap are dropped. The last
 * row also shows a bottom margin view.
 */
package com.dravivan.org.mvp.searchorg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.org.R;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

public class RecomendOrgListAdapter extends SearchOrgListAdapter {

    /**
     * Minimum gap, in milliseconds of DateUtil.currentTime, between two accepted name taps.
     */
    private final static long EVENT_DELAY = 500L;
    /**
     * One timestamp shared by every name view in the adapter, so the debounce applies across
     * different orgs too.
     */
    private long lastClickTimestamp = 0;

    /**
     * 第一种行布局类型
     */
    private final static int VIEWTYPE_ONE = 0;

    /**
     * 第二种行布局类型
     */
    private final static int VIEWTYPE_TWO = 1;

    /**
     * 第三种行布局类型
     */
    private final static int VIEWTYPE_THREE = 2;

    /**
     * view类型总数
     */
    private final static int VIEWTYPE_COUNT = 3;

    View.OnClickListener orgClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            long curTimestamp = DateUtil.currentTime();
            // For example, a tap accepted at 1000 blocks a tap at 1300 (gap 300) but allows one at
            // 1500 (gap 500).
            if (curTimestamp - lastClickTimestamp >= EVENT_DELAY) {
                lastClickTimestamp = curTimestamp;
                // The tag is the OrgEntity set by loadSubPositemItem when the slot was bound.
                OrgEntity org = (OrgEntity) view.getTag();
                if (org != null) {
                    OrgDetailActivity.actionLuanch(mContext, org.getOrgId());
                }
            }
        }
    };

    public RecomendOrgListAdapter(Context context, ListView listView) {
        super(context, listView);
        // Removes dividers between rows.
        listView.setDividerHeight(0);
    }

    @Override
    public int getCount() {
        // Math.ceil is applied to an int and so changes nothing; the division is in double and the
        // cast truncates, giving floor((n+2)/3), which equals ceil(n/3). For example, 7 orgs give
        // 9/3 = 3 rows, 6 give 8/3 truncated to 2, and 0 give 0.
        return (int) (Math.ceil(mSourceList.size() + 2) / 3);
    }

    @Override
    public int getItemViewType(int position) {
        // Rows cycle layout one, two, three, one, and so on down the list.
        return getViewTypePosition(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must stay 3 because getViewTypePosition only returns 0, 1 or 2.
        return VIEWTYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int itemType = getItemViewType(position);
        if (itemType == VIEWTYPE_ONE) {
            convertView = loadItemView(convertView, parent, R.layout.item_recomendorglist_one, position);
        } else if (itemType == VIEWTYPE_TWO) {
            convertView = loadItemView(convertView, parent, R.layout.item_recomendorglist_two, position);
        } else if (itemType == VIEWTYPE_THREE) {
            convertView = loadItemView(convertView, parent, R.layout.item_recomendorglist_three, position);
        }
        return convertView;
    }

    private View loadItemView(View convertView, ViewGroup parent, int layoutId, int position) {

        // ListView recycles views per view type, so a reused convertView already has the layout
        // that matches this position.
        if (convertView == null) {
            LayoutInflater infater = LayoutInflater.from(mContext);
            convertView = infater.inflate(layoutId, parent, false);
            // The holder tags itself onto the view, which is why the return value is not kept.
            new RecomendHolder(convertView);
        }

        RecomendHolder holder = (RecomendHolder) convertView.getTag();
        try {
            loadItemData(holder, position);
        } catch (IndexOutOfBoundsException e) {

        }
        return convertView;
    }

    private void loadItemData(RecomendHolder holder, int position) throws IndexOutOfBoundsException {

        // Only the last row shows the bottom margin view; others hide it, since recycled rows may
        // have had it visible.
        if (position == getCount() - 1) {
            holder.bottomMarginView.setVisibility(View.VISIBLE);
        } else {
            holder.bottomMarginView.setVisibility(View.GONE);
        }

        loadSubPositemItem(holder.name1, position, 0);
        loadSubPositemItem(holder.name2, position, 1);
        loadSubPositemItem(holder.name3, position, 2);
    }

    private void loadSubPositemItem(TextView nameView, int parentPos, int subPosition) {
        // The flat index is row × 3 + slot, so row 2, slot 1 reads item 7.
        OrgEntity data = (OrgEntity) getItem(parentPos * 3 + subPosition);
        if (data == null) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(data.getOrgName());
            // The tag carries the org to orgClick, which needs no position lookup.
            nameView.setTag(data);
            nameView.setOnClickListener(orgClick);
        }
    }

    private int getViewTypePosition(int position) {
        return position % 3;
    }

    class RecomendHolder {
        TextView name1;
        TextView name2;
        TextView name3;
        View bottomMarginView;

        public RecomendHolder(View convertView) {
            name1 = (TextView) convertView.findViewById(R.id.item_txt1);
            name2 = (TextView) convertView.findViewById(R.id.item_txt2);
            name3 = (TextView) convertView.findViewById(R.id.item_txt3);
            bottomMarginView = convertView.findViewById(R.id.bottomMagin);
            convertView.setTag(this);
        }

    }

}
