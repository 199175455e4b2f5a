/*
 * Binds the draft list to list rows, showing a cover image, a title and a saved time for each
 * draft. It reads the list it was given, by reference, so the activity refreshes it by changing
 * that list and calling notifyDataSetChanged. Each row view keeps a ViewHolder as its tag, so the
 * child views are looked up only when a row is inflated.
 */
package com.dravivan.org.mvp.articaldrafts;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.org.entities.DraftEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class DraftsAdapter extends BaseAdapter {

    private List<DraftEntity> mData;

    public DraftsAdapter(List<DraftEntity> mData) {
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DraftEntity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so ids are not stable once drafts are deleted.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated; recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_publish_edit_draft, null);
            // the holder attaches itself to the view as its tag
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        loadItemData(holder, position);
        return convertView;
    }


    private void loadItemData(ViewHolder holder, int position) {
        DraftEntity entity = getItem(position);

        // Clearing the image first keeps a recycled row from showing the previous draft's cover
        // while the new one loads or if loading fails.
        holder.ivCover.setImageBitmap(null);
        // Any exception from the image loader is logged, so a bad cover path leaves the row blank
        // instead of breaking the list.
        try {
            String coverPath = entity.getCoverPath();
            YImageLoader.getInstance().displayImageByPath(coverPath, holder.ivCover);
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(e);
        }

        String title = entity.getTitle();
        // An empty or null title falls back to the generic title string.
        holder.tvTitle.setText(TextUtils.isEmpty(title) ? ResourceUtil.getString(R.string.title) : title);
        // getDate is treated as epoch milliseconds. A draft saved today shows only the time, such
        // as "14:05:09", while older drafts show only the year, month and day.
        if (DateUtil.isToday(entity.getDate())) {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String date = df.format(new Date(entity.getDate()));
            holder.tvDate.setText(date);
        } else {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String date = df.format(new Date(entity.getDate()));

            holder.tvDate.setText(date);
        }
    }

    class ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvDate;

        public ViewHolder(View convertView) {
            ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            // Storing itself as the tag is how getView finds this holder again when the row is
            // recycled.
            convertView.setTag(this);
        }
    }
}
