package com.dravivan.sdklib.yueyunsdk.component.file.tcp;

/**
 * Events of one {@link FTransManager} transfer. They arrive on the transfer's background thread,
 * so UI work must be posted to the main thread.
 */
public interface FTransObserver {
    /** The transfer finished; code is 0. */
    void onSuccess(FileTransferParam param, int code);

    /** The transfer failed with one of the FTransManager.ERR_ codes. */
    void onFailure(FileTransferParam param, int errorCode);

    /** Bytes done so far of total; only reported when total is above 0. */
    void onProgress(FileTransferParam param, long current, long total);

    /** The transfer was dropped through FTransManager.delelteTasksByFileCategory; code is 0. */
    void onCancel(FileTransferParam param, int code);

    /**
     * Anything else; {@link FTransManager#EVENT_REAL_FILE_ID} (10006) tells an upload that the
     * server assigned its id, readable from {@link FileTransferParam#getRealUploadfileId()}.
     */
    void onOtherEvent(FileTransferParam param, int eventCode);
}
