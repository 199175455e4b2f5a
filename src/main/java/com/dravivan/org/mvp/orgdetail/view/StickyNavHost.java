/*
 * The bar is white, with a 1-pixel light gray line above a horizontal row of tab TextViews.
 * initTabData rebuilds the row from NavBeans; the i-th tab is labelled with the i-th string of
 * org_detail_navs, or is empty when the array is shorter, and is tagged with the bean's type.
 * setSelectedType then marks the tab whose tag equals a type. StickNavHostSubject calls both
 * methods on each attached bar, so the bars stay alike.
 */
package com.dravivan.org.mvp.orgdetail.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.org.R;

/**
 * A bar of tabs, one a NavBean (labels from the array org_detail_navs, in order), under a thin
 * top line; a tap tells the TabItemClickListener the tab's type.
 */
public class StickyNavHost extends LinearLayout {

    public interface TabItemClickListener {
        void onTabItemSelected(int type);
    }

    private final View topLine;
    private final LinearLayout tabs;
    private TabItemClickListener listener;

    public StickyNavHost(Context context) {
        this(context, null);
    }

    public StickyNavHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        topLine = new View(context);
        topLine.setBackgroundColor(Color.LTGRAY);
        // The height 1 is raw pixels, unlike the tab padding below, which is scaled by density.
        addView(topLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTabItemClickListener(TabItemClickListener listener) {
        this.listener = listener;
    }

    public void setShowTopLine(boolean show) {
        topLine.setVisibility(show ? VISIBLE : GONE);
    }

    void initTabData(NavBean[] navs) {
        // Removing the old tabs first makes a second call replace the row instead of appending to
        // it.
        tabs.removeAllViews();
        String[] labels = getResources().getStringArray(R.array.org_detail_navs);
        // 12 dp becomes pixels: density 2.0 gives 24 px, and density 1.5 gives 18 px; the cast
        // truncates any fraction.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < navs.length; i++) {
            final NavBean nav = navs[i];
            TextView tab = new TextView(getContext());
            tab.setText(i < labels.length ? labels[i] : "");
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, pad, 0, pad);
            // The type is autoboxed to an Integer tag, which setSelectedType compares by value.
            tab.setTag(nav.type);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after initTabData;
                    // while it is null, taps do nothing.
                    if (listener != null) {
                        listener.onTabItemSelected(nav.type);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly among the tabs.
            tabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    void setSelectedType(int type) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            // A type that no tab carries leaves every tab unselected; before initTabData there are
            // no children, so nothing changes.
            boolean selected = Integer.valueOf(type).equals(tab.getTag());
            tab.setSelected(selected);
            // Selected tabs take the fixed ARGB colour 0xff1EACE8, and the others take dark gray.
            tab.setTextColor(selected ? 0xff1EACE8 : Color.DKGRAY);
        }
    }
}
