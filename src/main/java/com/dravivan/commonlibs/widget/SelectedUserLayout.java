/*
 * rebuild removes all children and asks the adapter for a fresh view at each position. The
 * observer reruns it on every data change or invalidation, and setAdapter moves the observer so
 * that only the current adapter triggers rebuilds.
 */
package com.dravivan.commonlibs.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A row of the chosen users' heads (meant for a HorizontalScrollView): one child a row of the
 * adapter, rebuilt whenever the adapter's data change.
 */
public class SelectedUserLayout extends LinearLayout {
    private BaseAdapter mAdapter;
    /**
     * A single instance is kept so that it can be unregistered later.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public SelectedUserLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SelectedUserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Without this, the old adapter's changes would keep rebuilding this row.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    private void rebuild() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // convertView is always null, so every view is created anew.
            addView(mAdapter.getView(i, null, this));
        }
    }
}
