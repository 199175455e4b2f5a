package com.dravivan.org.articaledit;

import android.widget.AdapterView;

import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

/**
 * The publish editor's attachment list adapter: a listviewanimations ArrayAdapter (a BaseAdapter
 * whose rows can be swapped by drag and removed by swipe) that also takes files one at a time
 * ({@link #addObject}), a whole new list ({@link #updateData}) and a row click listener.
 */
public abstract class NewArrayAdapter<T> extends ArrayAdapter<T> {
    private AdapterView.OnItemClickListener mOnItemClickListener;

    protected NewArrayAdapter() {
        super();
    }

    protected NewArrayAdapter(List<T> items) {
        super(items);
    }

    /** Appends one file to the list. */
    public abstract void addObject(FileParam param);

    /** Replaces the list with these files. */
    public abstract void updateData(List<FileParam> params);

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }
}
