package com.dravivan.sdklib.yueyunsdk.utils;

import android.content.Context;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;

/**
 * Looks up the app's resources by name, so the SDK needs no R of the app.
 */
public final class YResource {
    private YResource() {
    }

    /**
     * Returns null when the app has no string-array of that name.
     */
    public static String[] getStringArray(String name) {
        Context context = YueyunClient.getAppContext();
        int id = context.getResources().getIdentifier(name, "array", context.getPackageName());
        return id == 0 ? null : context.getResources().getStringArray(id);
    }
}
