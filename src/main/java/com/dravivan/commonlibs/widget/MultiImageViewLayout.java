/*
 * setList copies at most MAX entries into mList, and build then replaces every child. The layout
 * is a vertical column of horizontal rows, three square ImageViews to a row, each loaded through
 * YImageLoader. Changes made to the list returned by getList are not shown until setList runs
 * again.
 */
package com.dravivan.commonlibs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to nine pictures (server file ids, or local names when there is no id) in rows of three;
 * a tap reports the picture's index.
 */
public class MultiImageViewLayout extends LinearLayout {
    public static final int MAX = 9;
    private static final int PER_ROW = 3;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<FileParam> mList = new ArrayList<>();
    private OnItemClickListener mListener;

    public MultiImageViewLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MultiImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public List<FileParam> getList() {
        return mList;
    }

    public void setList(List<FileParam> list) {
        mList.clear();
        if (list != null) {
            // For example, 12 entries keep only the first 9, and a null list leaves the layout
            // empty.
            for (int i = 0; i < list.size() && i < MAX; i++) {
                mList.add(list.get(i));
            }
        }
        build();
    }

    private void build() {
        removeAllViews();
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        // Sizes are dp converted to pixels and truncated; at density 2 the gap is 8 px and each
        // cell is 192 px.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < mList.size(); i++) {
            // New rows start at indices 0, 3 and 6, so 7 pictures give rows of 3, 3 and 1. Index 0
            // always creates a row, so row is never null below.
            if (i % PER_ROW == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row);
            }
            final int position = i;
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = new LayoutParams(size, size);
            // Only the right and bottom margins are set, so the last cell and the last row also
            // carry the gap.
            lp.setMargins(0, 0, gap, gap);
            row.addView(iv, lp);
            FileParam f = mList.get(i);
            // A non-empty fileId wins; otherwise the local fileName is handed to the loader.
            String id = f.getFileId() != null && f.getFileId().length() > 0 ? f.getFileId() : f.getFileName();
            YImageLoader.getInstance().displayThumbImage(id, iv);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is read at tap time, so the listener may be set before or after
                    // setList.
                    if (mListener != null) {
                        mListener.onItemClick(v, position);
                    }
                }
            });
        }
    }
}
