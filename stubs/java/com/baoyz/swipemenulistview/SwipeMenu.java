/*
 * Stand-in for SwipeMenu of baoyz's SwipeMenuListView, which can't be had here. Written from the
 * app's calls: the ordered items of one row's menu, filled by a SwipeMenuCreator. An item's index
 * in this order is the index passed to OnMenuItemClickListener.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final Context mContext;
    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    SwipeMenu(Context context) {
        mContext = context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    Context getContext() {
        return mContext;
    }

    List<SwipeMenuItem> getItems() {
        return mItems;
    }
}
