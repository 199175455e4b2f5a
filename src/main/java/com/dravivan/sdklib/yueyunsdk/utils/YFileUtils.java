package com.dravivan.sdklib.yueyunsdk.utils;

import android.media.ExifInterface;

import java.io.File;

/**
 * Small file helpers that work on full paths (YFileHelper works on names in the user's folder).
 */
public final class YFileUtils {
    private YFileUtils() {
    }

    /** The last part of a path ("/a/b/c.jpg" gives "c.jpg"); null gives "". */
    public static String getFileNameByRoute(String path) {
        if (path == null) {
            return "";
        }
        int i = path.lastIndexOf('/');
        return i >= 0 ? path.substring(i + 1) : path;
    }

    public static File getFileByRoute(String path) {
        File f = new File(path);
        File parent = f.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return f;
    }

    /** Whether path names an existing, non-empty file. */
    public static boolean isFileValid(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File f = new File(path);
        return f.isFile() && f.length() > 0;
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    public static boolean isFileExist(File file) {
        return file != null && file.exists();
    }

    public static long getFileSize(File file) {
        return file == null ? 0 : file.length();
    }

    /**
     * The local name of a downloaded file: type 1 picture, 2 audio, 3 video, 4 document (keeps
     * suffix, which may be a whole name or an extension such as ".xls"); withId false uses suffix
     * alone when it is a whole name.
     */
    public static String getFileNameByFileType(int fileType, String fileId, boolean withId, String suffix) {
        switch (fileType) {
            case 1:
                return YFileHelper.makePicName(fileId);
            case 2:
                return YFileHelper.makeAudioName(fileId);
            case 3:
                return YFileHelper.makeVideoName(fileId);
            default:
                String s = suffix == null ? "" : suffix;
                if (!withId && s.length() > 0 && !s.startsWith(".")) {
                    return s;
                }
                if (s.length() > 0 && !s.startsWith(".") && s.contains(".")) {
                    s = s.substring(s.lastIndexOf('.'));
                }
                return fileId + s;
        }
    }

    /** The rotation (0, 90, 180, 270) a photo's EXIF data asks for; 0 when unknown. */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
