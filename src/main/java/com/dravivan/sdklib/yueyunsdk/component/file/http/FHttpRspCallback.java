package com.dravivan.sdklib.yueyunsdk.component.file.http;

/**
 * An {@link FHttpCallback} that can also hear of a cancelled transfer. FileHttpManager has no
 * cancel call, so onCancel is only the callers' own hook.
 */
public abstract class FHttpRspCallback implements FHttpCallback {
    public void onCancel(String fileId) {
    }
}
