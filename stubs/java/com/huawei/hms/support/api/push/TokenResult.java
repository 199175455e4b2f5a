/*
 * Stand-in for the Huawei HMS SDK class com.huawei.hms.support.api.push.TokenResult. The HMS SDK
 * cannot be had for this build and is not rebuilt; the stand-in only lets YueyunPush compile and
 * run. It never connects to HMS and never delivers a token.
 */
package com.huawei.hms.support.api.push;

/** The result type of a token request. The stand-in never makes one, so it has no members. */
public final class TokenResult {

    private TokenResult() {
    }
}
