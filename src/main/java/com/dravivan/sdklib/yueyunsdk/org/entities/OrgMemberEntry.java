/*
 * Holds one org member for lists and sets; equality and hashing use only the user id and org id,
 * so an entry fetched again with a new name or join time still matches the one already held.
 */
package com.dravivan.sdklib.yueyunsdk.org.entities;

import java.io.Serializable;

/**
 * One member of an org: the user, the name shown for them, and whether they created the org.
 */
public class OrgMemberEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orgId;
    private int userId;
    private String name;
    private boolean creator;
    private long joinTime;

    /**
     * Leaves every field at its default: org id and name null, user id 0, creator false, join time
     * 0.
     */
    public OrgMemberEntry() {
    }

    /**
     * Creator stays false and join time 0 here; set them afterwards when known.
     */
    public OrgMemberEntry(String orgId, int userId, String name) {
        this.orgId = orgId;
        this.userId = userId;
        this.name = name;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCreator() {
        return creator;
    }

    public void setCreator(boolean creator) {
        this.creator = creator;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    /** The same member of the same org, whatever else changed. */
    @Override
    public boolean equals(Object o) {
        // A null argument fails instanceof, so equals(null) is false.
        if (!(o instanceof OrgMemberEntry)) return false;
        OrgMemberEntry other = (OrgMemberEntry) o;
        // Two null org ids count as equal; for example, user 7 in org "a" named "Li" equals user 7
        // in org "a" named "Wang".
        return userId == other.userId && (orgId == null ? other.orgId == null : orgId.equals(other.orgId));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal entries hash alike; user 7 with a null org
        // id hashes to 217.
        return 31 * userId + (orgId == null ? 0 : orgId.hashCode());
    }

    @Override
    public String toString() {
        return "OrgMemberEntry{" + orgId + ", " + userId + ", " + name + "}";
    }
}
