package com.dravivan.commonlibs.location;

/**
 * Hears the outcome of ThirdMapManager.locate on the main thread: a fix, or null when there is
 * none.
 */
public interface ThirdLocationListener {
    void onReceive(ThirdLocation location);
}
