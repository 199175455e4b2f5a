package com.dravivan.org.mvp.newcontentpub;

import com.nhaarman.listviewanimations.util.Insertable;
import com.nhaarman.listviewanimations.util.Swappable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list-backed adapter for the editor's DynamicListView, as the editor's item adapter
 * (OrgArticalEditFragment.DynamicListViewAdapter, which names it by simple name) needs it: the
 * list operations of ListViewAnimations' ArrayAdapter (add, addAll, remove, clear, swap for drag
 * and drop) on an {@link IDynamicListViewAdapter}, so that one object is both.
 */
public abstract class ArrayAdapter<T> extends IDynamicListViewAdapter implements Swappable, Insertable<T> {
    private final List<T> mItems;

    protected ArrayAdapter() {
        this(null);
    }

    protected ArrayAdapter(List<T> items) {
        mItems = items == null ? new ArrayList<T>() : items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    /** The live list. */
    public List<T> getItems() {
        return mItems;
    }

    public boolean add(T item) {
        boolean r = mItems.add(item);
        notifyDataSetChanged();
        return r;
    }

    @Override
    public void add(int index, T item) {
        mItems.add(index, item);
        notifyDataSetChanged();
    }

    public boolean addAll(Collection<? extends T> items) {
        boolean r = mItems.addAll(items);
        notifyDataSetChanged();
        return r;
    }

    public boolean contains(T item) {
        return mItems.contains(item);
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public boolean remove(Object item) {
        boolean r = mItems.remove(item);
        notifyDataSetChanged();
        return r;
    }

    public T remove(int position) {
        T r = mItems.remove(position);
        notifyDataSetChanged();
        return r;
    }

    @Override
    public void swapItems(int positionOne, int positionTwo) {
        T one = mItems.get(positionOne);
        mItems.set(positionOne, mItems.get(positionTwo));
        mItems.set(positionTwo, one);
        notifyDataSetChanged();
    }
}
