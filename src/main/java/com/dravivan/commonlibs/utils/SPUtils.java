package com.dravivan.commonlibs.utils;

import com.dravivan.sdklib.util.SdkPreferences;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;

/**
 * Small values kept across runs (keys that belong to a user carry the user's id in them), in the
 * SDK's preferences store. The type of the value given to put, or of the default given to get,
 * picks how it is stored and read.
 */
public final class SPUtils {

    private SPUtils() {
    }

    public static void put(String key, Object value) {
        SdkPreferences.put(YueyunClient.getAppContext(), key, value);
    }

    /** The value kept under key, read as the type of defaultValue; defaultValue when there is none. */
    public static Object get(String key, Object defaultValue) {
        return SdkPreferences.get(YueyunClient.getAppContext(), key, defaultValue);
    }
}
