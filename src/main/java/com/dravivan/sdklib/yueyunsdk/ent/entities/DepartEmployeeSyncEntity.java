/*
 * Requests one department's members, named by an enterprise id and a department id, together with
 * a sync time.
 */
package com.dravivan.sdklib.yueyunsdk.ent.entities;

import java.io.Serializable;

/** Asks for the employees of one department (all of them when syncTime is 0). */
public class DepartEmployeeSyncEntity implements Serializable {
    private String enterpriseId;
    private String departmentId;
    /**
     * The long default of 0 means a newly built entity asks for the whole member list unless a
     * time is set.
     */
    private long syncTime;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }
}
