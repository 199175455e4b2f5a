/*
 * The adapter keeps its own list of at most MAX_SHOWN members, which setData replaces wholesale,
 * and builds each cell from that list. An empty name falls back to the user id; the name's first
 * character fills the badge and the full text fills the label. Row ids are user ids rather than
 * positions.
 */
package com.dravivan.org.mvp.orgdetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgMemberEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of member heads on the org detail screen: the first {@link #MAX_SHOWN} members, each
 * a round badge with the first character of the name, and the name below.
 */
public class UserHeaderAdapter extends BaseAdapter {
    public static final int MAX_SHOWN = 5;

    private final Context context;
    private final List<OrgMemberEntry> data = new ArrayList<>();

    public UserHeaderAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<OrgMemberEntry> members) {
        // Clearing comes first, so a null list leaves the row empty instead of keeping old heads.
        data.clear();
        if (members != null) {
            // The min bounds the copy: 8 members give indices 0 to 4, while 3 members give all 3;
            // addAll copies the references into data.
            data.addAll(members.subList(0, Math.min(MAX_SHOWN, members.size())));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public OrgMemberEntry getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with parent but attachToRoot false gives the cell the parent's layout
            // params without adding it; a recycled convertView skips inflation.
            convertView = LayoutInflater.from(context).inflate(R.layout.org_member_head_item_org, parent, false);
        }
        OrgMemberEntry member = getItem(position);
        // Falling back to the id keeps the string non-empty for substring(0, 1): user 1024 with no
        // name shows badge "1" and label "1024".
        String name = TextUtils.isEmpty(member.getName()) ? String.valueOf(member.getUserId()) : member.getName();
        ((TextView) convertView.findViewById(R.id.org_member_head_badge)).setText(name.substring(0, 1));
        ((TextView) convertView.findViewById(R.id.org_member_head_name)).setText(name);
        return convertView;
    }
}
