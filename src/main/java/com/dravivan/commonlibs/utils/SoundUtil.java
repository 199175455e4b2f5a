/*
 * Keeps at most one MediaPlayer in the shared instance ins. play stops and releases any current
 * player before creating a new one, and each player releases itself through stopPlay when its
 * sound ends. All three methods are synchronized on ins, so player is read and cleared only under
 * that lock, whether the caller is another thread or the completion callback.
 */
package com.dravivan.commonlibs.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one short sound (a raw resource) at a time; {@link #ins} is the app's one player.
 */
public final class SoundUtil {
    public static final SoundUtil ins = new SoundUtil();

    private MediaPlayer player;

    private SoundUtil() {
    }

    /** Plays the raw resource, stopping what was playing. */
    public synchronized void play(Context context, int rawResId) {
        stopPlay();
        try {
            // MediaPlayer.create returns null when the resource cannot be opened; then nothing
            // plays and player stays null.
            player = MediaPlayer.create(context, rawResId);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlay();
                    }
                });
                player.start();
            }
        } catch (RuntimeException e) {
            player = null;
        }
    }

    public synchronized boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public synchronized void stopPlay() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started
            }
            player.release();
            player = null;
        }
    }
}
