/*
 * Stand-in for PullToRefreshListView of handmark's Android-PullToRefresh library, which can't be
 * had here. Written from the app's calls: a real ListView (getRefreshableView()) with pull to
 * refresh at either end, see PullToRefreshBase.
 *
 * As in the original, the loading strips are rows of the ListView: one header row (position 0)
 * and one footer row (the last position), neither selectable. They take no height unless a pull or
 * a refresh shows them. The app relies on this: list positions are one ahead of its data indexes,
 * and getCount() includes both rows.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    void addRefreshableViewAndStrips(ListView list, LoadingStrip header, LoadingStrip footer) {
        Context context = getContext();
        FrameLayout headerFrame = new FrameLayout(context);
        headerFrame.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        list.addHeaderView(headerFrame, null, false);

        FrameLayout footerFrame = new FrameLayout(context);
        footerFrame.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        list.addFooterView(footerFrame, null, false);

        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    @Override
    void onFooterStripResized(int height) {
        if (height > 0) {
            // The footer row grows below the visible end; keep the list scrolled to it.
            ListView list = getRefreshableView();
            list.setSelection(list.getCount() - 1);
        }
    }
}
