package com.dravivan.sdklib.yueyunsdk.common;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;

/**
 * What every module service offers: listeners for its notices, keyed by function id.
 */
public interface IBaseService {
    void registNotifier(int funcId, INotifyCallBack callBack);

    void unRegistNotifier(int funcId, INotifyCallBack callBack);

    void registNotifiers(INotifyCallBack callBack, int... funcIds);

    void unRegistNotifiers(INotifyCallBack callBack, int... funcIds);
}
