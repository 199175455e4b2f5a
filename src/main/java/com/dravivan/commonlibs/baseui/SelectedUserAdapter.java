/*
 * Backs a row of selected-user avatars. It keeps its own list of UserEntity, changed through the
 * add and remove methods, each of which refreshes the view. Avatar taps go to an external
 * AdapterView.OnItemClickListener, which gets the row position from the view's tag. getIds and
 * getData expose the current selection in insertion order.
 */
package com.dravivan.commonlibs.baseui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectedUserAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserEntity> list;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * One listener is shared by all rows. The position comes from the tag set in getView, and the
     * parent passed on is always null, so listeners must not use it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null){
                mOnItemClickListener.onItemClick(null, v, (Integer)v.getTag(), v.getId());
            }
        }
    };

    public SelectedUserAdapter(Context context) {
        this.mContext = context;
        list = new ArrayList<UserEntity>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Ids are returned in list order. Each call builds a new list, so changing the result does not
     * touch the selection.
     */
    public List<Integer> getIds() {
        List<Integer> listId = new ArrayList<Integer>();
        for (int i = 0; i < list.size(); i++) {
            listId.add(list.get(i).getUserId());
        }
        return listId;
    }

    @Override
    public UserEntity getItem(int location) {
        return list.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in for the id, so ids shift whenever an earlier user is removed.
        return position;
    }

    public void addObject(UserEntity map) {
        list.add(map);
        notifyDataSetChanged();
    }

    public void addObjects(List<UserEntity> map) {
        list.addAll(map);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int location, View contentView, ViewGroup parent) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = LayoutInflater.from(mContext).inflate(R.layout.selected_user_icon,
                    parent, false);
            holder.head = (HeadView) contentView.findViewById(R.id.user_icon);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();

        }
        UserEntity user = getItem(location);
        if (user.isHasHead()) {

            // The local thumbnail file is loaded with no disk cache, so a replaced file shows on
            // the next bind. If loading fails, the default head drawable shows.
            Glide.with(mContext).load(new File(YFileHelper.getThumbPath(user.getHeadFileId()))).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.head).into(holder.head.imgHead);
        } else {
            Glide.with(mContext).load(R.drawable.head).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.head.imgHead);
        }
        // The listener and tag are set on every bind, because recycled views keep the position of
        // their last row.
        holder.head.setOnClickListener(mOnClickListener);
        holder.head.setTag(location);
        return contentView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Removal uses the entity's equals. If none matches, the list is unchanged, but the view is
     * still told to refresh.
     */
    public void removeObject(UserEntity u){
        list.remove(u);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        HeadView head;
    }

    /**
     * Returns the adapter's own list, not a copy, so outside changes take effect without
     * notifyDataSetChanged being called.
     */
    public List<UserEntity> getData(){
        return list;
    }

}
