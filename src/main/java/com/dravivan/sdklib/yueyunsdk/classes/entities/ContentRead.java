/*
 * Holds one read receipt: which content was read (its id and content type), in which class, by
 * which readIID, and when. It is a plain value holder with a no-argument constructor and setters,
 * so it is filled field by field.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

/**
 * A receipt that a class member read a notice, homework, file or exam record.
 */
public class ContentRead {
    private String contentId;
    private int contentType;
    private int classID;
    private int readIID;
    private long readTime;

    public ContentRead() {
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getClassID() {
        return classID;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public int getReadIID() {
        return readIID;
    }

    public void setReadIID(int readIID) {
        this.readIID = readIID;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

}
