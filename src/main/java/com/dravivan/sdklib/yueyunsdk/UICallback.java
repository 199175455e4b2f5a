package com.dravivan.sdklib.yueyunsdk;

/**
 * A request's own callback: the SDK hands it the reply's UIData.
 */
public abstract class UICallback<T> implements INotifyCallBack<T> {
    public abstract void callback(T data);

    @Override
    public void notifyCallBack(T data) {
        callback(data);
    }
}
