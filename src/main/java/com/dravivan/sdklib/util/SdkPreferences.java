package com.dravivan.sdklib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The SDK's small SharedPreferences helper. Values live in one preferences file of the application.
 */
public final class SdkPreferences {

    private static final String PREFS_NAME = "sdklib_prefs";

    private SdkPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores value under key, keeping its type: String, Integer, Long, Float, Boolean or a
     * Set&lt;String&gt;. A null value removes the key. Any other type throws
     * IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            throw new IllegalArgumentException("cannot store " + value.getClass().getName());
        }
        editor.apply();
    }

    /** Removes key, so later reads return their default. */
    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * Reads key back as the type of defaultValue, returning defaultValue when the key is missing.
     * A null default reads a String. A stored value of another type throws ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = prefs(context);
        if (defaultValue == null || defaultValue instanceof String) {
            return prefs.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Set) {
            @SuppressWarnings("unchecked")
            Set<String> set = (Set<String>) defaultValue;
            return prefs.getStringSet(key, set);
        }
        throw new IllegalArgumentException("cannot read " + defaultValue.getClass().getName());
    }
}
