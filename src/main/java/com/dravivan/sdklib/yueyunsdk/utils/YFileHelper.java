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
}
