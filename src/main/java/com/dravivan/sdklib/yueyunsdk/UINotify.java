package com.dravivan.sdklib.yueyunsdk;

/**
 * A notice listener: the SDK hands it the notice's UIData.
 */
public abstract class UINotify<T> implements INotifyCallBack<T> {
    public abstract void notify(T data);

    @Override
    public void notifyCallBack(T data) {
        notify(data);
    }
}
