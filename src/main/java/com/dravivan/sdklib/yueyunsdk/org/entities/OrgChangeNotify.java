package com.dravivan.sdklib.yueyunsdk.org.entities;

/**
 * Told to the org-change listeners (OrgService.registOrgChangeNotify): an org was added to my
 * lists, its details changed, or it was disbanded.
 */
public class OrgChangeNotify {
    public enum Type {
        ADD, UPDATE, DISBAND
    }

    private final Type type;
    private final OrgEntity orgEntity;

    public OrgChangeNotify(Type type, OrgEntity orgEntity) {
        this.type = type;
        this.orgEntity = orgEntity;
    }

    public Type getType() {
        return type;
    }

    /** The org as it is now; for DISBAND the last known details (at least the id). */
    public OrgEntity getOrgEntity() {
        return orgEntity;
    }
}
