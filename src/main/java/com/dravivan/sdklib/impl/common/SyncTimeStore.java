/*
 * Keeps per-user flags and a time in Android SharedPreferences so they outlive the process. Each
 * key is prefixed with the current self id, so different users read separate values from one file.
 * With a null context, setters do nothing and getters answer false or 0. Writes go through
 * apply(), so they reach disk asynchronously.
 */
package com.dravivan.sdklib.impl.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small flags and times that outlive the process, per logged-in user: whether the class feed or
 * the join requests have something new, and when school notices were last fetched.
 */
public final class SyncTimeStore {
    private static final SyncTimeStore instance = new SyncTimeStore();
    /**
     * One private preferences file holds every user's values; only the key prefix from user()
     * tells them apart.
     */
    private static final String PREFS = "yueyun_sync_time";

    private SyncTimeStore() {
    }

    public static SyncTimeStore getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String user(String key) {
        // Self id 42 and "new_class_info" give "42_new_class_info". The id is read on each call,
        // so values written before a user change stay under the earlier prefix.
        return com.dravivan.sdklib.yueyunsdk.YueyunClient.getSelfId() + "_" + key;
    }

    public void setHasNewClassInfo(Context context, boolean has) {
        if (context != null) prefs(context).edit().putBoolean(user("new_class_info"), has).apply();
    }

    public boolean hasNewClassInfo(Context context) {
        return context != null && prefs(context).getBoolean(user("new_class_info"), false);
    }

    public void setHasNewAuditUser(Context context, boolean has) {
        if (context != null) prefs(context).edit().putBoolean(user("new_audit_user"), has).apply();
    }

    public boolean hasNewAuditUser(Context context) {
        return context != null && prefs(context).getBoolean(user("new_audit_user"), false);
    }

    public void saveSchoolNoticeTime(Context context, long time) {
        if (context != null) prefs(context).edit().putLong(user("school_notice_time"), time).apply();
    }

    public long getSchoolNoticeTime(Context context) {
        // The answer is 0 both when no time was ever saved and when context is null.
        return context == null ? 0 : prefs(context).getLong(user("school_notice_time"), 0);
    }
}
