package com.dravivan.commonlibs.image.imageloader;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Shows pictures given by full http(s) URL (e.g. HttpFileUrlHelper.getDownloadUrl), cached on
 * disk by URL. Anything that is not a URL goes through {@link YImageLoader}.
 */
public final class YImageLoaderHttp {
    private static final YImageLoaderHttp instance = new YImageLoaderHttp();

    private YImageLoaderHttp() {
    }

    public static YImageLoaderHttp getInstance() {
        return instance;
    }

    public void displayImage(String url, ImageView view) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            YImageLoader.getInstance().displayImage(url, view);
            return;
        }
        try {
            Glide.with(view.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
        } catch (IllegalArgumentException e) {
            // the view's activity is already destroyed
        }
    }
}
