/*
 * Builds one TextView tab per string, each with weight 1 so the tabs share the width equally.
 * currentIndex holds the selection, and refresh restyles every child from it. A tap selects its
 * tab and then tells the listener, while setCurrentIndex selects without telling anyone.
 */
package com.dravivan.commonlibs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs of which one is selected (a segmented control). The tab texts come from
 * android:text, separated by "|" (e.g. "订阅|我的"), or from {@link #setTexts}. A tap selects the
 * tab and tells the listener its index.
 */
public class SegmentControl extends LinearLayout {

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    /**
     * This opaque blue fills the selected tab, colours every border and colours the text of
     * unselected tabs.
     */
    private static final int COLOR = 0xff1ab3f2;

    private OnSegmentControlClickListener listener;
    /**
     * This is reset to 0 by setTexts; setCurrentIndex does not check it against the number of
     * tabs.
     */
    private int currentIndex;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String text = null;
        if (attrs != null) {
            // Only android:text is read from the XML attributes.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence t = a.getText(0);
            text = t == null ? null : t.toString();
            a.recycle();
        }
        if (text != null) {
            // The bar is escaped because split takes a regex. "A|B" gives two tabs, and
            // String.split drops trailing empty parts, so "A|B|" also gives two.
            setTexts(text.split("\\|"));
        }
    }

    /** Replaces the tabs; the first is selected. */
    public void setTexts(String... texts) {
        removeAllViews();
        // The horizontal padding is twice the vertical; at density 3 that is 18 px vertical and 36
        // px horizontal.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < texts.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(texts[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad * 2, pad, pad * 2, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab is selected before the listener runs, so getCurrentIndex already
                    // returns the new index inside the callback.
                    setCurrentIndex(index);
                    if (listener != null) {
                        listener.onSegmentControlClick(index);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // With zero texts there are no children, and refresh changes nothing.
        currentIndex = 0;
        refresh();
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        this.listener = listener;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Selects a tab (the listener is not told). */
    public void setCurrentIndex(int index) {
        // An index outside 0 to count minus 1 leaves every tab unhighlighted.
        currentIndex = index;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean on = i == currentIndex;
            // Each tab gets its own drawable so that its fill can differ; the stroke is 2 px.
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(on ? COLOR : Color.WHITE);
            bg.setStroke(2, COLOR);
            tab.setBackgroundDrawable(bg);
            tab.setTextColor(on ? Color.WHITE : COLOR);
        }
    }
}
