/*
 * Stand-in for PullToRefreshGridView of handmark's Android-PullToRefresh library, which can't be
 * had here. Written from the app's calls: a real GridView (getRefreshableView(), built from the
 * XML attributes, so numColumns and spacing apply) with pull to refresh at either end, see
 * PullToRefreshBase. Grid positions are data positions (no header cells).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }
}
