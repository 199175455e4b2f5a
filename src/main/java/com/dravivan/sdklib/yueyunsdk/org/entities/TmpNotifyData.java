/*
 * Groups an organization id, an agree value and a notification id into one object, set together by
 * the constructor and changeable one by one afterward.
 */
package com.dravivan.sdklib.yueyunsdk.org.entities;

/**
 * 加入组织 临时实体
 */
public class TmpNotifyData {

    private String orgId;
    /**
     * Stored as the int given; the class does not check its range.
     */
    private int agree;
    private int notificationId;


    public TmpNotifyData(String orgId, int agree, int notificationId){
        this.orgId = orgId;
        this.agree = agree;
        this.notificationId = notificationId;
    }

    public int getAgree() {
        return agree;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setAgree(int agree) {
        this.agree = agree;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
