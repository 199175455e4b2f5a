package com.dravivan.commonlibs.audio;

/**
 * Told while a voice clip plays: the loudness of the moment (0 to 100) and how far the clip has
 * got (0 to 1). Called on the main thread.
 */
public interface PlayVolumeCallBack {
    void onVolumeChange(double volume, float progress);
}
