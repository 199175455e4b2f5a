package com.dravivan.sdklib.yueyunsdk;

/**
 * Told of connection and data-sync status changes (SdkDefine.STATUS_*).
 */
public interface StatusObserver {
    void onStatusChanged(int status);
}
