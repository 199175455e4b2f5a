/*
 * Holds one class notice as a mutable bean. getInfoType always answers TYPE_NOTIFY, so code
 * handling the general ClassInfoEntity can pick out notices by that type. Text, optional detail,
 * attachments, publisher and read counts are plain fields with no checks between them. Nothing
 * here ties hasDetail to detail or txtDownload to txtString; callers keep those pairs in step
 * themselves.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import java.util.ArrayList;
import java.util.List;

/**
 * A class notice (公告): text, optional detail text and attachments, read flag.
 */
public class AfficheEntity extends ClassInfoEntity {
    private int classID;
    private String title;
    private String detail;
    private boolean hasDetail;
    private String txtFileId;
    private boolean txtDownload;
    private String txtString;
    /**
     * Starts as an empty list, so a fresh notice answers getFiles with no attachments rather than
     * null. setFiles stores the given list itself, and passing null undoes that.
     */
    private List<FileParam> files = new ArrayList<>();
    private String accessoryID;
    private String accessorySuffix;
    private int publishTeacher;
    /**
     * isRead, readCount and memberCount are independent ints. Nothing here keeps readCount at or
     * below memberCount or limits isRead to any set of values.
     */
    private int isRead;
    private int readCount;
    private int memberCount;

    /**
     * Leaves every field at its default (null strings, false flags, 0 numbers) except files, which
     * is an empty list.
     */
    public AfficheEntity() {
    }

    public int getClassID() {
        return classID;
    }

    public void setClassID(int classID) {
        this.classID = classID;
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

    public String getAccessoryID() {
        return accessoryID;
    }

    public void setAccessoryID(String accessoryID) {
        this.accessoryID = accessoryID;
    }

    public String getAccessorySuffix() {
        return accessorySuffix;
    }

    public void setAccessorySuffix(String accessorySuffix) {
        this.accessorySuffix = accessorySuffix;
    }

    public int getPublishTeacher() {
        return publishTeacher;
    }

    public void setPublishTeacher(int publishTeacher) {
        this.publishTeacher = publishTeacher;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * Every AfficheEntity reports TYPE_NOTIFY whatever its fields hold, even one built with the
     * no-argument constructor and never filled.
     */
    @Override
    public ClassInfoType getInfoType() {
        return ClassInfoType.TYPE_NOTIFY;
    }

}
