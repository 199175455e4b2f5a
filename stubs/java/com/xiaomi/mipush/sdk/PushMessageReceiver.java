/*
 * Stand-in for the Xiaomi MiPush SDK class com.xiaomi.mipush.sdk.PushMessageReceiver. The MiPush
 * SDK cannot be had for this build and is not rebuilt; this base class hands the results that the
 * stand-in push client (d) broadcasts to the app's subclass.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

/** The app's receiver of MiPush messages and command results. */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_ARGUMENT = "argument";

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra(EXTRA_COMMAND);
        String argument = intent.getStringExtra(EXTRA_ARGUMENT);
        if (d.COMMAND_REGISTER.equals(command)) {
            onReceiveRegisterResult(context, new MiPushCommandMessage(command,
                    argument == null ? Collections.<String>emptyList() : Collections.singletonList(argument), 0));
        }
    }

    /** The result of registering: the registration id is the first argument. */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
