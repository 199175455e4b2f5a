package com.dravivan.commonlibs.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/** Drawables built in code: rounded rectangles and pressed/normal selectors. */
public final class DrawableUtils {
    /** Stroke width of {@link #createDrawable}'s border, in pixels. */
    private static final int STROKE_WIDTH = 1;

    private DrawableUtils() {
    }

    /** A rectangle filled with contentColor, a thin strokeColor border, corners of radius px. */
    public static GradientDrawable createDrawable(int contentColor, int strokeColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(contentColor);
        drawable.setStroke(STROKE_WIDTH, strokeColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** normal at rest, pressed while pressed (or selected). */
    public static StateListDrawable createSelector(Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{android.R.attr.state_selected}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }
}
