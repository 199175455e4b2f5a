package com.dravivan.sdklib.yueyunsdk.org.entities;

/**
 * Told to the member-change listeners (OrgService.registOrgUserChangeNotify): a member of an org
 * was added, changed or removed.
 */
public class OrgUserChangeNotify {
    public enum Type {
        ADD, UPDATE, DELETE
    }

    private final Type type;
    private final String orgId;
    private final OrgMemberEntry memberEntry;

    public OrgUserChangeNotify(Type type, String orgId, OrgMemberEntry memberEntry) {
        this.type = type;
        this.orgId = orgId;
        this.memberEntry = memberEntry;
    }

    public Type getType() {
        return type;
    }

    public String getOrgId() {
        return orgId;
    }

    public OrgMemberEntry getMemberEntry() {
        return memberEntry;
    }
}
