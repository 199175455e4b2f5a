/*
 * Stand-in for the Huawei HMS SDK class com.huawei.android.hms.agent.a_2. The HMS SDK cannot be
 * had for this build and is not rebuilt; the stand-in only lets YueyunPush compile and run. It
 * never connects to HMS and never delivers a token.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

/** Called by YueyunPush to set up HMS and to ask for a push token. Every call does nothing. */
public final class a_2 {

    /** Reached as a_2.a by YueyunPush. */
    public static final a a = new a();

    private a_2() {
    }

    /** Does nothing. */
    public static void a(Application application) {
    }

    /** Does nothing: no connection is made, so the callback is never called. */
    public static void a(Activity activity, com.huawei.android.hms.agent.common.a.a callback) {
    }

    /** The type of a_2.a. */
    public static final class a {

        private a() {
        }

        /** Does nothing: no token is requested, so the callback is never called. */
        public void a(com.huawei.android.hms.agent.a.a.a callback) {
        }

        /** Does nothing. */
        public void a(boolean enabled) {
        }

        /** Does nothing. */
        public void b(boolean enabled) {
        }
    }
}
