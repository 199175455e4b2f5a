package com.dravivan.commonlibs.image.photo;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.dravivan.commonlibs.utils.UIUtils;
import com.dravivan.sdklib.yueyunsdk.utils.BitmapUtils;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What PhotoActivity and the photo fragments (PublishBaseFragmentCache, PhotoFragment) share:
 * picture names in the user's folder, the camera, crop and album intents, and the scaling of a
 * picture to the screen width, turned upright.
 * <p>
 * Files are handed to the camera and crop apps through the app's FileProvider
 * (authority: package + ".photo.fileprovider") from Android 7 on, as plain file URIs before.
 * The album is the app's own picker, by class name: extra "max_size_limit" in, "photos" (paths)
 * and "choose_done" back.
 */
public final class PhotoHelper {
    private static final String ALBUM_ACTIVITY = "com.dravivan.commonlibs.image.photochooser.AlbumActivity";
    private static long lastStamp;

    private PhotoHelper() {
    }

    /** A new picture name in the user's folder, never the same twice in a run. */
    public static synchronized String newPicName(String tag) {
        long stamp = Math.max(DateUtil.currentTime(), lastStamp + 1);
        lastStamp = stamp;
        return stamp + tag + ".jpg";
    }

    /** A URI another app may read and write the file through (see the class comment). */
    private static Uri shareUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".photo.fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    private static void grant(Intent intent, Uri uri) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri("output", uri));
    }

    /** The camera, writing its photo into the picture of this name. */
    public static Intent cameraIntent(Context context, String name) {
        Uri out = shareUri(context, YFileHelper.newFileByName(name));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        grant(intent, out);
        return intent;
    }

    /** The system crop of the picture src into a square picture named dst. */
    public static Intent cropIntent(Context context, String src, String dst) {
        Uri in = shareUri(context, YFileHelper.getFileByName(src));
        Uri out = shareUri(context, YFileHelper.newFileByName(dst));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(in, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        grant(intent, out);
        return intent;
    }

    /** The app's album picker, allowing limit pictures. */
    public static Intent albumIntent(Context context, int limit) throws ClassNotFoundException {
        return new Intent(context, Class.forName(ALBUM_ACTIVITY)).putExtra("max_size_limit", limit);
    }

    /** The paths the album answered with ("photos"); empty when there are none. */
    @SuppressWarnings("unchecked")
    public static List<String> photos(Intent data) {
        Object o = data == null ? null : data.getSerializableExtra("photos");
        List<String> out = new ArrayList<>();
        if (o instanceof List) {
            for (Object p : (List<Object>) o) {
                if (p != null) {
                    out.add(p.toString());
                }
            }
        }
        return out;
    }

    /** Scales the picture of this name to the screen width and turns it upright, in place. */
    public static void prepare(String name) {
        String path = YFileHelper.getPathByName(name);
        if (YFileUtils.isFileValid(path)) {
            Bitmap b = BitmapUtils.rotaingImageView(YFileUtils.readPictureDegree(path),
                    BitmapUtils.lessenUriImage(path, UIUtils.getScreenWidth()));
            BitmapUtils.compressImageByQuality(b, name);
        }
    }

    /**
     * A scaled, upright copy of the picture at path as a new picture in the user's folder: its
     * name, or null when path is no readable picture.
     */
    public static String copyIn(String path) {
        if (!YFileUtils.isFileValid(path)) {
            return null;
        }
        String name = newPicName("init");
        Bitmap b = BitmapUtils.rotaingImageView(YFileUtils.readPictureDegree(path),
                BitmapUtils.lessenUriImage(path, UIUtils.getScreenWidth()));
        return BitmapUtils.compressImageByQuality(b, name) ? name : null;
    }

    /** copyIn for each path, skipping the unreadable ones. Slow: not on the main thread. */
    public static List<String> copyIn(List<String> paths) {
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            String name = copyIn(path);
            if (name != null) {
                names.add(name);
            }
        }
        return names;
    }
}
