/*
 * Shows a list of demand entries, one row per DemandHandlePushEntry, built from item_ilaunched
 * with a title, a launch time and a status text. setData replaces the rows and addData appends to
 * them, and both call notifyDataSetChanged so the list redraws. getView reuses recycled rows
 * through a ViewHolder stored as the row's tag, then loadItemData fills the row using getTitle,
 * parseTime and parseStatus. Whether the entry has been read picks the row background.
 */
package com.dravivan.ent.demand;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.ent.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DemandHandlePushEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ILaunchedAdapter extends BaseAdapter {

    private Activity mActivity;

    /**
     * The adapter's own list: setData and addData copy entries into it, so later changes to the
     * caller's list do not change what is shown until setData is called again.
     */
    private List<DemandHandlePushEntry> mListData = new ArrayList<>();

    public ILaunchedAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Clears first, so the result is exactly the given entries; unlike addData there is no null
     * check, so list must not be null.
     */
    public void setData(List<DemandHandlePushEntry> list) {
        mListData.clear();
        mListData.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * A null list adds nothing, but the list is still told to redraw.
     */
    public void addData(List<DemandHandlePushEntry> list) {
        if (list != null) {
            mListData.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public DemandHandlePushEntry getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id names a different entry after setData reorders
        // or replaces the data.
        return position;
    }


    class ViewHolder {
        TextView demandTitle;
        TextView demandTime;
        TextView demandStatus;
        View     layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A new row is inflated only when there is none to reuse; its child views are looked up
        // once and kept in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_ilaunched, null);
            vh.demandTitle = (TextView) convertView.findViewById(R.id.demand_title);
            vh.demandTime = (TextView) convertView.findViewById(R.id.demand_time);
            vh.demandStatus = (TextView) convertView.findViewById(R.id.demand_status);
            vh.layout = convertView.findViewById(R.id.item_ilaunched_layout);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        loadItemData(position, vh);
        return convertView;
    }

    private void loadItemData(int position, ViewHolder vh) {
        vh.demandTitle.setText(getTitle(position));
        // getLaunchTime is treated as milliseconds since the epoch.
        vh.demandTime.setText(parseTime(getItem(position).getLaunchTime()));
        vh.demandStatus.setText(parseStatus(getItem(position).getHandleResult()));

        // isRead 0 gets the reverse selector; any other value gets the normal one.
        if (getItem(position).getIsRead() == 0) {
            vh.layout.setBackgroundResource(R.drawable.list_item_selector_reverse);
        }else{
            vh.layout.setBackgroundResource(R.drawable.list_item_selector);
        }
    }

    private String parseTime(long time) {
        // The formatter is built on each call and uses the device's default time zone, giving
        // zero-padded year-month-day and 24-hour time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date(time));
    }

    /**
     * Maps 0, 1, 2 and 3 to the wait_for_approve, demand_agree, demand_reject and demand_back
     * strings; any other value gives an empty string.
     */
    private String parseStatus(int status) {
        String statusString = "";
        switch (status) {
            case 0:
                statusString = mActivity.getString(R.string.wait_for_approve);
                break;
            case 1:
                statusString = mActivity.getString(R.string.demand_agree);
                break;
            case 2:
                statusString = mActivity.getString(R.string.demand_reject);
                break;
            case 3:
                statusString = mActivity.getString(R.string.demand_back);
                break;
        }
        return statusString;
    }

    /**
     * The title comes from the demand_item_title format string, filled with the signed-in user's
     * name from getSelfName and a label for the demand type.
     */
    private String getTitle(int position) {
        String title = mActivity.getString(R.string.demand_item_title);
        String parname = YueyunClient.getAuthService().getSelfName();

        String demandTypeString = "";

        // Types 1 to 6 map to their labels; any other type leaves the label empty, but the title
        // is still formatted.
        switch (getItem(position).getDemandType()) {
            case 1:
                demandTypeString = mActivity.getString(R.string.demand_leave);
                break;
            case 2:
                demandTypeString = mActivity.getString(R.string.demand_use);
                break;
            case 3:
                demandTypeString = mActivity.getString(R.string.demand_repay);
                break;
            case 4:
                demandTypeString = mActivity.getString(R.string.demand_request);
                break;
            case 5:
                demandTypeString = mActivity.getString(R.string.demand_travel);
                break;
            case 6:
                demandTypeString = mActivity.getString(R.string.demand_report);
                break;
        }


        // Arguments go in this order, so the format string's first placeholder takes the name and
        // its second takes the type label.
        return String.format(title,parname,demandTypeString);
    }
}
