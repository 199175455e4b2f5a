package com.dravivan.sdklib.yueyunsdk;

import com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine;

/**
 * What the SDK hands the UI: the module (service) id, the function id (mid in the top byte, cid
 * below; a few ids, such as 369098750 of the org module, are (mid &lt;&lt; 24) - n, so their top byte
 * is not their module's), the error code (0 success, positive a server's refusal, negative a
 * client-side failure) and the data.
 */
public class UIData {
    private final int mid;
    private final int funcId;
    private final int errorCode;
    private final Object data;

    public UIData(int funcId, Object data) {
        this(funcId, 0, data);
    }

    public UIData(int funcId, int errorCode, Object data) {
        this((funcId >>> 24) & 0xff, funcId, errorCode, data);
    }

    /** From the service of module mid. */
    public UIData(int mid, int funcId, int errorCode, Object data) {
        this.mid = mid;
        this.funcId = funcId;
        this.errorCode = errorCode;
        this.data = data;
    }

    public static int createDefaultFuncId(int mid, int cid) {
        return (mid & 0xff) * SdkDefine.MID_MOVE_LEFT + (cid & 0xff);
    }

    public int getFuncId() {
        return funcId;
    }

    public int getMid() {
        return mid;
    }

    public int getCid() {
        return funcId & 0xffffff;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Object getData() {
        return data;
    }

    public boolean isRspSuccess() {
        return errorCode == 0;
    }

    /** A failure on this side (not sent, no connection), not a server's answer. */
    public boolean isRspError() {
        return errorCode < 0;
    }
}
