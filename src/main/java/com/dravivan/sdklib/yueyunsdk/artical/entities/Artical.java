/*
 * Holds one article's fields as a mutable bean with plain getters and setters. Equality and
 * hashing rest on just two fields, contentId and pubTime, so instances that differ in title, read
 * state, counts or praise still count as the same article in sets and maps.
 */
package com.dravivan.sdklib.yueyunsdk.artical.entities;

/**
 * 文章
 *
 */
public class Artical implements IArtical {

    /**
     * Part of the identity key used by equals and hashCode, and may be null.
     */
    private String contentId;
    private int publisherId;
    /**
     * The other part of the identity key, compared by exact value.
     */
    private long pubTime;
    private String logo;
    private String url;
    private String title;
    private int contentType;
    private boolean readed;
    private int commentCount;
    private String photoCount;
    private String orgID;
    private int isHasDetail;
    private int praise;

    /**
     * Title, url, readed, praise and the other fields are ignored here, so flipping read or praise
     * state does not change equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a subclass instance is never equal to an Artical.
        if (o == null || getClass() != o.getClass()) return false;

        Artical artical = (Artical) o;

        if (pubTime != artical.pubTime) return false;
        // Two null contentIds count as equal, matching hashCode's use of 0 for a null id.
        return contentId != null ? contentId.equals(artical.contentId) : artical.contentId == null;

    }

    public int getCommentCount() {
        return commentCount;
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    public int getContentType() {
        return contentType;
    }

    public int getIsHasDetail() {
        return isHasDetail;
    }

    public String getLogo() {
        return logo;
    }

    public String getOrgID() {
        return orgID;
    }

    public String getPhotoCount() {
        return photoCount;
    }

    @Override
    public long getPubTime() {
        return pubTime;
    }

    public int getPublisherId() {
        return publisherId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        int result = contentId != null ? contentId.hashCode() : 0;
        // Folds the 64-bit time into an int by XORing its high and low halves. For example,
        // pubTime 0x100000001 gives 0x100000001 ^ 0x1 = 0x100000000, which truncates to 0.
        result = 31 * result + (int) (pubTime ^ (pubTime >>> 32));
        return result;
    }

    /**
     * Returns the raw int set by setPraise, not a boolean.
     */
    public int isPraise() {
        return praise;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setIsHasDetail(int isHasDetail) {
        this.isHasDetail = isHasDetail;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public void setPhotoCount(String photoCount) {
        this.photoCount = photoCount;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Artical{" +
                "contentId='" + contentId + '\'' +
                ", publisherId=" + publisherId +
                ", pubTime=" + pubTime +
                ", logo='" + logo + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", contentType=" + contentType +
                ", readed=" + readed +
                ", commentCount=" + commentCount +
                ", photoCount='" + photoCount + '\'' +
                ", orgID='" + orgID + '\'' +
                ", isHasDetail=" + isHasDetail +
                '}';
    }
}
