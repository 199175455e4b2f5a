/*
 * Stand-in for the Huawei HMS SDK class com.huawei.android.hms.agent.a.a.a. The HMS SDK cannot be
 * had for this build and is not rebuilt; the stand-in HMS agent (a_2) calls it.
 */
package com.huawei.android.hms.agent.a.a;

import com.huawei.hms.support.api.push.TokenResult;

/** The token callback YueyunPush passes to a_2.a.a(...). */
public interface a {

    void onResult(int rtnCode, TokenResult tokenResult);
}
