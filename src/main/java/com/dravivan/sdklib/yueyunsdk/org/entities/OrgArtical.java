package com.dravivan.sdklib.yueyunsdk.org.entities;

import com.dravivan.sdklib.yueyunsdk.artical.entities.Artical;

import java.io.Serializable;

/**
 * One article an org published (or pushed): an {@link Artical} (id, title, logo file id, the
 * page's URL, the publish time in ms, whether it has a detail page: isHasDetail 0 is a bare link)
 * that belongs to an org. The org id is Artical's orgID, also reachable as getOrgId/setOrgId.
 */
public class OrgArtical extends Artical implements Serializable {
    private static final long serialVersionUID = 1L;

    public OrgArtical() {
        setIsHasDetail(1);
    }

    public String getOrgId() {
        return getOrgID();
    }

    public void setOrgId(String orgId) {
        setOrgID(orgId);
    }
}
