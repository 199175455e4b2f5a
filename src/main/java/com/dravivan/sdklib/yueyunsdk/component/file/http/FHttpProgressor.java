package com.dravivan.sdklib.yueyunsdk.component.file.http;

/**
 * Progress of one {@link FileHttpManager} transfer, called on its background thread each time
 * the whole percent changes (only when the size is known).
 */
public interface FHttpProgressor {
    void publicProgress(String fileId, int percent);
}
