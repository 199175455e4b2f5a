package com.dravivan.org.homepage;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A ViewPager scroller whose page changes take {@link #getScrollFactor()} times as long as asked
 * (3 by default), so the home page's carousel glides from page to page.
 */
public class AutoScrollFactorScroller extends Scroller {
    private double scrollFactor = 3;

    public AutoScrollFactorScroller(Context context) {
        super(context);
    }

    public AutoScrollFactorScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public double getScrollFactor() {
        return scrollFactor;
    }

    public void setScrollFactor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }
}
