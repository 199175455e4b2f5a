package com.dravivan.commonlibs.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dravivan.sdklib.yueyunsdk.utils.YLog;

/**
 * A ViewPager that survives the "pointerIndex out of range" IllegalArgumentException the
 * support ViewPager throws on some multi-touch sequences (seen with zoomable pages inside it):
 * such a touch event is dropped instead of crashing the screen.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            YLog.e(e);
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            YLog.e(e);
            return false;
        }
    }
}
