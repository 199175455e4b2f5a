package com.dravivan.sdklib.yueyunsdk.org.entities;

import java.io.Serializable;

/**
 * One article an org published (or pushed): id, org, title, logo file id, the page's URL, the
 * publish time (ms) and whether it has a detail page (isHasDetail 0: a bare link).
 */
public class OrgArtical implements Serializable {
    private static final long serialVersionUID = 1L;

    private String contentId;
    private String orgId;
    private String title;
    private String logo;
    private String url;
    private long pubTime;
    private int isHasDetail = 1;
    private boolean readed;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The cover's file id, or empty. */
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getPubTime() {
        return pubTime;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public int getIsHasDetail() {
        return isHasDetail;
    }

    public void setIsHasDetail(int isHasDetail) {
        this.isHasDetail = isHasDetail;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }
}
