package com.dravivan.sdklib.yueyunsdk.content.entities;

import com.dravivan.sdklib.yueyunsdk.artical.entities.Artical;

/**
 * An article of the content feeds (school notices, alumni, teachers, products, home-school
 * articles): an {@link Artical} (id, title, cover, page, org id, pictures, publish time) with the
 * feed's own fields. Two articles are equal when their content ids are. The natural order is the
 * feed's: top articles (stickType 1) first, then the newest first.
 */
public class ContentArtical extends Artical implements Comparable<ContentArtical> {
    private String label;
    private int schoolID;
    private String schoolName;
    private long contentPubTime;
    private int isHotspot;
    private int stickType;
    /** 1 when the article has a list of follow-up contents. */
    private int nextContentList;
    /** When the article came into the feed (ms); the feed's pages are asked for by it. */
    private long nativeTime;

    public ContentArtical() {
    }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public int getSchoolID() { return schoolID; }
    public void setSchoolID(int schoolID) { this.schoolID = schoolID; }
    public String getSchoolName() { return schoolName; }
    public void setSchoolName(String schoolName) { this.schoolName = schoolName; }
    public long getContentPubTime() { return contentPubTime; }
    public void setContentPubTime(long contentPubTime) { this.contentPubTime = contentPubTime; }
    public int getIsHotspot() { return isHotspot; }
    public void setIsHotspot(int isHotspot) { this.isHotspot = isHotspot; }
    public int getStickType() { return stickType; }
    public void setStickType(int stickType) { this.stickType = stickType; }
    public int getNextContentList() { return nextContentList; }
    public void setNextContentList(int nextContentList) { this.nextContentList = nextContentList; }

    /** The feed time, or, for an article not from the feed, its publish time. */
    public long getNativeTime() {
        if (nativeTime != 0) {
            return nativeTime;
        }
        return contentPubTime != 0 ? contentPubTime : getPubTime();
    }

    public void setNativeTime(long nativeTime) { this.nativeTime = nativeTime; }

    @Override
    public int compareTo(ContentArtical o) {
        boolean top = stickType == 1;
        boolean otherTop = o.stickType == 1;
        if (top != otherTop) {
            return top ? -1 : 1;
        }
        return Long.compare(o.getNativeTime(), getNativeTime());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContentArtical)) return false;
        String other = ((ContentArtical) o).getContentId();
        return getContentId() == null ? other == null : getContentId().equals(other);
    }

    @Override
    public int hashCode() {
        return getContentId() == null ? 0 : getContentId().hashCode();
    }
}
