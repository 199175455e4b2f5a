/*
 * Pairs an org id with that org's shared folders; both fields are final and set only by the
 * constructor.
 */
package com.dravivan.sdklib.yueyunsdk.org.entities;

import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir;

import java.util.List;

/** Reply data of the folder list (369098854): the org's shared folders. */
public class ShareFolderCallback {
    private final String orgId;
    private final List<ShareFileDir> data;

    /**
     * data is kept by reference as passed, so later changes to that list show through getData.
     */
    public ShareFolderCallback(String orgId, List<ShareFileDir> data) {
        this.orgId = orgId;
        this.data = data;
    }

    public String getOrgId() {
        return orgId;
    }

    public List<ShareFileDir> getData() {
        return data;
    }
}
