/*
 * Holds one shared-file entry of the class feed: the class, the file's id, name, type and size,
 * the publisher's id and a read flag. It takes id and timestamp from ClassInfoEntity, which orders
 * entries newest first, and it reports TYPE_FILE as its kind.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;

/**
 * A class file (班级资料) shared in the class feed.
 */
public class ClassFileEntity extends ClassInfoEntity {
    private int classId;
    private String fileID;
    private String fileName;
    private int fileType;
    /**
     * A long, so sizes above Integer.MAX_VALUE (2147483647) still fit.
     */
    private long fileSize;
    private int publisher;
    private int isRead;

    public ClassFileEntity() {
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getPublisher() {
        return publisher;
    }

    public void setPublisher(int publisher) {
        this.publisher = publisher;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    @Override
    public ClassInfoType getInfoType() {
        return ClassInfoType.TYPE_FILE;
    }

    /**
     * Writes the same classId field as setClassId.
     */
    public void setClassID(int classID) {
        this.classId = classID;
    }

}
