/*
 * Stand-in for SwipeMenuCreator of baoyz's SwipeMenuListView, which can't be had here. Written
 * from the app's calls: fills the menu of a row. It is called once for each row view the list
 * builds.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
