/*
 * Stand-in for PullToRefreshScrollView of handmark's Android-PullToRefresh library, which can't be
 * had here. Written from the app's calls: a real ScrollView (getRefreshableView()) with pull to
 * refresh at either end, see PullToRefreshBase. A child declared inside it in XML goes into the
 * ScrollView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }
}
