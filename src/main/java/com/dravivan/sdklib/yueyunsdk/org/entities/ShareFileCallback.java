/*
 * Holds one page of a shared folder's file list for an org. Its fields are final and set only by
 * the constructor, so a reply page is read through getters alone. hasMore tells the caller whether
 * another page follows this one.
 */
package com.dravivan.sdklib.yueyunsdk.org.entities;

import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFile;

import java.util.List;

/** Reply data of a folder's file list (369098856): one page of files, newest first. */
public class ShareFileCallback {
    private final String orgId;
    private final String dirId;
    private final int page;
    private final boolean hasMore;
    private final List<ShareFile> data;

    /**
     * Stores each argument as given; data is kept by reference, not copied, and nothing is checked
     * for null.
     */
    public ShareFileCallback(String orgId, String dirId, int page, boolean hasMore, List<ShareFile> data) {
        this.orgId = orgId;
        this.dirId = dirId;
        this.page = page;
        this.hasMore = hasMore;
        this.data = data;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getDirId() {
        return dirId;
    }

    /** The page asked for, from 1. */
    public int getPage() {
        return page;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public List<ShareFile> getData() {
        return data;
    }
}
