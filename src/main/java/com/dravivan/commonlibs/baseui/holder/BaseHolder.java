package com.dravivan.commonlibs.baseui.holder;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One list row: builds its view once ({@link #initView}) and shows a data item in it
 * ({@link #refreshView}). The view carries its holder as tag.
 */
public abstract class BaseHolder<T> {
    private View mRootView;
    private T mData;

    /** Creates the row's view (and looks up its children). */
    public abstract View initView(LayoutInflater inflater);

    /** Shows data in the row's views. */
    public abstract void refreshView(T data);

    /** The row's view, built on first call. */
    public View getRootView(LayoutInflater inflater) {
        if (mRootView == null) {
            mRootView = initView(inflater);
            mRootView.setTag(this);
        }
        return mRootView;
    }

    public View getRootView() {
        return mRootView;
    }

    public void setData(T data) {
        mData = data;
        refreshView(data);
    }

    public T getData() {
        return mData;
    }
}
