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

    /** Whether the clip loaded now is the one of the message sent at timestamp. */
    public boolean isSameTime(long timestamp) {
        return sameTimestamp(timestamp);
    }

    /**
     * Plays the clip fileName (of the message sent at timestamp) from the start; callBack hears
     * progress 1 once it has ended (then isPlaying(fileName) is false).
     */
    public void playAudio(String fileName, long timestamp, final PlayVolumeCallBack callBack) {
        updateContent(fileName, 0, timestamp);
        setOnCallBack(new OnCallBack() {
            @Override
            public void onCallBackFinsh() {
                if (callBack != null) {
                    // after the player has stopped
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onVolumeChange(0, 1f);
                        }
                    });
                }
            }
        });
        startPlay();
    }
}
