package com.dravivan.sdklib.yueyunsdk.ent.entities;

import java.io.Serializable;

/**
 * One enterprise the logged-in user works in (stubs/PROTOCOL.md "Enterprise, mid 51"): its id
 * and name, where it is (for punching in), the working hours, whether I manage it, and when its
 * departments last changed.
 */
public class EntInfo implements Serializable {
    private String entId;
    private String entName;
    private String logo;
    private float latitude;
    private float longitude;
    /** 1 when I am one of its managers (may authenticate to change departments and employees). */
    private int isManager;
    private long departmentSyncTime;
    /** "HH:mm"; a punch in after it is late, a punch out before workEnd leaves early. */
    private String workStart;
    private String workEnd;

    public String getEntId() {
        return entId;
    }

    public void setEntId(String entId) {
        this.entId = entId;
    }

    public String getEntName() {
        return entName;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public int getIsManager() {
        return isManager;
    }

    public void setIsManager(int isManager) {
        this.isManager = isManager;
    }

    public boolean isManager() {
        return isManager == 1;
    }

    public long getDepartmentSyncTime() {
        return departmentSyncTime;
    }

    public void setDepartmentSyncTime(long departmentSyncTime) {
        this.departmentSyncTime = departmentSyncTime;
    }

    public String getWorkStart() {
        return workStart;
    }

    public void setWorkStart(String workStart) {
        this.workStart = workStart;
    }

    public String getWorkEnd() {
        return workEnd;
    }

    public void setWorkEnd(String workEnd) {
        this.workEnd = workEnd;
    }

    public EntInfo copy() {
        EntInfo e = new EntInfo();
        e.entId = entId;
        e.entName = entName;
        e.logo = logo;
        e.latitude = latitude;
        e.longitude = longitude;
        e.isManager = isManager;
        e.departmentSyncTime = departmentSyncTime;
        e.workStart = workStart;
        e.workEnd = workEnd;
        return e;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntInfo && entId != null && entId.equals(((EntInfo) o).entId);
    }

    @Override
    public int hashCode() {
        return entId == null ? 0 : entId.hashCode();
    }

    @Override
    public String toString() {
        return "EntInfo{" + entId + ", " + entName + "}";
    }
}
