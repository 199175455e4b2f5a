/*
 * Stand-in for ImageLoader of the youth Banner 1.x library, which can't be had here. Written from
 * the app's calls: the app subclasses it to put one banner image (the element of the list given to
 * Banner.setImages) into an ImageView the banner created.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Loads path (one element of the banner's image list) into imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view one page of the banner shows; the banner then calls displayImage on it. */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
