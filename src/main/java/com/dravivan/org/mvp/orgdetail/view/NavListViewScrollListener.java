package com.dravivan.org.mvp.orgdetail.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * Shows the fixed nav bar once the list's own (header) nav bar scrolled past the top, hides it
 * again when that comes back, and keeps where the list stands: in the shown tab's NavBean while
 * the nav is stuck, else as the position both tabs share.
 */
public class NavListViewScrollListener implements AbsListView.OnScrollListener {
    private final StickyNavHost fixedNav;
    private final StickyNavHost headerNav;
    private NavBean nav;

    public NavListViewScrollListener(StickyNavHost fixedNav, StickyNavHost headerNav) {
        this.fixedNav = fixedNav;
        this.headerNav = headerNav;
    }

    public void setNav(NavBean nav) {
        this.nav = nav;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getChildCount() == 0) {
            return;
        }
        View first = view.getChildAt(0);
        int topDistance = first == null ? 0 : first.getTop();
        boolean stuck = headerNav.getParent() == null || headerNav.getTop() < 0;
        fixedNav.setVisibility(stuck ? View.VISIBLE : View.INVISIBLE);
        if (stuck) {
            if (nav != null) {
                nav.keepPosition(firstVisibleItem, topDistance);
            }
        } else {
            NavBean.firstVisibleItemUniversal = firstVisibleItem;
            NavBean.topDistanceUniversal = topDistance;
        }
    }
}
