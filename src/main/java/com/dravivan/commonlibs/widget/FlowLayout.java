/*
 * Uses one line-breaking rule in both onMeasure and onLayout: a child joins the current line
 * unless the line is non-empty and the child plus horizontalSpacing would pass the inner width.
 * onMeasure adds up line heights, with verticalSpacing between them, and tracks the widest line
 * for a width that is not fixed. onLayout places the children by the sizes from that measure pass.
 */
package com.dravivan.commonlibs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.commonlibs.R;

/**
 * Lays its children out left to right, starting a new line when the next child does not fit in
 * the width (tags, keywords). horizontalSpacing is the gap between two children of a line,
 * verticalSpacing the gap between lines (attributes flow_horizontalSpacing and
 * flow_verticalSpacing, or the setters). A child wider than the layout gets a line of its own,
 * cut to the width.
 */
public class FlowLayout extends ViewGroup {
    private int horizontalSpacing;
    private int verticalSpacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyleAttr, 0);
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_flow_horizontalSpacing, 0);
        verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_flow_verticalSpacing, 0);
        a.recycle();
    }

    public void setHorizontalSpacing(int pixels) {
        horizontalSpacing = pixels;
        requestLayout();
    }

    public void setVerticalSpacing(int pixels) {
        verticalSpacing = pixels;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, every child fits on one line.
        int maxLine = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        boolean firstLine = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // When the width is limited, children are offered widthSize as an AT_MOST bound, and
            // no bound otherwise; the cut to maxLine below keeps each child inside the padding.
            measureChild(child, MeasureSpec.makeMeasureSpec(widthSize, widthMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST), heightMeasureSpec);
            int cw = Math.min(child.getMeasuredWidth(), maxLine);
            int ch = child.getMeasuredHeight();
            // The lineWidth > 0 check keeps a child that is too wide on an empty line instead of
            // breaking before it, so every line holds at least one child. For example, with an
            // inner width of 300, spacing of 10, a line already 200 wide and a child 100 wide, 200
            // + 10 + 100 = 310 > 300, so the child starts a new line.
            if (lineWidth > 0 && lineWidth + horizontalSpacing + cw > maxLine) {
                // verticalSpacing is added before every line except the first, so n lines add n -
                // 1 gaps.
                height += (firstLine ? 0 : verticalSpacing) + lineHeight;
                firstLine = false;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + cw;
            lineHeight = Math.max(lineHeight, ch);
        }
        // The loop closes a line only when a later child breaks it, so the last line is closed
        // here; with no visible children the height stays 0.
        if (lineWidth > 0) {
            height += (firstLine ? 0 : verticalSpacing) + lineHeight;
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxLine = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = Math.min(child.getMeasuredWidth(), maxLine);
            int ch = child.getMeasuredHeight();
            // This is the same break test as in onMeasure, so the lines placed here match the
            // measured height.
            if (x > 0 && x + horizontalSpacing + cw > maxLine) {
                y += lineHeight + verticalSpacing;
                x = 0;
                lineHeight = 0;
            }
            if (x > 0) {
                x += horizontalSpacing;
            }
            int left = getPaddingLeft() + x;
            // Each child keeps its measured height and its width cut to maxLine, and sits at the
            // top of its line.
            child.layout(left, y, left + cw, y + ch);
            x += cw;
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
