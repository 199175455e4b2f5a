package com.dravivan.sdklib.yueyunsdk.org.entities;

import java.io.Serializable;

/**
 * What a join notice asks: that userId join orgId. Type {@link #TYPE_JOIN} (20) is the one the
 * org detail screen answers; it covers an application (userId applied, the org's creator
 * answers) and an invitation (userId was invited, that user answers). fromUserId/fromName say who
 * sent it.
 */
public class ApplyEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_JOIN = 20;

    private int type;
    private String orgId;
    private String orgName;
    private int userId;
    private String userName;
    private int fromUserId;
    private String fromName;
    private String reason;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /** The user who joins when the notice is agreed to. */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
