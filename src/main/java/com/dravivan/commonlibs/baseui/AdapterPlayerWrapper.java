package com.dravivan.commonlibs.baseui;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.IOException;

/**
 * Plays one voice clip at a time for a list (or a screen) whose rows get recycled. A clip is
 * known by a key (the id of the item it belongs to), and its views are not held: on every tick
 * (500 ms) the wrapper looks under the anchor view for the view tagged with the key, and in it
 * for the progress bar, play/pause button and time text by id. A row scrolled away (or showing
 * another item now) is simply not found and left alone.
 * <p>
 * Use: updateContent (clip and key), updateContentView (ids, icons, anchor), startPlay; stopPlay
 * stops it and resets the row of the key.
 */
public class AdapterPlayerWrapper extends Handler {
    private static final int PROGRESS_UPDATE = 1;
    private static final int TICK_MS = 500;

    private MediaPlayer player;
    private boolean playing;

    private String fileName;
    private String key;
    private String playingKey;

    private int seekId;
    private int playPauseId;
    private int durationId;
    private boolean hideProgress;
    private int playIconRes;
    private int pauseIconRes;
    private View anchor;

    public AdapterPlayerWrapper() {
        super(Looper.getMainLooper());
    }

    /**
     * The clip to play next: fileName in the user's folder and the key its row is tagged with.
     * The row's position and the item's time are taken as callers pass them; the key alone finds
     * the row.
     */
    public void updateContent(String fileName, int position, String timestamp, String key) {
        this.fileName = fileName;
        this.key = key;
    }

    /**
     * Where the clip's views are: under anchor, in the view tagged with the key, with these ids
     * (0 for one that is not there). With hideProgress the progress bar only shows while playing.
     */
    public void updateContentView(int seekId, int playPauseId, boolean hideProgress, int playIconRes,
                                  int pauseIconRes, int durationId, View anchor) {
        this.seekId = seekId;
        this.playPauseId = playPauseId;
        this.hideProgress = hideProgress;
        this.playIconRes = playIconRes;
        this.pauseIconRes = pauseIconRes;
        this.durationId = durationId;
        this.anchor = anchor;
    }

    /** Whether the clip of this key is playing. */
    public boolean isPlaying(String key) {
        return playing && key != null && key.equals(this.key);
    }

    /** Plays the clip set by updateContent from its start (stopping any other first). */
    public void startPlay() {
        stopPlay();
        if (fileName == null) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(YFileHelper.getPathByName(fileName));
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                }
            });
            mp.prepare();
            mp.start();
        } catch (IOException | RuntimeException e) {
            YLog.e(e);
            mp.release();
            return;
        }
        player = mp;
        playing = true;
        playingKey = key;
        show(0, mp.getDuration());
        sendEmptyMessageDelayed(PROGRESS_UPDATE, TICK_MS);
    }

    /** Stops the clip (if any) and puts its row back to the idle look. */
    public void stopPlay() {
        removeMessages(PROGRESS_UPDATE);
        int total = 0;
        if (player != null) {
            try {
                total = player.getDuration();
                player.stop();
            } catch (RuntimeException e) {
                YLog.e(e);
            }
            player.release();
            player = null;
        }
        boolean wasPlaying = playing;
        playing = false;
        if (wasPlaying) {
            show(0, total);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == PROGRESS_UPDATE && player != null && playing) {
            try {
                show(player.getCurrentPosition(), player.getDuration());
            } catch (RuntimeException e) {
                YLog.e(e);
            }
            sendEmptyMessageDelayed(PROGRESS_UPDATE, TICK_MS);
        }
    }

    /** Shows cur of total (ms) in the row of the key, if it is on screen. */
    private void show(int cur, int total) {
        View row = anchor == null || playingKey == null ? null : anchor.findViewWithTag(playingKey);
        if (row == null) {
            return;
        }
        View seek = seekId == 0 ? null : row.findViewById(seekId);
        if (seek instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) seek;
            bar.setProgress(playing && total > 0 ? (int) (cur * 100L / total) : 0);
            if (hideProgress) {
                bar.setVisibility(playing ? View.VISIBLE : View.GONE);
            }
        }
        View button = playPauseId == 0 ? null : row.findViewById(playPauseId);
        if (button instanceof ImageView) {
            ((ImageView) button).setImageResource(playing ? pauseIconRes : playIconRes);
        }
        View text = durationId == 0 ? null : row.findViewById(durationId);
        if (text instanceof TextView && total > 0) {
            ((TextView) text).setText(DateUtil.format(cur, "mm:ss") + "\\" + DateUtil.format(total, "mm:ss"));
        }
    }
}
