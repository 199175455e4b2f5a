package com.dravivan.sdklib.yueyunsdk.org.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a leave-message list request (OrgService.getOrgLeaveMsgsUp: the newest page,
 * getOrgLeaveMsgsDown: the page older than a time): the org, the messages newest first, and the
 * error code (0 success).
 */
public class LeaveMsgListCallback {
    /** Messages per page. */
    public static final int PAGE_COUNT = 10;

    public enum RefreshType {
        REFRESH_UP, REFRESH_DOWN
    }

    private final String orgId;
    private final RefreshType refreshType;
    private final List<OrgLeaveMsgEntity> contents;
    private final int errorCode;

    public LeaveMsgListCallback(String orgId, RefreshType refreshType, List<OrgLeaveMsgEntity> contents, int errorCode) {
        this.orgId = orgId;
        this.refreshType = refreshType;
        this.contents = contents == null ? new ArrayList<OrgLeaveMsgEntity>() : contents;
        this.errorCode = errorCode;
    }

    public String getOrgId() {
        return orgId;
    }

    public RefreshType getRefreshType() {
        return refreshType;
    }

    /** Never null; empty on error. */
    public List<OrgLeaveMsgEntity> getContents() {
        return contents;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
