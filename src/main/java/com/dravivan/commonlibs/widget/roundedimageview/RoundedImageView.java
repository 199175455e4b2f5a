/*
 * Clips everything the view draws, background included, to a rounded rectangle or an oval by
 * overriding draw rather than onDraw. The constructor reads the radius and oval flag from XML,
 * with the radius defaulting to 6dp. The setters change them and call invalidate, so the next draw
 * rebuilds the clip path from the current size and shape.
 */
package com.dravivan.commonlibs.widget.roundedimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravivan.commonlibs.R;

/**
 * An ImageView whose picture (and background) is clipped to a rectangle with rounded corners,
 * or to an oval. Attributes: riv_corner_radius (dimension, 6dp by default) and riv_oval.
 */
public class RoundedImageView extends ImageView {
    /**
     * The path and rectangle are reused and rebuilt on every draw, so drawing allocates no new
     * objects.
     */
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius;
    private boolean oval;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 6dp in pixels, for example 12px at density 2, used when riv_corner_radius is not set.
        float defaultRadius = 6 * context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyleAttr, 0);
        cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, defaultRadius);
        oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        a.recycle();
    }

    public void setCornerRadius(float radius) {
        // A negative radius is stored as 0, which draw treats as square corners and does not clip.
        cornerRadius = Math.max(0, radius);
        invalidate();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    public boolean isOval() {
        return oval;
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping is skipped for a view not yet laid out (zero size) and for square corners when
        // not oval.
        if (getWidth() == 0 || getHeight() == 0 || (!oval && cornerRadius <= 0)) {
            super.draw(canvas);
            return;
        }
        clip.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        if (oval) {
            clip.addOval(bounds, Path.Direction.CW);
        } else {
            clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // The save and restoreToCount pair keeps the clip from affecting whatever is drawn on this
        // canvas after the view.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
