/*
 * Names one department member to add: an enterprise, a department in it, an int user id and the
 * enterprise-auth key. It has the same four fields as DepartEmployeeDelEntity, so the two differ
 * only in type.
 */
package com.dravivan.sdklib.yueyunsdk.ent.entities;

import java.io.Serializable;

/** Puts a user (employeeId) into a department; key is the one an enterprise auth gave. */
public class DepartEmployeeAddEntity implements Serializable {
    /**
     * Spelled enterpriseId with a lower-case p, unlike the enterPriseId field of the demand and
     * attendance entries.
     */
    private String enterpriseId;
    private String departmentId;
    private int employeeId;
    /**
     * Stays null until set from an enterprise auth.
     */
    private String key;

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

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
