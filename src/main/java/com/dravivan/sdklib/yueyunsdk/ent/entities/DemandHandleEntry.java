package com.dravivan.sdklib.yueyunsdk.ent.entities;

import java.io.Serializable;

/**
 * An approver's answer to a demand (handleId is the demand's id): handleResult 1 agree, 2 reject,
 * 3 send back. The reply fills handleTime.
 */
public class DemandHandleEntry implements Serializable {
    private String enterPriseId;
    private String handleId;
    private int handleResult;
    private long handleTime;

    public String getEnterPriseId() {
        return enterPriseId;
    }

    public void setEnterPriseId(String enterPriseId) {
        this.enterPriseId = enterPriseId;
    }

    public String getHandleId() {
        return handleId;
    }

    public void setHandleId(String handleId) {
        this.handleId = handleId;
    }

    public int getHandleResult() {
        return handleResult;
    }

    public void setHandleResult(int handleResult) {
        this.handleResult = handleResult;
    }

    public long getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(long handleTime) {
        this.handleTime = handleTime;
    }
}
