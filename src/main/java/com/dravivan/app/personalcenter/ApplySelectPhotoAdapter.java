package com.dravivan.app.personalcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the application's photo grid: each entry is a local picture name, shown from its file;
 * the entry "add_photo" is the cell that adds pictures. The list is the caller's own (not copied),
 * so the caller changes it and calls notifyDataSetChanged.
 */
public class ApplySelectPhotoAdapter extends BaseAdapter {

    static final String ADD_PHOTO = "add_photo";

    private final Context mContext;
    private List<String> mData = new ArrayList<>();

    public ApplySelectPhotoAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<String> data) {
        mData = data == null ? new ArrayList<String>() : data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_apply_photo_pc22, parent, false);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_apply_photo);
        String name = mData.get(position);
        if (ADD_PHOTO.equals(name)) {
            iv.setImageResource(R.drawable.apply_add_photo_pc22);
        } else {
            YImageLoader.getInstance().displayImageByName(name, iv);
        }
        return convertView;
    }
}
