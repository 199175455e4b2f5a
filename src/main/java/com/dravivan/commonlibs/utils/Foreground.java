package com.dravivan.commonlibs.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;

/**
 * Which activity is in front. The application should call {@link #init(Application)} in its
 * onCreate; otherwise tracking starts at the first {@link #isForeground} call, and until an
 * activity is resumed after that, every screen that asks counts as in front.
 */
public final class Foreground implements Application.ActivityLifecycleCallbacks {
    private static Foreground instance;
    private static volatile String resumed;
    private static volatile boolean known;

    private Foreground() {
    }

    public static synchronized void init(Application application) {
        if (instance == null && application != null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    /**
     * Whether the activity with this local class name (Activity.getLocalClassName()) is the one
     * resumed now.
     */
    public static boolean isForeground(String localClassName) {
        if (instance == null) {
            Context context = YueyunClient.getAppContext();
            if (context instanceof Application) {
                init((Application) context);
            }
        }
        if (!known) {
            return true;
        }
        String now = resumed;
        return now != null && now.equals(localClassName);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = activity.getLocalClassName();
        known = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.getLocalClassName().equals(resumed)) {
            resumed = null;
        }
        known = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
