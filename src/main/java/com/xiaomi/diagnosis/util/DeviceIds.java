package com.xiaomi.diagnosis.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;

import java.util.UUID;

/**
 * The id a diagnosis report names the device by: the system's ANDROID_ID, or else a random id made
 * once and kept in the app's preferences.
 */
public final class DeviceIds {
    private static final String PREFS = "diagnosis";
    private static final String KEY_ID = "device_id";
    private static String cached;

    private DeviceIds() {
    }

    public static synchronized String getDeviceId() {
        if (cached != null) {
            return cached;
        }
        Context c = null;
        try {
            c = YueyunClient.getAppContext();
        } catch (RuntimeException ignored) {
            // SDK not set up yet
        }
        if (c == null) {
            return "";
        }
        String id = null;
        try {
            id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException ignored) {
            // no settings provider
        }
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = sp.getString(KEY_ID, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                sp.edit().putString(KEY_ID, id).apply();
            }
        }
        cached = id;
        return id;
    }
}
