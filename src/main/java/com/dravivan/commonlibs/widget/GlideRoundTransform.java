/*
 * Crops the incoming bitmap to outWidth by outHeight with Glide's centerCrop, then paints that
 * crop through a BitmapShader into a second pooled bitmap as a rounded rectangle and repaints any
 * excepted corners as plain squares. The radius and the four corner flags feed both transform and
 * getId, so the cache key follows them. Call setExceptCorner before the transformation is handed
 * to a load, because the id is read when Glide uses it.
 */
package com.dravivan.commonlibs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * A Glide transformation that crops the picture to the target's size (centred) and rounds its
 * corners with radius pixels. setExceptCorner names corners that stay square.
 */
public class GlideRoundTransform extends BitmapTransformation {
    private final float radius;
    private boolean exceptLeftTop;
    private boolean exceptRightTop;
    private boolean exceptLeftBottom;
    private boolean exceptRightBottom;

    public GlideRoundTransform(Context context, int radius) {
        super(context);
        // A negative radius becomes 0, which draws plain square corners; for example, -5 gives 0.
        this.radius = Math.max(0, radius);
    }

    /** true for a corner that keeps its square edge. */
    public void setExceptCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        this.exceptLeftTop = leftTop;
        this.exceptRightTop = rightTop;
        this.exceptLeftBottom = leftBottom;
        this.exceptRightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // This may be null; centerCrop can hand back the input, this reused bitmap or a new one,
        // which is why the next check compares by identity.
        Bitmap recycled = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Bitmap source = TransformationUtils.centerCrop(recycled, toTransform, outWidth, outHeight);
        // If the crop did not land in the reused bitmap, that bitmap goes back to the pool, or is
        // recycled when the pool refuses it.
        if (recycled != null && recycled != source && !pool.put(recycled)) {
            recycled.recycle();
        }
        int w = source.getWidth();
        int h = source.getHeight();
        // A second bitmap is needed because the shader reads from source while this one is drawn
        // on.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        // the square corners are painted over the rounded ones
        float r = Math.min(radius, Math.min(w, h) / 2f);
        // Each square is filled with the same shader paint, so it shows the source's own pixels. r
        // is capped at half the shorter side: radius 40 on a 60 by 100 crop gives r = 30.
        if (exceptLeftTop) {
            canvas.drawRect(0, 0, r, r, paint);
        }
        if (exceptRightTop) {
            canvas.drawRect(w - r, 0, w, r, paint);
        }
        if (exceptLeftBottom) {
            canvas.drawRect(0, h - r, r, h, paint);
        }
        if (exceptRightBottom) {
            canvas.drawRect(w - r, h - r, w, h, paint);
        }
        // The input belongs to Glide and the result is returned, so only an intermediate crop is
        // released here.
        if (source != toTransform && source != result && !pool.put(source)) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        // For example, radius 8 with only the left-top corner excepted gives the class name
        // followed by 8.0truefalsefalsefalse.
        return getClass().getName() + radius + exceptLeftTop + exceptRightTop + exceptLeftBottom + exceptRightBottom;
    }
}
