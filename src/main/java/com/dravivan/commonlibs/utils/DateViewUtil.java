package com.dravivan.commonlibs.utils;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times shown in lists, relative to now: "刚刚", "n分钟前", today's "HH:mm", "昨天 HH:mm", this
 * year's "MM-dd HH:mm", else "yyyy-MM-dd".
 */
public final class DateViewUtil {
    private DateViewUtil() {
    }

    private static String fmt(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** A list time: today HH:mm, yesterday, this year MM-dd HH:mm, else yyyy-MM-dd HH:mm. */
    public static String getTimeString(long time, Resources res) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        if (sameDay(now, then)) {
            return fmt("HH:mm", time);
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(yesterday, then)) {
            return "昨天 " + fmt("HH:mm", time);
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return fmt("MM-dd HH:mm", time);
        }
        return fmt("yyyy-MM-dd HH:mm", time);
    }

    /** As getTimeString, with "刚刚" under a minute and "n分钟前" under an hour. */
    public static String getCommonTime(long time, Resources res) {
        long d = System.currentTimeMillis() - time;
        if (d >= 0 && d < 60000L) {
            return "刚刚";
        }
        if (d >= 0 && d < 3600000L) {
            return (d / 60000L) + "分钟前";
        }
        return getTimeString(time, res);
    }

    /** A date only: today "今天", yesterday "昨天", this year MM-dd, else yyyy-MM-dd. */
    public static String getCommonTime2(long time, Resources res) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        if (sameDay(now, then)) {
            return "今天 " + fmt("HH:mm", time);
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(yesterday, then)) {
            return "昨天";
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return fmt("MM-dd", time);
        }
        return fmt("yyyy-MM-dd", time);
    }
}
