/*
 * Stand-in for the Huawei HMS SDK class com.huawei.android.hms.agent.common.a.a. The HMS SDK
 * cannot be had for this build and is not rebuilt; the stand-in HMS agent (a_2) calls it.
 */
package com.huawei.android.hms.agent.common.a;

/** The HMS connect callback YueyunPush passes to a_2.a(Activity, ...). */
public interface a {

    void onConnect(int rst);
}
