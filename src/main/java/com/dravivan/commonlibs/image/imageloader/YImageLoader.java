package com.dravivan.commonlibs.image.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dravivan.sdklib.yueyunsdk.component.file.HttpFileUrlHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.File;

/**
 * Shows images in ImageViews through Glide: server files by file id (downloaded from the file
 * server's HTTP port, see HttpFileUrlHelper), URLs, local files and resources. With no id the
 * view shows the options' placeholder (or nothing).
 */
public final class YImageLoader {
    private static final YImageLoader instance = new YImageLoader();
    /** File type sent with a download of a picture. */
    private static final int FILE_TYPE_PICTURE = 1;

    private YImageLoader() {
    }

    public static YImageLoader getInstance() {
        return instance;
    }

    /** A server picture by file id (or a URL, or a local path). */
    public void displayThumbImage(String fileId, ImageView view) {
        displayThumbImage(fileId, view, null);
    }

    public void displayThumbImage(String fileId, ImageView view, DisplayImageOptions options) {
        load(view, source(fileId), options);
    }

    public void displayThumbImageOption(String fileId, ImageView view, DisplayImageOptions options) {
        displayThumbImage(fileId, view, options);
    }

    /** A server picture by file id, or a URL, or a local path. */
    public void displayImage(String idOrUrl, ImageView view) {
        displayImage(idOrUrl, view, null);
    }

    public void displayImage(String idOrUrl, ImageView view, DisplayImageOptions options) {
        load(view, source(idOrUrl), options);
    }

    /** A file saved under the user's directory by name (YFileHelper.getPathByName). */
    public void displayImageByName(String name, ImageView view) {
        load(view, TextUtils.isEmpty(name) ? null : YFileHelper.getPathByName(name), null);
    }

    /** A local file. */
    public void displayImageByPath(String path, ImageView view) {
        load(view, TextUtils.isEmpty(path) ? null : path, null);
    }

    public void displayImageRes(int resId, ImageView view) {
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    /** What Glide loads for an id: URLs and local paths as they are, else the file server's URL. */
    static String source(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (id.startsWith("http://") || id.startsWith("https://") || id.startsWith("file:")) {
            return id;
        }
        if (id.startsWith("/") && new File(id).exists()) {
            return id;
        }
        return HttpFileUrlHelper.getDownloadUrl(id, FILE_TYPE_PICTURE, "", 0);
    }

    private static void load(ImageView view, String source, DisplayImageOptions options) {
        if (view == null) {
            return;
        }
        int placeholder = options == null ? 0 : options.getPlaceHolderResId();
        Context context = view.getContext();
        if (source == null || !canLoad(context)) {
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            } else if (source == null) {
                view.setImageDrawable(null);
            }
            return;
        }
        try {
            Object model = source.startsWith("/") ? new File(source) : source;
            DrawableRequestBuilder<Object> request = Glide.with(context).load(model);
            if (placeholder != 0) {
                request = request.placeholder(placeholder).error(placeholder);
            }
            if (options != null && options.isNotUseGlide()) {
                request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            if (options != null && options.isShowRound()) {
                request = request.transform(new CircleTransform(context));
            }
            request.dontAnimate().into(view);
        } catch (RuntimeException e) {
            YLog.e(e);
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
        }
    }

    /** Glide refuses loads for a destroyed activity. */
    private static boolean canLoad(Context context) {
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            return !a.isFinishing() && !a.isDestroyed();
        }
        return context != null;
    }

    /** Crops to the largest centred circle. */
    private static final class CircleTransform extends BitmapTransformation {
        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap square = Bitmap.createBitmap(source, x, y, size, size);
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            return "YImageLoader.CircleTransform";
        }
    }
}
