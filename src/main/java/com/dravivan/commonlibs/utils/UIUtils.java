/*
 * Each method reads the application's resources through res(), which falls back to the system
 * resources when no application context is available.
 */
package com.dravivan.commonlibs.utils;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;

/**
 * Screen sizes and units, from the application's resources.
 */
public final class UIUtils {
    private UIUtils() {
    }

    private static Resources res() {
        return YueyunClient.getAppContext() != null ? YueyunClient.getAppContext().getResources() : Resources.getSystem();
    }

    public static int getScreenWidth() {
        return res().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return res().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 10
        // dp at density 2.75 is 27.5, and adding 0.5 gives 28.
        return (int) (dp * res().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(float px) {
        return (int) (px / res().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight() {
        Resources r = res();
        // The height comes from the platform's own dimension resource; getIdentifier returns 0
        // when the platform has none, and then the result is 0.
        int id = r.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? r.getDimensionPixelSize(id) : 0;
    }

    public static int getColorRes(int colorResId) {
        return ContextCompat.getColor(YueyunClient.getAppContext(), colorResId);
    }
}
