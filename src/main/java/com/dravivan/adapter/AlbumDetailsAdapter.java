/*
 * Feeds a grid from a list of album picture entries, reusing cells and asking the shared image
 * loader for each entry's thumbnail by file id.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AlbumPicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one class album in a grid: each cell shows the picture's thumbnail (server file
 * id).
 */
public class AlbumDetailsAdapter extends BaseAdapter {

    private final Context mContext;
    private List<AlbumPicEntity> mData = new ArrayList<>();

    public AlbumDetailsAdapter(Context context) {
        mContext = context;
    }

    /** Keeps the caller's list; call notifyDataSetChanged after changing it. */
    public void setData(List<AlbumPicEntity> data) {
        // A null list becomes an empty one, so getCount and getView never see null.
        mData = data == null ? new ArrayList<AlbumPicEntity>() : data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AlbumPicEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated only when no recycled view is offered.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_album_detail_pic, null);
        }
        ImageView ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
        // Resetting to the placeholder first keeps a reused cell from showing its previous picture
        // while the thumbnail loads.
        ivPic.setImageResource(R.drawable.album_pic_placeholder_class15);
        YImageLoader.getInstance().displayThumbImage(mData.get(position).getFileId(), ivPic);
        return convertView;
    }
}
