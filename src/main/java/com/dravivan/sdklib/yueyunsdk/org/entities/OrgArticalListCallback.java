package com.dravivan.sdklib.yueyunsdk.org.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to OrgService.getOrgArticalsUp (REFRESH_UP: the newest page) or getOrgArticalsDown
 * (REFRESH_DOWN: the page older than a time): the org, the articles newest first, and the error
 * code (0 success).
 */
public class OrgArticalListCallback {
    /** Articles per page. */
    public static final int PAGE_COUNT = 10;

    public enum RefreshType {
        REFRESH_UP, REFRESH_DOWN
    }

    private final String orgId;
    private final RefreshType refreshType;
    private final List<OrgArtical> contents;
    private final int errorCode;

    public OrgArticalListCallback(String orgId, RefreshType refreshType, List<OrgArtical> contents, int errorCode) {
        this.orgId = orgId;
        this.refreshType = refreshType;
        this.contents = contents == null ? new ArrayList<OrgArtical>() : contents;
        this.errorCode = errorCode;
    }

    public String getOrgId() {
        return orgId;
    }

    public RefreshType getRefreshType() {
        return refreshType;
    }

    /** Never null; empty on error. */
    public List<OrgArtical> getContents() {
        return contents;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
