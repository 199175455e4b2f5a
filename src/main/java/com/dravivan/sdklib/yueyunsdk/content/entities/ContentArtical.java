package com.dravivan.sdklib.yueyunsdk.content.entities;

/**
 * An article of the content feeds (school notices, alumni, teachers, products, home-school
 * articles). Two articles are equal when their content ids are.
 */
public class ContentArtical {
    private String contentId;
    private String title;
    private String logo;
    private String url;
    private String label;
    /** Comma-separated picture ids of a multi-picture article, or empty. */
    private String photoCount;
    private int orgID;
    private int schoolID;
    private String schoolName;
    private long contentPubTime;
    private long pubTime;
    private int isHasDetail;
    private int isHotspot;
    private int stickType;
    /** 1 when the article has a list of follow-up contents. */
    private int nextContentList;

    public ContentArtical() {
    }

    public String getContentId() { return contentId; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getPhotoCount() { return photoCount; }
    public void setPhotoCount(String photoCount) { this.photoCount = photoCount; }
    public int getOrgID() { return orgID; }
    public void setOrgID(int orgID) { this.orgID = orgID; }
    public int getSchoolID() { return schoolID; }
    public void setSchoolID(int schoolID) { this.schoolID = schoolID; }
    public String getSchoolName() { return schoolName; }
    public void setSchoolName(String schoolName) { this.schoolName = schoolName; }
    public long getContentPubTime() { return contentPubTime; }
    public void setContentPubTime(long contentPubTime) { this.contentPubTime = contentPubTime; }
    public long getPubTime() { return pubTime; }
    public void setPubTime(long pubTime) { this.pubTime = pubTime; }
    public int getIsHasDetail() { return isHasDetail; }
    public void setIsHasDetail(int isHasDetail) { this.isHasDetail = isHasDetail; }
    public int getIsHotspot() { return isHotspot; }
    public void setIsHotspot(int isHotspot) { this.isHotspot = isHotspot; }
    public int getStickType() { return stickType; }
    public void setStickType(int stickType) { this.stickType = stickType; }
    public int getNextContentList() { return nextContentList; }
    public void setNextContentList(int nextContentList) { this.nextContentList = nextContentList; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContentArtical)) return false;
        String other = ((ContentArtical) o).contentId;
        return contentId == null ? other == null : contentId.equals(other);
    }

    @Override
    public int hashCode() {
        return contentId == null ? 0 : contentId.hashCode();
    }
}
