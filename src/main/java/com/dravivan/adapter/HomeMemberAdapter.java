/*
 * Adapts a list of class member entities to rows showing a head image and a name in the class. The
 * two views are kept in a ViewHolder stored as the row's tag, so recycled rows skip the view
 * lookups.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassMemberEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The few members shown on a class home page: each one's head and name in the class.
 */
public class HomeMemberAdapter extends BaseAdapter {

    private final Context mContext;
    private List<ClassMemberEntity> mData = new ArrayList<>();

    public HomeMemberAdapter(Context context) {
        mContext = context;
    }

    /** Keeps the caller's list; call notifyDataSetChanged after changing it. */
    public void setData(List<ClassMemberEntity> data) {
        // A null list becomes an empty one, so the count is 0 rather than a crash.
        mData = data == null ? new ArrayList<ClassMemberEntity>() : data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ClassMemberEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row finds its views once and stores them as its tag, and a recycled row reads them
        // back from the tag; this relies on every row being inflated from item_home_member.
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_home_member, null);
            holder = new ViewHolder();
            holder.ivHead = (HeadView) convertView.findViewById(R.id.iv_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ClassMemberEntity member = mData.get(position);
        // The head is loaded by the member's user iid rather than by an image address.
        holder.ivHead.displayThumbHead(member.getUserIID());
        holder.tvName.setText(member.getUserName());
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    static class ViewHolder {
        HeadView ivHead;
        TextView tvName;
    }
}
