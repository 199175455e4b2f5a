package com.dravivan.sdklib.yueyunsdk.org.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a content-feed page (function id 369098749): the org, whether it is the newest page
 * (REFRESH_UP, replaces the list) or an older one (REFRESH_DOWN, appended), and the items.
 */
public class OrgContentListCallback {
    public enum RefreshType {
        REFRESH_UP, REFRESH_DOWN
    }

    private final String orgId;
    private final RefreshType refreshType;
    private final List<OrganizeContent> contents;

    public OrgContentListCallback(String orgId, RefreshType refreshType, List<OrganizeContent> contents) {
        this.orgId = orgId;
        this.refreshType = refreshType;
        this.contents = contents == null ? new ArrayList<OrganizeContent>() : contents;
    }

    public String getOrgId() {
        return orgId;
    }

    public RefreshType getRefreshType() {
        return refreshType;
    }

    /** Never null; a list the receiver may change. */
    public List<OrganizeContent> getContents() {
        return contents;
    }
}
