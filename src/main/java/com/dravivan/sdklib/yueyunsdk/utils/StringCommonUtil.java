package com.dravivan.sdklib.yueyunsdk.utils;

import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * String checks and conversions shared by the screens.
 */
public final class StringCommonUtil {
    /** Mainland mobile number: 11 digits starting with 1. */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern BLANK = Pattern.compile("\\s*|\t|\r|\n");

    private StringCommonUtil() {
    }

    /**
     * True for an 11-digit mainland mobile number starting with 1; false for null.
     */
    public static boolean isMobileNO1(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * True when the view is missing or its text is empty or only white space.
     */
    public static boolean isTextEmpte(TextView view) {
        return view == null || view.getText() == null || view.getText().toString().trim().length() == 0;
    }

    /**
     * The text without any spaces, tabs or line breaks; "" for null.
     */
    public static String replaceBlank(String str) {
        if (str == null) {
            return "";
        }
        return BLANK.matcher(str).replaceAll("");
    }

    /**
     * The file id in a file-server URL: the value of its "fid" query parameter, else of its
     * "id" parameter. A string without either is taken to be the id itself and comes back
     * unchanged.
     */
    public static String getFidFormUrlNew(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        if (query < 0) {
            return url;
        }
        String fid = queryValue(url.substring(query + 1), "fid");
        if (fid == null) {
            fid = queryValue(url.substring(query + 1), "id");
        }
        return fid == null ? url : fid;
    }

    private static String queryValue(String query, String name) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 password; "" for null.
     */
    public static String getMd5Password(String password) {
        if (password == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
