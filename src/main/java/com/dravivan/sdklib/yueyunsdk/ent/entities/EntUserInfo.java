package com.dravivan.sdklib.yueyunsdk.ent.entities;

import java.io.Serializable;

/**
 * A person of one of my enterprises as the frequent-contacts list shows them: user id (iid),
 * name, phone, and the enterprise and department they were met in.
 */
public class EntUserInfo implements Serializable {
    private Integer iid;
    private String userNick;
    private String cellPhone;
    private String entId;
    private String departmentId;
    /** When they became a frequent contact, ms. */
    private long time;

    public Integer getIid() {
        return iid == null ? Integer.valueOf(0) : iid;
    }

    public void setIid(Integer iid) {
        this.iid = iid;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getEntId() {
        return entId;
    }

    public void setEntId(String entId) {
        this.entId = entId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntUserInfo && getIid().intValue() == ((EntUserInfo) o).getIid().intValue();
    }

    @Override
    public int hashCode() {
        return getIid().intValue();
    }

    @Override
    public String toString() {
        return "EntUserInfo{" + iid + ", " + userNick + "}";
    }
}
