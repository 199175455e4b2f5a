package com.dravivan.org.mvp.newcontentpub;

import android.widget.BaseAdapter;

import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

import java.util.List;

/**
 * The item list of the article editor, as OrgArticalEditBaseFragment drives it: insert an item at
 * a place, replace all items. It is a BaseAdapter (not an interface) because the editor hands the
 * same field to the list decorators (SimpleSwipeUndoAdapter) and to its dismiss callback, which
 * take a BaseAdapter.
 */
public abstract class IDynamicListViewAdapter extends BaseAdapter {

    /** Inserts item at position (0 to getCount()) and redraws. */
    public abstract void addData(int position, FileParam item);

    /** Replaces all items with list. */
    public abstract void updateData(List<FileParam> list);
}
