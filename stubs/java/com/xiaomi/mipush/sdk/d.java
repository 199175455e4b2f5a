/*
 * Stand-in for the Xiaomi MiPush SDK class com.xiaomi.mipush.sdk.d (its push client). The MiPush
 * SDK cannot be had for this build and is not rebuilt; the device is the host here. Registering
 * gives this app a registration id, kept in the stand-in's own preferences, and delivers it to the
 * app's PushMessageReceiver as the result of the register command.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/** Called by YueyunPush to read the registration id and to register. */
public final class d {

    /** The command whose result carries the registration id as its first argument. */
    public static final String COMMAND_REGISTER = "register";
    /** The action the app's PushMessageReceiver is declared for. */
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_REG_ID = "reg_id";

    private d() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The registration id this app was given, or null before it registers. */
    public static String l(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    /** Registers the app: a new registration id, broadcast to the app's receiver of push messages. */
    public static void a(Context context, String appId, String appKey) {
        String regId = UUID.randomUUID().toString().replace("-", "");
        prefs(context).edit().putString(KEY_REG_ID, regId).apply();
        context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, COMMAND_REGISTER)
                .putExtra(PushMessageReceiver.EXTRA_ARGUMENT, regId));
    }
}
