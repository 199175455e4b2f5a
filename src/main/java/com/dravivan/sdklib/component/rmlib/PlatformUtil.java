/*
 * Answers the native library's questions about the platform: device model and serial number from
 * Build, the first non-loopback IPv4 address, and the active network's type. It also keeps typed
 * values in one private SharedPreferences file, opened through YueyunClient's app context. Every
 * read and write reopens that file through prefs(). Writes use apply(), so they reach disk in the
 * background, while later reads in the same process already see the new value.
 */
package com.dravivan.sdklib.component.rmlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the native library asks of the platform: device facts and a small key-value store.
 */
public final class PlatformUtil {
    private static final String PREFS = "lx_platform";

    private PlatformUtil() {
    }

    private static SharedPreferences prefs() {
        // Called on every access; Android hands back the same cached SharedPreferences object for
        // a given file name, so this stays cheap.
        return YueyunClient.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getMacAddress() {
        return "";
    }

    public static String getDeviceNumber() {
        return Build.SERIAL;
    }

    public static String getPhoneType() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getSimCardNumber() {
        return "";
    }

    public static String getLocalIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // A length of 4 bytes keeps only IPv4 addresses, so a 16-byte IPv6 address is
                    // skipped. The first match in interface order is returned.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Any exception, or no interface with a non-loopback IPv4 address, ends here with the
        // loopback text.
        return "127.0.0.1";
    }

    /** ConnectivityManager's type of the active network, or -1 without one. */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) YueyunClient.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static double getDouble(String key, double defValue) {
        // SharedPreferences has no double type, so the value is stored as its 64-bit pattern in a
        // long and the default goes through the same conversion. Values come back exactly: 1.0 is
        // stored as 0x3FF0000000000000 and read back as 1.0.
        return Double.longBitsToDouble(prefs().getLong(key, Double.doubleToLongBits(defValue)));
    }

    public static void putDouble(String key, double value) {
        prefs().edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** The bytes up to the first zero as text, appended to sb. */
    public static String bytesToString(byte[] buf, StringBuilder sb) {
        int end = 0;
        // Stops at the first zero byte; when there is none, the whole array is used.
        while (end < buf.length && buf[end] != 0) {
            end++;
        }
        // Decodes with the platform's default charset. The returned text also includes anything sb
        // already held.
        sb.append(new String(buf, 0, end));
        return sb.toString();
    }
}
