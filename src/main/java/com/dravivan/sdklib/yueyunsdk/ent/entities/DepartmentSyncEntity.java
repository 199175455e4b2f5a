package com.dravivan.sdklib.yueyunsdk.ent.entities;

import java.io.Serializable;

/** Asks for an enterprise's departments (all of them when syncTime is 0). */
public class DepartmentSyncEntity implements Serializable {
    private String enterpriseId;
    private long syncTime;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }
}
