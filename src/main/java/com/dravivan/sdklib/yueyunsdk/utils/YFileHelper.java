package com.dravivan.sdklib.yueyunsdk.utils;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;

import java.io.File;

/**
 * Where the SDK keeps files: the app's external files directory, one folder a user.
 */
public final class YFileHelper {
    private YFileHelper() {
    }

    public static File getExternalFilesDir() {
        File dir = YueyunClient.getAppContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = YueyunClient.getAppContext().getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }

    /** The folder of the logged-in user, or the files root before login. */
    public static String getUserDir() {
        int iid = YueyunClient.getSelfId();
        File dir = iid > 0 ? new File(getExternalFilesDir(), String.valueOf(iid)) : getExternalFilesDir();
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getPathByName(String fileName) {
        return getUserDir() + File.separator + fileName;
    }

    public static boolean isFileExist(String fileName) {
        return new File(getExternalFilesDir(), fileName).exists();
    }

    public static void createDirsInCache(String dirName) {
        new File(getExternalFilesDir(), dirName).mkdirs();
    }

    /** The file name (in the user's folder) of a content's text body with this file id. */
    public static String makeTxtName(String fileId) {
        return fileId + ".txt";
    }

    /** Whether the text body of this file id is in the user's folder. */
    public static boolean isTxtExist(String fileId) {
        return new File(getPathByName(makeTxtName(fileId))).isFile();
    }

    /** The file's text (UTF-8), or "" when it can't be read. */
    public static String readToString(String path) {
        try {
            return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException | RuntimeException e) {
            return "";
        }
    }
}
