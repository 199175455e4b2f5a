/*
 * Draws a five-bar level meter above a thin progress line, all inside the padding.
 * setVolumeAndProgress clamps both values and invalidates, and onDraw works out every size from
 * the current width and height on each pass.
 */
package com.dravivan.commonlibs.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a playing voice clip: a row of bars lit up to the loudness of the moment (0 to 100) and,
 * under them, a line that fills as the clip gets on (0 to 1).
 */
public class VolumeView extends View {
    private static final int BARS = 5;
    private static final int COLOR_ON = 0xFF3CB371;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int volume;
    private float progress;

    public VolumeView(Context context) {
        super(context);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** volume 0 to 100 and progress 0 to 1; values outside are taken as the nearest end. */
    public void setVolumeAndProgress(int volume, float progress) {
        this.volume = Math.max(0, Math.min(100, volume));
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn before layout gives the view a size, or when the padding takes all of
        // it.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The line is a tenth of the height, at least 2 px; reserving twice that under the bars
        // leaves a gap one line high above it.
        float lineHeight = Math.max(2f, h / 10f);
        float barsHeight = h - lineHeight * 2;
        float slot = w / (float) BARS;
        float barWidth = slot * 0.6f;
        // Rounds up so any nonzero volume lights a bar: volume 30 gives ceil(1.5) = 2 lit bars,
        // and volume 0 gives none.
        int lit = (int) Math.ceil(volume * BARS / 100.0);
        for (int i = 0; i < BARS; i++) {
            // Bars grow from left to right, bar i being (i + 1) / 5 of barsHeight, all on the same
            // bottom and centred in their slot.
            float barHeight = barsHeight * (i + 1) / BARS;
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2;
            float bottom = getPaddingTop() + barsHeight;
            paint.setColor(i < lit ? COLOR_ON : COLOR_OFF);
            canvas.drawRect(left, bottom - barHeight, left + barWidth, bottom, paint);
        }
        float lineTop = getPaddingTop() + h - lineHeight;
        paint.setColor(COLOR_OFF);
        canvas.drawRect(getPaddingLeft(), lineTop, getPaddingLeft() + w, lineTop + lineHeight, paint);
        paint.setColor(COLOR_ON);
        canvas.drawRect(getPaddingLeft(), lineTop, getPaddingLeft() + w * progress, lineTop + lineHeight, paint);
    }
}
