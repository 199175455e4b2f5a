/*
 * Holds one circle post of a class feed: its class, publisher, title and detail text, a text-file
 * reference with a download flag and the loaded text, attached files, the ids of users who praised
 * it, and a read flag. Like the other feed entries it takes id and timestamp from ClassInfoEntity
 * and reports TYPE_CLASS_CIRCLE. It can also answer whether a given user praised it.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import java.util.ArrayList;
import java.util.List;

/**
 * A class circle post (班级圈): text, files, praises.
 */
public class ClassCircleEntity extends ClassInfoEntity {
    private int classId;
    private int publisher;
    private String title;
    private String detail;
    private boolean hasDetail;
    private int contentType;
    private String txtFileId;
    private boolean txtDownload;
    private String txtString;
    /**
     * files and likes start empty, so a new post's getters return empty lists; their setters store
     * the given list itself, null included.
     */
    private List<FileParam> files = new ArrayList<>();
    private List<Integer> likes = new ArrayList<>();
    private int isRead;

    public ClassCircleEntity() {
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getPublisher() {
        return publisher;
    }

    public void setPublisher(int publisher) {
        this.publisher = publisher;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isHasDetail() {
        return hasDetail;
    }

    public void setHasDetail(boolean hasDetail) {
        this.hasDetail = hasDetail;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getTxtFileId() {
        return txtFileId;
    }

    public void setTxtFileId(String txtFileId) {
        this.txtFileId = txtFileId;
    }

    public boolean isTxtDownload() {
        return txtDownload;
    }

    public void setTxtDownload(boolean txtDownload) {
        this.txtDownload = txtDownload;
    }

    public String getTxtString() {
        return txtString;
    }

    public void setTxtString(String txtString) {
        this.txtString = txtString;
    }

    public List<FileParam> getFiles() {
        return files;
    }

    public void setFiles(List<FileParam> files) {
        this.files = files;
    }

    public List<Integer> getLikes() {
        return likes;
    }

    public void setLikes(List<Integer> likes) {
        this.likes = likes;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    @Override
    public ClassInfoType getInfoType() {
        // The base getClassInfoType multiplies this kind's number by 10000 to give the feed's view
        // type.
        return ClassInfoType.TYPE_CLASS_CIRCLE;
    }

    /**
     * Writes the same classId field as setClassId.
     */
    public void setClassID(int classID) {
        this.classId = classID;
    }

    /** Whether userId is among the praisers. */
    public boolean isPraised(int userId) {
        // The null check covers setLikes(null). contains boxes userId to an Integer and compares
        // by value, so with likes [7, 12], isPraised(12) is true and isPraised(5) is false.
        return likes != null && likes.contains(userId);
    }

}
