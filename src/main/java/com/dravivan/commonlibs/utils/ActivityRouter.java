package com.dravivan.commonlibs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.Locale;

/**
 * Starts activities by class name, so a module can open a screen it does not compile against.
 * The bundle, when given, becomes the intent's extras. A class that is not in the build is
 * logged and nothing is started.
 */
public final class ActivityRouter {
    private static final String BASE_PACKAGE = "com.dravivan.";

    private ActivityRouter() {
    }

    public static void jump(Context context, String className) {
        jump(context, className, null);
    }

    public static void jump(Context context, String className, Bundle bundle) {
        Intent intent = createIntent(context, className, bundle);
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            // Started from a non-activity context the new screen needs its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void jumpForResult(Activity activity, String className, int requestCode, Bundle bundle) {
        Intent intent = createIntent(activity, className, bundle);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens com.dravivan.&lt;module in lower case&gt;.&lt;simpleName&gt;.
     */
    public static void jumpTo(Activity activity, String module, String simpleName) {
        jump(activity, moduleClassName(module, simpleName));
    }

    public static void jumpToForResult(Activity activity, String module, String simpleName, int requestCode) {
        jumpForResult(activity, moduleClassName(module, simpleName), requestCode, null);
    }

    private static String moduleClassName(String module, String simpleName) {
        return BASE_PACKAGE + module.toLowerCase(Locale.ROOT) + "." + simpleName;
    }

    /**
     * Returns null, after logging, when the context is null or the class cannot be loaded.
     */
    private static Intent createIntent(Context context, String className, Bundle bundle) {
        if (context == null || className == null) {
            YLog.e("ActivityRouter: no context or class name for " + className);
            return null;
        }
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            YLog.e("ActivityRouter: class not found " + className);
            return null;
        }
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
