/*
 * Integer codes for choosing between class search and the user's own classes, for refresh
 * direction, and for a has-detail flag.
 */
package com.dravivan.sdklib.yueyunsdk.classes.constant;

public interface ClassConstant {

    /**
     * 搜索班级
     */
    final int SEARCH_CLASS = 1;
    final int MY_CLASS = 2;
    interface RefreshType {
        /**
         * 上拉刷新
         */
        final int REFRESH_TYPE_UP = 1;
        /**
         * 下拉加载
         */
        final int REFRESH_TYPE_DOWN = 2;
    }

    interface HasDetailFlag {
        final int HAS_DETAIL = 1;
    }
}
