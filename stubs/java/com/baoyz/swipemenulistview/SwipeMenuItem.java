/*
 * Stand-in for SwipeMenuItem of baoyz's SwipeMenuListView, which can't be had here. Written from
 * the app's calls: one button of a row's swipe menu (background, width, optional icon and title).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context mContext;
    private Drawable mBackground;
    private int mWidth;
    private Drawable mIcon;
    private String mTitle;
    private int mTitleSize;
    private int mTitleColor;
    private boolean mTitleColorSet;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        mWidth = width;
    }

    public void setIcon(int resId) {
        mIcon = resId == 0 ? null : mContext.getResources().getDrawable(resId, mContext.getTheme());
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Text size in sp. */
    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
        mTitleColorSet = true;
    }

    Drawable getBackground() {
        return mBackground;
    }

    int getWidth() {
        return mWidth;
    }

    Drawable getIcon() {
        return mIcon;
    }

    String getTitle() {
        return mTitle;
    }

    int getTitleSize() {
        return mTitleSize;
    }

    boolean hasTitleColor() {
        return mTitleColorSet;
    }

    int getTitleColor() {
        return mTitleColor;
    }
}
