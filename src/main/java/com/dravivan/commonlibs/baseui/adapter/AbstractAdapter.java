/*
 * Subclasses supply one holder per row. getView reuses the holder stored as a recycled row's tag,
 * or makes a new holder whose view is inflated once. Every call then binds the item at its
 * position.
 */
package com.dravivan.commonlibs.baseui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dravivan.commonlibs.baseui.holder.BaseHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are {@link BaseHolder}s. It sets itself as the list's adapter; the
 * data list is the caller's (null for none), replaced with {@link #setData}.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {
    private final ListView mListView;
    private List<T> mDatas;

    public AbstractAdapter(ListView listView, List<T> datas) {
        mListView = listView;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        mDatas = datas == null ? new ArrayList<T>() : datas;
        if (listView != null) {
            listView.setAdapter(this);
        }
    }

    /** A new holder for a row. */
    public abstract BaseHolder<T> getHolder();

    public void setData(List<T> datas) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
        // Without this call the list keeps its old count and stale rows.
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mDatas;
    }

    public ListView getListView() {
        return mListView;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder<T> holder;
        // BaseHolder.getRootView sets this tag. A view without it gets a fresh holder rather than
        // a failed cast. For example, when row 0 scrolls off, its view and holder come back for
        // row 10.
        if (convertView != null && convertView.getTag() instanceof BaseHolder) {
            holder = (BaseHolder<T>) convertView.getTag();
        } else {
            holder = getHolder();
            convertView = holder.getRootView(LayoutInflater.from(parent.getContext()));
        }
        // A recycled view still shows its former item, so it is rebound on every call.
        holder.setData(getItem(position));
        return convertView;
    }
}
