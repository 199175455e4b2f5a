/*
 * Carries a new department's enterprise and name; it has no departmentId because the department
 * does not exist yet.
 */
package com.dravivan.sdklib.yueyunsdk.ent.entities;

import java.io.Serializable;

/** Adds a department; key is the one an enterprise auth gave (EnterpriseAuthEntity). */
public class DepartmentAddEntity implements Serializable {
    private String enterpriseId;
    private String departmentName;
    /**
     * Stays null until set from an enterprise auth; without it the add request carries no key.
     */
    private String key;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
