/*
 * Binds coin records to rows. setData replaces the held list and redraws it, while addDatas
 * appends without notifying. Each row shows the record's text, its time as yyyy-MM-dd HH:mm, and a
 * signed count followed by the coin kind.
 */
package com.dravivan.app.personalcenter;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.sdklib.yueyunsdk.property.entities.PropertyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of MyPropertyActivity: why, when, and how many coins of which kind. The adapter
 * keeps its own list: setData copies the given one, addDatas appends a page.
 */
public class PropertyAdapter extends RecyclerView.Adapter<PropertyAdapter.Holder> {
    private final List<PropertyInfo> data = new ArrayList<>();

    public void setData(List<PropertyInfo> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller notifies the adapter after appending a
     * page.
     */
    public void addDatas(List<PropertyInfo> list) {
        if (list != null) {
            data.addAll(list);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_property, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PropertyInfo info = data.get(position);
        holder.desc.setText(info.getDesc());
        holder.time.setText(DateFormat.format("yyyy-MM-dd HH:mm", info.getTime()));
        int kind;
        // Any type other than gold or silver, unknown ones included, is shown as copper.
        switch (info.getType()) {
            case PropertyInfo.TYPE_GOLD:
                kind = R.string.property_gold;
                break;
            case PropertyInfo.TYPE_SILVER:
                kind = R.string.property_silver;
                break;
            default:
                kind = R.string.property_copper;
                break;
        }
        // Only positive counts get a plus sign; a negative count already carries its minus and
        // zero gets none. For example 5 gives "+5 " and -3 gives "-3 ", each followed by the
        // kind's name.
        String sign = info.getCount() > 0 ? "+" : "";
        holder.count.setText(sign + info.getCount() + " " + holder.itemView.getContext().getString(kind));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView desc, time, count;

        Holder(View view) {
            super(view);
            desc = (TextView) view.findViewById(R.id.tv_property_desc);
            time = (TextView) view.findViewById(R.id.tv_property_time);
            count = (TextView) view.findViewById(R.id.tv_property_count);
        }
    }
}
