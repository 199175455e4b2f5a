package com.dravivan.commonlibs.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The drop-down menu of a title bar's right button: one row per item (its icon, then its text),
 * shown under the anchor at the right edge. A tap closes the menu and hands the row to that
 * item's listener. items, icons and listeners go together by index (an icon of 0 shows none).
 */
public class TitleRightPop {
    private static final int BACKGROUND = 0xF0333333;

    private final PopupWindow popup;

    public TitleRightPop(Context context, String[] items, int[] icons, View.OnClickListener[] listeners) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(BACKGROUND);
        int padH = (int) (16 * density);
        int padV = (int) (12 * density);
        int iconSize = (int) (20 * density);
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        int count = items == null ? 0 : items.length;
        for (int i = 0; i < count; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padH, padV, padH * 2, padV);
            if (icons != null && i < icons.length && icons[i] != 0) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(icons[i]);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
                lp.rightMargin = padV;
                row.addView(icon, lp);
            }
            TextView text = new TextView(context);
            text.setText(items[i]);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.addView(text);
            final View.OnClickListener listener = listeners != null && i < listeners.length ? listeners[i] : null;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Opens the menu under anchor, its right edge on the anchor's; a second call closes it. */
    public void show(View anchor) {
        if (popup.isShowing()) {
            popup.dismiss();
            return;
        }
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popup.showAsDropDown(anchor, anchor.getWidth() - content.getMeasuredWidth(), 0);
    }
}
