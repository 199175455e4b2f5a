package com.dravivan.sdklib.yueyunsdk.common.entities;

import java.io.Serializable;

/**
 * A file attached to a content (picture, video, audio, document). Before upload fileId is the
 * client's own id and the file lies at getPath() (or at YFileHelper.getPathByName(fileName));
 * after upload fileId is the server's id and upStatus is UP_DONE.
 */
public class FileParam implements Serializable {
    /** upStatus: uploaded. */
    public static final int UP_DONE = 17;
    /** upStatus: upload failed. */
    public static final int UP_FAILED = 18;

    private String fileId;
    private String fileName;
    /** 1 picture, 2 audio, 3 video, 4 document (other values as the caller uses them). */
    private int fileType;
    private String path;
    private int upStatus;
    private long fileSize;
    private int duration;
    private int picW;
    private int picH;
    private FileParam videoThumbFileParam;
    private int usage;

    public FileParam() {
    }

    public FileParam(String fileId, String fileName, int fileType) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileType = fileType;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getUpStatus() {
        return upStatus;
    }

    public void setUpStatus(int upStatus) {
        this.upStatus = upStatus;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    public FileParam getVideoThumbFileParam() {
        return videoThumbFileParam;
    }

    public void setVideoThumbFileParam(FileParam videoThumbFileParam) {
        this.videoThumbFileParam = videoThumbFileParam;
    }

    /** What the file is fetched for (a caller's code, e.g. 2 for an attachment shown in a panel). */
    public int getUsage() {
        return usage;
    }

    public void setUsage(int usage) {
        this.usage = usage;
    }

    @Override
    public String toString() {
        return "FileParam{fileId='" + fileId + "', fileName='" + fileName + "', fileType=" + fileType
                + ", upStatus=" + upStatus + '}';
    }
}
