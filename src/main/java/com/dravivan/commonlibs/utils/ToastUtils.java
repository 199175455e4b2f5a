package com.dravivan.commonlibs.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;

/**
 * Short toasts on the application context. Callable from any thread: off the main thread the
 * toast is posted to the main handler. A new message replaces the one still on screen.
 */
public final class ToastUtils {
    private static Toast sToast;

    private ToastUtils() {
    }

    /**
     * Shows the text; null or empty text shows nothing.
     */
    public static void showMessage(final CharSequence message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(message);
        } else {
            HandlerUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    show(message);
                }
            });
        }
    }

    /**
     * Shows the string resource msgRes.
     */
    public static void showMessage(int msgRes) {
        Context context = YueyunClient.getAppContext();
        if (context != null) {
            showMessage(context.getString(msgRes));
        }
    }

    /**
     * Same as showMessage(message); the toast always uses the application context.
     */
    public static void showMessage(Context context, CharSequence message) {
        showMessage(message);
    }

    /**
     * Same as showMessage(msgRes); the toast always uses the application context.
     */
    public static void showMessage(Context context, int msgRes) {
        showMessage(msgRes);
    }

    private static void show(CharSequence message) {
        Context context = YueyunClient.getAppContext();
        if (context == null) {
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
