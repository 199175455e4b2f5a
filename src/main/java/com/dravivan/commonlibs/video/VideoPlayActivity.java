/*
 * Builds its view in code: a black FrameLayout holding one centred VideoView, sized either as a
 * square as wide as the screen or as full width with its own height. onCreate starts playback at
 * once, and both completion and errors finish the activity. onPause pauses playback and onDestroy
 * stops it, so the player is freed together with the activity.
 */
package com.dravivan.commonlibs.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;

/**
 * Plays a local video file full screen, with the system's play controls; square videos are shown
 * square (as wide as the screen). Closes when the video ends or can't be played.
 */
public class VideoPlayActivity extends BaseActivity {
    private static final String PATH = "PATH";
    private static final String SQUARE = "SQUARE";

    private VideoView videoView;

    public static void actionLuanch(Activity activity, String path, boolean square) {
        activity.startActivity(new Intent(activity, VideoPlayActivity.class)
                .putExtra(PATH, path)
                .putExtra(SQUARE, square));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(PATH);
        boolean square = getIntent().getBooleanExtra(SQUARE, false);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        // The side of the square is the screen width in pixels, so on a screen 1080 pixels wide
        // the view is 1080 by 1080.
        int width = getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams lp = square
                ? new FrameLayout.LayoutParams(width, width, Gravity.CENTER)
                : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(videoView, lp);
        setContentView(root);
        // A missing or empty path closes the activity before any listener is set or anything
        // plays.
        if (path == null || path.length() == 0) {
            finish();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtils.showMessage("视频无法播放");
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own; the toast and finish take its place.
                return true;
            }
        });
        videoView.setVideoPath(path);
        videoView.start();
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // videoView is null only if onCreate did not get that far; stopPlayback releases the
            // media player.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
