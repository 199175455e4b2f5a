/*
 * Sends SDK messages to Android's log: the d variants write only when the debug flag is on, and
 * the e variants always write, under the fixed tag.
 */
package com.dravivan.sdklib.yueyunsdk.utils;

import android.util.Log;

/**
 * SDK log: debug lines only when YueyunConfigs.IS_DEBUG, errors always.
 */
public final class YLog {
    private static final String TAG = "Yueyun";

    private YLog() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (com.dravivan.sdklib.yueyunsdk.YueyunConfigs.IS_DEBUG) {
            // String.valueOf lets a null message be logged as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void dAsync(String msg) {
        d(msg);
    }

    public static void protocolLog(String msg) {
        d("protocol", msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
