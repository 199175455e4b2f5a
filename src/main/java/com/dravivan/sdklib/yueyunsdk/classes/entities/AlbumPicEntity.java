/*
 * Holds one class album picture as a mutable bean: its file id, album and class, publisher,
 * description, timestamp and pixel size. It declares no serialVersionUID, so the JVM derives one
 * from the class shape, and adding or removing a member changes it.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

/**
 * One picture of a class album.
 */
public class AlbumPicEntity implements java.io.Serializable {
    private String fileId;
    private String albumId;
    private int classId;
    private int publisher;
    private String desc;
    private long timestamp;
    /**
     * picW and picH stay 0 until set, so any code that divides by them for an aspect ratio must
     * check for zero first.
     */
    private int picW;
    private int picH;

    public AlbumPicEntity() {
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getPicW() {
        return picW;
    }

    public void setPicW(int picW) {
        this.picW = picW;
    }

    public int getPicH() {
        return picH;
    }

    public void setPicH(int picH) {
        this.picH = picH;
    }

}
