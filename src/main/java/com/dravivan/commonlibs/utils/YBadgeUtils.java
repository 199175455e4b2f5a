package com.dravivan.commonlibs.utils;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the launcher icon. Launchers that read the common badge broadcast
 * ("android.intent.action.BADGE_COUNT_UPDATE") show it; the notification carries it as its number
 * for launchers that count notifications.
 */
public final class YBadgeUtils {
    public static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    private YBadgeUtils() {
    }

    /** Shows count on the app icon; notification (may be null) gets it as its number. */
    public static void showBadge(Context context, int count, Notification notification, int notifyId) {
        if (notification != null) {
            notification.number = count;
        }
        send(context, Math.max(0, count));
    }

    public static void hideBadge(Context context) {
        send(context, 0);
    }

    private static void send(Context context, int count) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE)
                .putExtra("badge_count", count)
                .putExtra("badge_count_package_name", context.getPackageName())
                .putExtra("badge_count_class_name", launcherClass(context));
        try {
            context.sendBroadcast(intent);
        } catch (RuntimeException e) {
            // no launcher listens: nothing to show
        }
    }

    private static String launcherClass(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch == null || launch.getComponent() == null ? "" : launch.getComponent().getClassName();
    }
}
