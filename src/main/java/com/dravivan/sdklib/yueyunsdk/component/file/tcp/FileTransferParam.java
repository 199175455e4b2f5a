package com.dravivan.sdklib.yueyunsdk.component.file.tcp;

/**
 * One transfer of {@link FTransManager}, as handed to its {@link FTransObserver}.
 */
public class FileTransferParam {
    private final String fileId;
    private final String category;
    private final int fileType;
    private final String filePath;
    private final boolean upload;
    private volatile String realUploadfileId;

    FileTransferParam(boolean upload, String fileId, String category, int fileType, String filePath) {
        this.upload = upload;
        this.fileId = fileId;
        this.category = category;
        this.fileType = fileType;
        this.filePath = filePath;
    }

    /** The id the transfer was started with (for an upload the client's own id). */
    public String getFileId() {
        return fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileType() {
        return fileType;
    }

    /** The id the server gave an upload; null before event 10006 and for downloads. */
    public String getRealUploadfileId() {
        return realUploadfileId;
    }

    String getCategory() {
        return category;
    }

    boolean isUpload() {
        return upload;
    }

    void setRealUploadfileId(String id) {
        realUploadfileId = id;
    }
}
