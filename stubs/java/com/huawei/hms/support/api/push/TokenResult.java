/*
 * Stand-in for the Huawei HMS SDK class com.huawei.hms.support.api.push.TokenResult. The HMS SDK
 * cannot be had for this build and is not rebuilt; the stand-in HMS agent (a_2) hands one to a
 * token request's callback. The token itself goes to the app's PushReceiver.
 */
package com.huawei.hms.support.api.push;

/** The result type of a token request; YueyunPush reads nothing from it. */
public final class TokenResult {

    public TokenResult() {
    }
}
