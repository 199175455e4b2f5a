/*
 * Supplies square picture cells for a three-column grid. The cell size is worked out once from the
 * screen width minus widthPadding. Each cell hands its FileParam to MediaFileHelper to display or
 * fetch, and any finished download redraws the whole grid so fetched pictures replace their
 * placeholder.
 */
package com.dravivan.commonlibs.baseui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a 3-column picture grid (a content's pictures): square thumbnails, fetched when
 * they are not here yet. widthPadding (dp) is the screen width the grid does not get.
 */
public class PicsGridAdapter extends BaseAdapter {
    private static final int COLUMNS = 3;

    private final Context context;
    private final MediaFileHelper mediaFileHelper;
    private final int cellSize;
    private List<FileParam> data = new ArrayList<>();

    public PicsGridAdapter(Context context, int widthPadding) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        int width = context.getResources().getDisplayMetrics().widthPixels - (int) (widthPadding * density);
        // Each column gets a third of the width, less 4dp, with a floor of 48dp; e.g. 1080px wide,
        // density 3, widthPadding 20: 1080-60=1020, 1020/3-12=328px.
        this.cellSize = Math.max(width / COLUMNS - (int) (4 * density), (int) (48 * density));
        mediaFileHelper = new MediaFileHelper(context);
        mediaFileHelper.setFileDownLoadCallback(new MediaFileHelper.FileDownLoadCallback() {
            @Override
            public void onFileDownload(MediaFileHelper.UiParams uiParams) {
                // Redraws every cell, not just the downloaded one.
                notifyDataSetChanged();
            }
        });
    }

    /** The pictures to show (the list is kept, not copied); null shows none. */
    public void setDataSource(List<FileParam> data) {
        // A null list becomes an empty one, so getCount and getItem never see null.
        this.data = data == null ? new ArrayList<FileParam>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FileParam getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only an ImageView is reused; size and scale type are set once, on new cells.
        ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : null;
        if (iv == null) {
            iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        }
        FileParam f = getItem(position);
        // Gray placeholder until the picture is here; the last argument is true for type 3 files.
        mediaFileHelper.showFileParamDownload(f, iv, position, android.R.color.darker_gray, f.getFileType() == 3);
        return iv;
    }
}
