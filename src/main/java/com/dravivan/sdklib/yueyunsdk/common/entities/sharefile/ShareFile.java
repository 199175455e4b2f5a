package com.dravivan.sdklib.yueyunsdk.common.entities.sharefile;

import java.io.Serializable;

/**
 * One file of a shared folder, as listed by the server and as kept on this device.
 * {@code initFileId} is the id the device gave the file when it started an upload (for files that
 * came from the server it is the real id); {@code realFileId} is the server's. Status: 1 not on
 * this device, 2 done (downloaded or uploaded), 3 failed, 4 in progress, 5 waiting, 6 sent and
 * waiting for the server's confirmation, 7 the server gave the upload its id.
 */
public class ShareFile implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final int STATUS_NONE = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_PROGRESS = 4;
    public static final int STATUS_WAITING = 5;
    public static final int STATUS_SENT = 6;
    public static final int STATUS_GOT_ID = 7;

    private String initFileId;
    private String realFileId;
    private String orgId;
    private String dirId;
    private String name;
    private int fileType;
    private long size;
    private String key;
    private int uploader;
    private String uploaderName;
    private long time;
    private String localPath;
    private int status = STATUS_NONE;
    private int progress;

    public String getInitFileId() {
        return initFileId;
    }

    public void setInitFileId(String initFileId) {
        this.initFileId = initFileId;
    }

    public String getRealFileId() {
        return realFileId;
    }

    public void setRealFileId(String realFileId) {
        this.realFileId = realFileId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getUploader() {
        return uploader;
    }

    public void setUploader(int uploader) {
        this.uploader = uploader;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public void setUploaderName(String uploaderName) {
        this.uploaderName = uploaderName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** A shallow copy, or null if copying failed. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /** The same file: equal real ids, or (before the server gave one) equal initial ids. */
    public boolean sameFile(ShareFile o) {
        if (o == null) return false;
        if (realFileId != null && realFileId.equals(o.realFileId)) return true;
        return initFileId != null && initFileId.equals(o.initFileId);
    }
}
