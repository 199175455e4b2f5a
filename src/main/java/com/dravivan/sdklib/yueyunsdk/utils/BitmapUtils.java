package com.dravivan.sdklib.yueyunsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Picture helpers for publishing: read a photo scaled down to a width, turn it upright, and save
 * it as a JPEG in the user's folder.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** {width, height} of the picture at path, {0, 0} when it can't be read. */
    public static int[] getBitmapWidthHeight(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[]{Math.max(o.outWidth, 0), Math.max(o.outHeight, 0)};
    }

    /**
     * The picture at path decoded at a power-of-two scale so that its width is not much more than
     * maxWidth; null when it can't be read.
     */
    public static Bitmap lessenUriImage(String path, int maxWidth) {
        int[] wh = getBitmapWidthHeight(path);
        BitmapFactory.Options o = new BitmapFactory.Options();
        int sample = 1;
        if (maxWidth > 0) {
            while (wh[0] / (sample * 2) >= maxWidth) {
                sample *= 2;
            }
        }
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }

    /** bitmap turned by degree; the same bitmap when degree is 0 or bitmap is null. */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** Saves bitmap as a JPEG (quality 80) under fileName in the user's folder. */
    public static boolean compressImageByQuality(Bitmap bitmap, String fileName) {
        return save(bitmap, YFileHelper.getPathByName(fileName), 80);
    }

    /** As compressImageByQuality, at quality 90. */
    public static boolean compressImageByQuality1(Bitmap bitmap, String fileName) {
        return save(bitmap, YFileHelper.getPathByName(fileName), 90);
    }

    private static boolean save(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) {
            return false;
        }
        File f = new File(path);
        File parent = f.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(f)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            YLog.e(e);
            return false;
        }
    }
}
