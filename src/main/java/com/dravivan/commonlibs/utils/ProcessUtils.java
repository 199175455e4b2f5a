package com.dravivan.commonlibs.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * About this app's process.
 */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    /**
     * Whether none of the app's screens is in front: the process is not a foreground one (or is
     * not found among the running ones).
     */
    public static boolean isBackground(Context context) {
        if (context == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list == null) {
            return true;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.pid == pid || context.getPackageName().equals(info.processName)) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }
}
