package com.dravivan.commonlibs.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.dravivan.sdklib.yueyunsdk.utils.BitmapUtils;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;

/**
 * Video helpers.
 */
public final class VideoUtil {
    private VideoUtil() {
    }

    /**
     * Saves the first frame of the video at videoPath as thumbName in the user's folder, unless it
     * is there already; false when no frame could be read.
     */
    public static boolean createThumbs(String videoPath, String thumbName) {
        if (!YFileUtils.isFileValid(videoPath)) {
            return false;
        }
        Bitmap b;
        try {
            b = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (RuntimeException e) {
            b = null;
        }
        return b != null && BitmapUtils.compressImageByQuality(b, thumbName);
    }
}
