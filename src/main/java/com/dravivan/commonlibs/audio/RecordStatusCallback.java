package com.dravivan.commonlibs.audio;

/**
 * A RecordCallback that is also asked when the recorder starts (or fails to start). Returning
 * false keeps the recording panel closed, e.g. when the app may not use the microphone.
 */
public interface RecordStatusCallback extends RecordCallback {
    boolean onRecordStart();
}
