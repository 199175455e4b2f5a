/*
 * Stand-in for the Huawei HMS SDK class com.huawei.hms.support.api.push.PushReceiver. The HMS SDK
 * cannot be had for this build and is not rebuilt; this base class hands the token that the
 * stand-in HMS agent (a_2) broadcasts to the app's subclass.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

/** The app's receiver of HMS push tokens. */
public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String EXTRA_DEVICE_TOKEN = "device_token";

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] token = intent.getByteArrayExtra(EXTRA_DEVICE_TOKEN);
        if (ACTION_REGISTRATION.equals(intent.getAction()) && token != null) {
            onToken(context, new String(token, StandardCharsets.UTF_8), intent.getExtras());
        }
    }

    /** This device's push token. */
    public void onToken(Context context, String token, Bundle extras) {
    }
}
