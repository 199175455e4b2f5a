/*
 * A plain record of enterprise id, department id and name. The name getter never returns null, but
 * toString reads the raw field.
 */
package com.dravivan.sdklib.yueyunsdk.ent.entities;

import java.io.Serializable;

/** A department of an enterprise. */
public class DepartmentEntity implements Serializable {
    private String enterpriseId;
    private String departmentId;
    private String departmentName;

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

    public String getDepartmentName() {
        // A null name reads as "", so callers can display or compare the result without a null
        // check.
        return departmentName == null ? "" : departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    @Override
    public String toString() {
        // Uses the raw field, so an unnamed department in enterprise "e1" with id "d2" prints
        // "DepartmentEntity{e1/d2, null}".
        return "DepartmentEntity{" + enterpriseId + "/" + departmentId + ", " + departmentName + "}";
    }
}
