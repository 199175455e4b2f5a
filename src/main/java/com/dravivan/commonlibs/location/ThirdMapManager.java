package com.dravivan.commonlibs.location;

import android.os.Handler;
import android.os.Looper;

/**
 * Positioning. The map SDK the app was built on (Baidu's) can't be had, so this stand-in has no
 * source of positions: every locate reports null, which each caller treats as "no location"
 * (a tip, and no sign-in or address sent).
 */
public final class ThirdMapManager {
    private static final ThirdMapManager instance = new ThirdMapManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThirdMapManager() {
    }

    public static ThirdMapManager getInstance() {
        return instance;
    }

    /** Reports the outcome to listener on the main thread, after this call returns. */
    public void locate(final ThirdLocationListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceive(null);
            }
        });
    }
}
