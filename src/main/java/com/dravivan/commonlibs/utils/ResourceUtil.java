package com.dravivan.commonlibs.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.dravivan.commonlibs.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;

/**
 * Resource look-ups on the application context, and the texts for the server's error codes.
 */
public final class ResourceUtil {
    /**
     * Placeholder backgrounds shown while a list image loads, taken in turn by position.
     */
    private static final int[] OCCUPY_RES = {
            R.drawable.common_occupy_1, R.drawable.common_occupy_2,
            R.drawable.common_occupy_3, R.drawable.common_occupy_4};

    private ResourceUtil() {
    }

    private static Context context() {
        return YueyunClient.getAppContext();
    }

    /**
     * Text for an error code: the string resource named error_code_&lt;code&gt; (for a negative
     * code, error_code_minus_&lt;-code&gt;, since a resource name cannot hold '-'), looked up by
     * name; without one, the generic "操作失败(code)".
     */
    public static String getErrorString(int code) {
        Context context = context();
        String name = code < 0 ? "error_code_minus_" + (-(long) code) : "error_code_" + code;
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (resId == 0) {
            // Ids are shared by every package's R, so the commonlibs name also resolves here.
            resId = lookupInR(name);
        }
        if (resId != 0) {
            return context.getString(resId);
        }
        return context.getString(R.string.common_error_code_default, code);
    }

    private static int lookupInR(String name) {
        try {
            return R.string.class.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getString(int resId) {
        return context().getString(resId);
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(context(), colorRes);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * A placeholder drawable for the item at position; neighbouring positions get different
     * ones.
     */
    public static int getOccupyRes(int position) {
        return OCCUPY_RES[Math.abs(position % OCCUPY_RES.length)];
    }

    /**
     * One-line summary of a chat message for notifications: the text itself for text messages
     * (type 1), a bracketed kind for media (2 image, 3 voice, 4 video, 5 file, 6 location), and
     * the content or a generic label otherwise. iconSize is the emoji size in pixels; this plain
     * version shows emoji as their text, so it does not use it.
     */
    public static CharSequence getChatInfo(int msgType, String msgContent, int iconSize) {
        switch (msgType) {
            case 1:
                return msgContent == null ? "" : msgContent;
            case 2:
                return getString(R.string.common_chat_image);
            case 3:
                return getString(R.string.common_chat_voice);
            case 4:
                return getString(R.string.common_chat_video);
            case 5:
                return getString(R.string.common_chat_file);
            case 6:
                return getString(R.string.common_chat_location);
            default:
                return TextUtils.isEmpty(msgContent) ? getString(R.string.common_chat_message) : msgContent;
        }
    }

    /**
     * Splits text into a title of its first limit characters and the rest as content. Text no
     * longer than limit gives {text, null}; null text gives null.
     */
    public static String[] getTitleContentByLimit(String content, int limit) {
        if (content == null) {
            return null;
        }
        if (content.length() <= limit) {
            return new String[]{content, null};
        }
        return new String[]{content.substring(0, limit), content.substring(limit)};
    }
}
