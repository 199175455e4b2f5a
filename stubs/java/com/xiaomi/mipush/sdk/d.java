/*
 * Stand-in for the Xiaomi MiPush SDK class com.xiaomi.mipush.sdk.d. The MiPush SDK cannot be had
 * for this build and is not rebuilt; the stand-in only lets YueyunPush compile and run. It never
 * registers with MiPush and never delivers a registration id.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

/** Called by YueyunPush to read the registration id and to register. */
public final class d {

    private d() {
    }

    /** Always null: there is never a registration id. */
    public static String l(Context context) {
        return null;
    }

    /** Does nothing: no registration is made. */
    public static void a(Context context, String appId, String appKey) {
    }
}
