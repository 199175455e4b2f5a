package com.dravivan.org.mvp.orgdetail.view;

import android.widget.BaseAdapter;

/**
 * One tab of the org detail page's sticky nav (OrgDetailFragmentxh): its type (1 articles, 2
 * leave messages), the adapter the list shows under it, and where the list stood when the tab
 * was left while the nav was stuck at the top. TYPE_CURRENT is the tab shown now; the universal
 * position is the one both tabs share while the page's header is still on screen.
 */
public class NavBean {
    public static int TYPE_CURRENT = 0;
    public static int firstVisibleItemUniversal = 0;
    public static int topDistanceUniversal = 0;

    public final int type;
    public final BaseAdapter adapter;
    private int firstVisibleItem;
    private int topDistance;

    public NavBean(int type, BaseAdapter adapter) {
        this.type = type;
        this.adapter = adapter;
    }

    public int getFirstVisibleItem() {
        return firstVisibleItem;
    }

    public int getTopDistance() {
        return topDistance;
    }

    void keepPosition(int firstVisibleItem, int topDistance) {
        this.firstVisibleItem = firstVisibleItem;
        this.topDistance = topDistance;
    }
}
