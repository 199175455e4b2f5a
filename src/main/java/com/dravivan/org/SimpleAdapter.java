/*
 * Base list adapter that keeps its items in one internal list and leaves the row layout, the
 * holder creation and the binding to subclasses. Each mutator changes the list and then calls
 * notifyDataSetChanged so the attached list view redraws. getView inflates a row only when no
 * recycled view is passed in, and stores the subclass's holder in the view's tag. On reuse it
 * reads the holder back from the tag, and then updateView binds the item at that position.
 */
package com.dravivan.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleAdapter extends BaseAdapter {

    public interface ISimpleViewHolder {
    }

    private List<Object> list;

    protected Context mContext;

    public SimpleAdapter(Context context) {
        super();
        this.mContext = context;
        list = new ArrayList<Object>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int location) {
        // Positions at or past the end yield null instead of throwing; a negative position still
        // reaches List.get and throws.
        return location >= list.size() ? null : list.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addObject(Object map) {
        this.list.add(map);
        notifyDataSetChanged();
    }

    public void setData(List<? extends Object> adapter) {
        this.list.clear();
        this.list.addAll(adapter);
        notifyDataSetChanged();
    }

    public void addObjects(List<? extends Object> adapter) {
        this.list.addAll(adapter);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int location, View contentView, ViewGroup parent) {

        ISimpleViewHolder holder;

        if (contentView == null) {
            contentView = LayoutInflater.from(mContext).inflate(getViewStyle(), null);
            holder = getViewHolder(contentView);
            contentView.setTag(holder);

        } else {
            // A recycled row carries the holder that getViewHolder returned when the row was first
            // inflated, so this cast depends on that result implementing ISimpleViewHolder.
            holder = (ISimpleViewHolder) contentView.getTag();
        }

        updateView(holder, location);
        return contentView;

    }

    public void removeObject(Object obj) {
        this.list.remove(obj);
        notifyDataSetChanged();
    }

    public List<Object> getData() {
        // Returns the internal list itself, so changes made through it do not trigger
        // notifyDataSetChanged.
        return this.list;
    }

    protected abstract int getViewStyle();

    protected abstract ISimpleViewHolder getViewHolder(View convertView);

    protected abstract void updateView(ISimpleViewHolder holder, int location);
}
