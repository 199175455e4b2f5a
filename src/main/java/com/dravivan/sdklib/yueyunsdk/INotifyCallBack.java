package com.dravivan.sdklib.yueyunsdk;

/**
 * Result of a request or a notice, delivered on the main thread.
 */
public interface INotifyCallBack<T> {
    void notifyCallBack(T data);
}
