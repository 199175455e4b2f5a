/*
 * Stand-in for PullToRefreshAdapterViewBase of handmark's Android-PullToRefresh library, which
 * can't be had here: the common base of the list and grid variants. Written from the app's calls:
 * calls the app makes on the wrapper itself are passed on to the wrapped AbsListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Same as getRefreshableView().setAdapter(adapter). */
    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * Same as getRefreshableView().setEmptyView(emptyView): the empty view stays where it is in
     * the layout and is shown, with the list hidden, while the adapter is empty.
     */
    public final void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    /** Same as getRefreshableView().setOnItemClickListener(listener). */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
