package com.dravivan.sdklib.yueyunsdk.org.entities;

import com.dravivan.sdklib.util.PinyinUtil;
import com.dravivan.sdklib.yueyunsdk.friend.entities.HavePinEntry;

import java.io.Serializable;

/**
 * An organisation (企业号/机构) as the org module keeps it: id, name, logo file id, introduction
 * (subject), authentication text (empty when not authenticated), creator, type and counters.
 * The pinyin and sort index serve the lists that sort orgs by name; unReadCount is the number of
 * pushed articles not read yet.
 */
public class OrgEntity implements Serializable, HavePinEntry {
    private static final long serialVersionUID = 1L;

    private String orgId;
    private String orgName;
    private String logoId;
    private String subject;
    private String auth;
    private int creater;
    private int type;
    private int subCount;
    private int memberCount;
    private long createTime;
    private int unReadCount;
    private int sortIndex;
    private String pinyin;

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

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /** The authentication text; null or empty for an org that is not authenticated. */
    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    /** The creator's user id. */
    public int getCreater() {
        return creater;
    }

    public void setCreater(int creater) {
        this.creater = creater;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** How many users subscribe to it. */
    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    /** Higher first in the org lists (set-top); 0 for most orgs. */
    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /** The name's sort key: the pinyin when set, else the name's pinyin ("" for no name). */
    @Override
    public String getPinyin() {
        if (pinyin != null && pinyin.length() > 0) {
            return pinyin;
        }
        return orgName == null ? "" : PinyinUtil.toPinyin(orgName);
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /** A copy, so a cached entity can be handed out without the caller changing the cache. */
    public OrgEntity copy() {
        OrgEntity e = new OrgEntity();
        e.orgId = orgId;
        e.orgName = orgName;
        e.logoId = logoId;
        e.subject = subject;
        e.auth = auth;
        e.creater = creater;
        e.type = type;
        e.subCount = subCount;
        e.memberCount = memberCount;
        e.createTime = createTime;
        e.unReadCount = unReadCount;
        e.sortIndex = sortIndex;
        e.pinyin = pinyin;
        return e;
    }

    /** The same org when the ids are (lists find a copy of an org they hold). */
    @Override
    public boolean equals(Object o) {
        return o instanceof OrgEntity && orgId != null && orgId.equals(((OrgEntity) o).orgId);
    }

    @Override
    public int hashCode() {
        return orgId == null ? 0 : orgId.hashCode();
    }

    @Override
    public String toString() {
        return "OrgEntity{" + orgId + ", " + orgName + ", creater=" + creater + "}";
    }
}
