package com.dravivan.sdklib.yueyunsdk.org.entities;

/**
 * A leave message changed: UPDATE (its content, reply or read state is newly known here), NOTIFY
 * (pushed: a new message to me, or a reply to mine), DELETE (gone).
 */
public class LeaveMsgChangeNotify {
    public enum ChangeType {
        UPDATE, NOTIFY, DELETE
    }

    private final ChangeType changeType;
    private final OrgLeaveMsgEntity entity;

    public LeaveMsgChangeNotify(ChangeType changeType, OrgLeaveMsgEntity entity) {
        this.changeType = changeType;
        this.entity = entity;
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    public OrgLeaveMsgEntity getEntity() {
        return entity;
    }
}
