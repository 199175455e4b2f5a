/*
 * Shows class photo albums as rows with a cover, name, picture count and date. When built for a
 * teacher, an extra create-album row sits at position 0 and shifts every album down by one, and
 * getCount and getView both apply that offset. loadData fills one album row and picks the cover
 * from the album's cover id, else the last file's thumbnail, else a default drawable. getItem
 * returns null, so callers map positions to albums themselves.
 */
package com.dravivan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AlbumPicEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends BaseAdapter {
    private ArrayList<ClassAlbumEntity> mData = new ArrayList<>();

    private Context mContext;
    /**
     * When true, position 0 is the create row and album i is drawn at position i + 1.
     */
    private boolean isTeacher;
    /**
     * Built once in the constructor so every cover load shares the same placeholder.
     */
    private final DisplayImageOptions mDefaultOptions;

    public AlbumListAdapter(Context context, boolean isTeacher) {
        this.mContext = context;
        this.isTeacher = isTeacher;

        mDefaultOptions = new DisplayImageOptions();
        mDefaultOptions.setPlaceHolderResId(R.drawable.xuehao_icon_photo_ablum_cover);
    }

    @Override
    public int getCount() {
        if (isTeacher) {
            // For example, 3 albums give 4 rows for a teacher and 3 rows otherwise.
            return mData.size() + 1;
        }
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.active_list_item, null);
            // The ViewHolder constructor stores itself in the view's tag, which the else branch
            // reads back.
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (isTeacher) {
            if (0 == position) {
                // The create row hides the name and blanks the count and date, so loadData must
                // restore visibility and text on any recycled view.
                holder.tvAlbumName.setVisibility(View.GONE);
                holder.tvCount.setText("");
                holder.tvTimes.setText("");
                holder.ivPhoto.setImageResource(R.drawable.banshou_create_ablum_icon);
            } else {
                // Subtracting one undoes the create row's offset, so position 1 shows mData[0].
                loadData(holder, position - 1);
            }
        } else {
            loadData(holder, position);
        }
        return convertView;
    }

    private void loadData(ViewHolder holder, int position) {
        ClassAlbumEntity entity = mData.get(position);

        // Makes visible again the views that the create row may have hidden on this recycled view.
        holder.tvAlbumName.setVisibility(View.VISIBLE);
        holder.tvCount.setVisibility(View.VISIBLE);
        holder.tvTimes.setVisibility(View.VISIBLE);
        holder.tvAlbumName.setText(entity.getAlbumName());
        // Cleared first so a recycled row doesn't keep an old count when this album has no files.
        holder.tvCount.setText("");
        List<AlbumPicEntity> files = entity.getFiles();
        if (null != files && !files.isEmpty()) {
            // The file count is followed by a fixed unit suffix, so 5 files show "5" plus that
            // suffix.
            holder.tvCount.setText(files.size() + "张");
        }
        holder.tvTimes.setText(DateUtil.format(entity.getTimestamp(), "yyyy-MM-dd"));

        String cover = entity.getCover();
        // Cover order: explicit cover id, then a thumbnail of the last file in the list, then the
        // default cover drawable.
        if (TextUtils.isEmpty(cover)) {
            if (null != files && !files.isEmpty()) {
                YImageLoader.getInstance().displayThumbImage(files.get(files.size() - 1).getFileId(), holder.ivPhoto);
            } else {
                holder.ivPhoto.setImageResource(R.drawable.xuehao_icon_photo_ablum_cover);
            }
        } else {
            YImageLoader.getInstance().displayThumbImageOption(cover, holder.ivPhoto, mDefaultOptions);
        }
    }

    static class ViewHolder {
        ImageView ivPhoto;
        TextView tvTimes;
        TextView tvAlbumName;
        TextView tvCount;

        public ViewHolder(View convertView) {
            ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            tvTimes = (TextView) convertView.findViewById(R.id.tv_times);
            tvAlbumName = (TextView) convertView.findViewById(R.id.tv_active_name);
            tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(this);
        }
    }

    /**
     * Replaces the list by reference without redrawing. getCount reads its size, so it must not be
     * null.
     */
    public void setData(ArrayList<ClassAlbumEntity> data) {
        this.mData = data;
    }
}
