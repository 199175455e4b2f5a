/*
 * Lazily builds one Handler on the main looper and returns that same one each time.
 */
package com.dravivan.sdklib.yueyunsdk.utils;

import android.os.Handler;
import android.os.Looper;

public final class HandlerUtil {
    private static Handler mainHandler;

    private HandlerUtil() {
    }

    /**
     * synchronized so threads racing the first call can't build two handlers.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
