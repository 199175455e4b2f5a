package com.dravivan.commonlibs.audio;

/**
 * Told by RecorderPanelMP3 when a recording ends with something in its file: the file's name in
 * the user's folder (YFileHelper) and its length in seconds, or -1 when the user slid off the
 * button to cancel.
 */
public interface RecordCallback {
    void handleRecordEnd(String localName, long duration);
}
