/*
 * Reserves dividerHeight pixels below each eligible row in getItemOffsets and paints a rectangle
 * into that gap in onDraw. hasDivider decides eligibility for both, so the space and the paint
 * always agree.
 */
package com.dravivan.commonlibs.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravivan.commonlibs.R;

/**
 * A divider of dividerHeight pixels under each row of a vertical list, painted in the common
 * divider colour. With hasHead the list's first row is a header and gets no divider.
 */
public class DivItemDecoration extends RecyclerView.ItemDecoration {
    private final int dividerHeight;
    private final boolean hasHead;
    private final Paint paint = new Paint();
    private boolean colorSet;

    public DivItemDecoration(int dividerHeight, boolean hasHead) {
        // A negative height becomes 0, which reserves no space and makes onDraw return early.
        this.dividerHeight = Math.max(0, dividerHeight);
        this.hasHead = hasHead;
        paint.setStyle(Paint.Style.FILL);
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // A row with no adapter position, such as one being removed, gets neither the space nor
        // the paint.
        return position != RecyclerView.NO_POSITION && !(hasHead && position == 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? dividerHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (dividerHeight == 0) {
            return;
        }
        if (!colorSet) {
            // The colour is read on the first draw, because the constructor has no Context to read
            // it from.
            paint.setColor(ContextCompat.getColor(parent.getContext(), R.color.common_divider));
            colorSet = true;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts at the row's bottom plus its bottom margin and follows
            // translationY, so it moves with the row during item animations.
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + dividerHeight, paint);
        }
    }
}
