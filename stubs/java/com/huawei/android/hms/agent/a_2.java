/*
 * Stand-in for the Huawei HMS SDK class com.huawei.android.hms.agent.a_2 (the HMS agent). The HMS
 * SDK cannot be had for this build and is not rebuilt; the device is the host here. Connecting
 * always succeeds; asking for a token gives this app one, kept in the stand-in's own preferences,
 * and delivers it to the app's PushReceiver as HMS does.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.support.api.push.PushReceiver;
import com.huawei.hms.support.api.push.TokenResult;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Called by YueyunPush to set up HMS and to ask for a push token. */
public final class a_2 {

    /** Reached as a_2.a by YueyunPush. */
    public static final a a = new a();

    private static final String PREFS = "hms_stand_in";
    private static final String KEY_TOKEN = "token";

    private static volatile Context context;

    private a_2() {
    }

    /** Keeps the application, to which a token is later delivered. */
    public static void a(Application application) {
        context = application;
    }

    /** Connects to HMS: always succeeds (0). */
    public static void a(Activity activity, com.huawei.android.hms.agent.common.a.a callback) {
        context = activity.getApplicationContext();
        callback.onConnect(0);
    }

    /** The type of a_2.a. */
    public static final class a {

        private a() {
        }

        /**
         * Asks for this app's push token: made once and kept, broadcast to the app's PushReceiver,
         * then the request's result (0) goes to the callback; -1 before HMS was set up or connected.
         */
        public void a(com.huawei.android.hms.agent.a.a.a callback) {
            Context c = context;
            if (c == null) {
                callback.onResult(-1, null);
                return;
            }
            SharedPreferences prefs = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
            c.sendBroadcast(new Intent(PushReceiver.ACTION_REGISTRATION).setPackage(c.getPackageName())
                    .putExtra(PushReceiver.EXTRA_DEVICE_TOKEN, token.getBytes(StandardCharsets.UTF_8)));
            callback.onResult(0, new TokenResult());
        }

        /** Automatic init: nothing more to set up here. */
        public void a(boolean enabled) {
        }

        /** Automatic connection: nothing more to set up here. */
        public void b(boolean enabled) {
        }
    }
}
