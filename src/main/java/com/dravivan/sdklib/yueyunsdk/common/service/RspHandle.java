package com.dravivan.sdklib.yueyunsdk.common.service;

/**
 * How BaseServiceProcess.commonHandle turns a reply into the data the UI gets.
 */
public abstract class RspHandle {
    public abstract Object onSuccess();

    public Object onFailure() {
        return null;
    }

    /** null: the function id comes from the reply's mid and cid. */
    public Integer getFuncId() {
        return null;
    }

    /** null: the reply's own error code is passed on. */
    public Integer getCustomErrorCode() {
        return null;
    }

    /** Whether a push handled with this reaches the listeners. */
    public boolean isPostUI() {
        return true;
    }
}
