package com.dravivan.sdklib.yueyunsdk.component.file.http;

/**
 * End of one {@link FileHttpManager} transfer, called on its background thread.
 */
public interface FHttpCallback {
    /**
     * @param upload    whether it was an upload
     * @param fileId    the id the transfer was started with
     * @param errorDesc 0 on success, the HTTP status when the server refused, -1 when the link
     *                  or the local file failed
     */
    void callback(boolean upload, String fileId, int errorDesc);
}
