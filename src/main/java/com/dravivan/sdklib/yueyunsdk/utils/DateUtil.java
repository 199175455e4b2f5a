package com.dravivan.sdklib.yueyunsdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of the SDK: now, and the ways the screens show a time (milliseconds since the epoch, in
 * the device's time zone).
 */
public final class DateUtil {
    private static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private DateUtil() {
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** The time in a SimpleDateFormat pattern ("yyyy-MM-dd HH:mm", "mm:ss", ...). */
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatYMD(long time) {
        return format(time, "yyyy-MM-dd");
    }

    public static String formatYMDHMS(long time) {
        return format(time, "yyyyMMddHHmmss");
    }

    public static String formatYMDHMA(long time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /** Seconds as m:ss (or h:mm:ss from an hour). */
    public static String formatDurationColon(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.ROOT, "%d:%02d", m, s);
    }

    /** How long ago: 刚刚, N分钟前, N小时前, 昨天 HH:mm, then MM-dd HH:mm or yyyy-MM-dd. */
    public static String getTimeRange(long time) {
        long now = currentTime();
        long diff = now - time;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (isToday(time)) {
            return diff / HOUR + "小时前";
        }
        if (isToday(time + DAY)) {
            return "昨天 " + format(time, "HH:mm");
        }
        if (format(time, "yyyy").equals(format(now, "yyyy"))) {
            return format(time, "MM-dd HH:mm");
        }
        return formatYMD(time);
    }

    /** HH:mm today, 昨天 yesterday, MM-dd this year, yyyy-MM-dd before. */
    public static String getDateByteTime(long time) {
        if (isToday(time)) {
            return format(time, "HH:mm");
        }
        if (isToday(time + DAY)) {
            return "昨天";
        }
        if (format(time, "yyyy").equals(format(currentTime(), "yyyy"))) {
            return format(time, "MM-dd");
        }
        return formatYMD(time);
    }

    public static boolean isToday(long time) {
        return formatYMD(time).equals(formatYMD(currentTime()));
    }

    /** Midnight of the time's day. */
    public static long getTodayHour0Times(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** "M月d日". */
    public static String getMonthAndDay(long time) {
        return format(time, "M月d日");
    }

    /** The month in Chinese: "一月" .. "十二月". */
    public static String getMonthZh(long time) {
        String[] names = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return names[c.get(Calendar.MONTH)];
    }

    public static int getMonthDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The age at date of someone born on birthday (both yyyy-MM-dd), as "N岁M个月"; "" when either
     * does not parse.
     */
    public static String getAge(String birthday, String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        try {
            Calendar b = Calendar.getInstance();
            b.setTime(f.parse(birthday));
            Calendar d = Calendar.getInstance();
            d.setTime(f.parse(date));
            int months = (d.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + d.get(Calendar.MONTH) - b.get(Calendar.MONTH);
            if (d.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH)) {
                months--;
            }
            if (months < 0) {
                return "";
            }
            return months / 12 + "岁" + (months % 12 == 0 ? "" : months % 12 + "个月");
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }
}
