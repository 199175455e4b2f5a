package com.dravivan.commonlibs.audio;

/**
 * The player of one voice clip at a time for a screen (an attachment panel, a list's rows): the
 * clip is named by its file name in the user's folder (YFileHelper.makeAudioName), and the views
 * bound with updateContentView show its progress.
 */
public class AudioPlayerWrapper extends IMPlayerWrapper {

    /** Whether fileName is the clip loaded now (playing or not). */
    public boolean isSameFile(String fileName) {
        return sameFile(fileName);
    }
}
