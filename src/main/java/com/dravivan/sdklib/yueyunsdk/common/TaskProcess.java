package com.dravivan.sdklib.yueyunsdk.common;

/**
 * Takes the messages of one module (mid) from the session, and the connection status.
 */
public interface TaskProcess {
    void dataProcess(int mid, int cid, int fiid, int tiid, long seq, byte[] msgidbytes, long timestamp,
                     int errcode, int len, byte[] param);

    void notifyStatus(int status);
}
