/*
 * Records audio to an MP3 file while a button is held, and shows a popup with a running mm:ss
 * timer. Pressing the button creates a new file and starts the encoder, which posts back to the
 * handler. Message 0 shows the popup and starts the once-a-second updater, which stops the
 * recording when the limit is reached. Dragging above the button switches the popup to a cancel
 * prompt, and letting go there stops with a duration of -1, while letting go on the button stops
 * with the counted seconds. On stop, the callback gets the file's local name if the file exists
 * and is not empty, and release() resets the views.
 */
package com.dravivan.commonlibs.audio;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.uraroji.garage.android.lame.RecMicToMp3;

import java.io.File;

/**
 * 录音组件，使用mp3 音频格式
 */

public class RecorderPanelMP3 {
    private static final String TAG = RecorderPanelMP3.class.getSimpleName();
    private PopupWindow popRecorde;
    private TextView tvTime;
    private View container;
    private ImageButton touchIcon;
    private int audioResId, audioPressedResId;
    private Context mContext;
    private LinearLayout mIndicator, mRecordVolume;
    private ImageView imgRecord1, imgRecord2, imgRecord3, imgRecord4, imgRecordDel;
    private TextView txtCancel;
    private IMPlayerWrapper mPlayWrapper;
    private RecordCallback callback;
    protected static final long DEFAULT_MAX_RECORD_LENGTH = 30;
    /**
     * Limit in seconds, starting from the default of 30; setMaxRecordLength replaces it.
     */
    private int maxRecordLength = (int) DEFAULT_MAX_RECORD_LENGTH;
    /**
     * Whole seconds counted by the updater while the recorder runs unpaused; reset to 0 on start
     * and in release().
     */
    private long duration = 0;
    private static final int STEP_1 = 50;
    private static final int STEP_2 = 60;
    private static final int STEP_3 = 65;
    private File recordFile = null;
    private String localName;
    private RecMicToMp3 mRecMicToMp3;
    /**
     * Set when the updater stops at the limit so the rest of that press is ignored; cleared on
     * each ACTION_DOWN.
     */
    private boolean limitReached = false;

    /**
     * Receives the recorder's messages, since it is passed in through setHandle, and also runs the
     * updater; only codes 0 and 4 are acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onStartRecord();
                    break;
                case 4:
                    onRecordStartError();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Ticks once a second by reposting itself. With a limit of 30, the text turns red when
     * duration reaches 25 and the recording stops at 30. While the recorder is paused or stopped
     * it posts nothing, so the ticking ends.
     */
    private Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (mRecMicToMp3.isRecording() && !mRecMicToMp3.isPause()) {
                duration++;
                if (tvTime != null) {
                    tvTime.setText(String.format("%02d:%02d", duration / 60, duration % 60));
                }
                if (duration < maxRecordLength) {
                    if (duration == maxRecordLength - 5) {
                        tvTime.setTextColor(Color.RED);
                    }
                    handler.postDelayed(this, 1000);
                } else {
                    limitReached = true;
                    onStopRecord(duration);
                }
            }
        }
    };

    /**
     * container is both the popup's content and the place where the indicator, volume, delete and
     * cancel views are looked up, so it must hold those ids.
     */
    public RecorderPanelMP3(Context context, View container, TextView tvTime, ImageButton touchIcon,
                            int audioResId, int audioPressedResId,
                            IMPlayerWrapper playPanelWrapper) {
        this.mContext = context;
        popRecorde = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        this.container = container;
        this.tvTime = tvTime;
        this.touchIcon = touchIcon;
        this.audioResId = audioResId;
        this.audioPressedResId = audioPressedResId;
        this.mIndicator = (LinearLayout) container.findViewById(R.id.record_indicator);
        this.mPlayWrapper = playPanelWrapper;
        this.imgRecord1 = (ImageView) container.findViewById(R.id.record_volume1);
        this.imgRecord2 = (ImageView) container.findViewById(R.id.record_volume2);
        this.imgRecord3 = (ImageView) container.findViewById(R.id.record_volume3);
        this.imgRecord4 = (ImageView) container.findViewById(R.id.record_volume4);
        this.imgRecordDel = (ImageView) container.findViewById(R.id.record_del);
        this.mRecordVolume = (LinearLayout) container.findViewById(R.id.record_volume);
        this.txtCancel = (TextView) container.findViewById(R.id.txt_cacel);
        setTouchListener();
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * Counted in seconds and read on every tick, so a new value applies from the next second; a
     * value at or below the current duration stops the recording at that tick.
     */
    public void setMaxRecordLength(int maxRecordLength) {
        this.maxRecordLength = maxRecordLength;
    }

    private void setTouchListener() {
        touchIcon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Playback is stopped on every touch event, not only on the press.
                if (mPlayWrapper != null) {
                    mPlayWrapper.stopPlay();
                }

                // Each press gets a fresh file name and a new encoder given 8000; the popup and
                // timer appear only once the encoder posts message 0.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    limitReached = false;
                    initFile();
                    mRecMicToMp3 = new RecMicToMp3(recordFile.getAbsolutePath(), 8000);
                    mRecMicToMp3.setHandle(handler);
                    if (!mRecMicToMp3.isRecording()) {
                        mRecMicToMp3.start();
                    }
                } else if (limitReached) {
                    // The recording already ended at the limit; the rest of this press is ignored.
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    onMoveOutDel();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A negative y means the finger is above the button's top edge: releasing
                    // there cancels, and releasing on the button keeps the recording.
                    if (event.getY() < 0) {
                        onMoveOutDel();
                    } else {
                        onStopRecord(duration);
                    }
                } else {
                    // Moves while pressed only switch the popup between the cancel prompt and the
                    // volume display; a y of exactly 0 leaves it as it is.
                    if (event.getY() < 0) {
                        onMoveOut();
                    } else if (event.getY() > 0) {
                        onMoveIn();
                    }
                }
                // Returning false leaves the button's own touch handling in place.
                return false;
            }
        });
    }

    /**
     * Cancelling stops with -1 as the duration, so a non-empty file is still reported to the
     * callback, but with -1.
     */
    private void onMoveOutDel() {
        YLog.d(TAG, "onMoveOutDel..");
        touchIcon.setImageResource(audioResId);
        handler.removeCallbacks(updater);
        onStopRecord(-1);
        release();
    }

    private void onMoveOut() {
        YLog.d(TAG, "onMoveOut..");
        mRecordVolume.setVisibility(View.GONE);
        imgRecordDel.setVisibility(View.VISIBLE);
        txtCancel.setText(R.string.publish_audio_cancel_tip);
    }

    private void onMoveIn() {
        YLog.d(TAG, "onMoveIn..");
        mRecordVolume.setVisibility(View.VISIBLE);
        imgRecordDel.setVisibility(View.GONE);
        txtCancel.setText(R.string.publish_audio_tip);
    }

    /**
     * Runs on message 0. If a RecordStatusCallback returns false, the popup stays hidden and the
     * timer is not started.
     */
    private void onStartRecord() {
        YLog.d(TAG, "onStartRecord..");
        if (callback != null && callback instanceof RecordStatusCallback) {
            boolean hasPermission = ((RecordStatusCallback) callback).onRecordStart();
            if (!hasPermission) {
                return;
            }
        }
        touchIcon.setImageResource(audioPressedResId);
        mIndicator.setVisibility(View.VISIBLE);
        mRecordVolume.setVisibility(View.VISIBLE);
        mIndicator.setVisibility(View.VISIBLE);
        duration = 0;
        tvTime.setText("00:00");
        popRecorde.showAtLocation(container.getRootView(), Gravity.CENTER, 0, -100);
        //启动计时器
        handler.postDelayed(updater, 1000);
    }

    /**
     * dur is the number of seconds reported to the callback, or -1 on cancel. mRecMicToMp3 must
     * already exist, which holds because it is created on ACTION_DOWN.
     */
    private void onStopRecord(long dur) {
        YLog.d(TAG, "onRecordStart end recording...");
        handler.removeCallbacks(updater);
        if (mRecMicToMp3.isRecording()) {
            mRecMicToMp3.stop();
        }
        // A missing or empty file is not reported, so a recording that wrote nothing ends without
        // a callback.
        if (callback != null && YFileUtils.isFileExist(recordFile) && YFileUtils.getFileSize(recordFile) > 0) {
            callback.handleRecordEnd(localName, dur);
        }
        popRecorde.dismiss();
        release();
    }

    /**
     * Sets localName and recordFile together; the callback receives localName, not the path.
     */
    private File initFile() {
        localName = YFileHelper.makeInitAudioName();
        recordFile = YFileHelper.newFileByName(localName);
        return recordFile;
    }

    /**
     * Runs on message 4 and calls onRecordStart again; its return value is not used here.
     */
    private void onRecordStartError() {
        if (callback != null && callback instanceof RecordStatusCallback) {
            ((RecordStatusCallback) callback).onRecordStart();
        }
    }

    /**
     * Puts every view back in its idle state and stops the encoder if it is still running; because
     * it is public, it can also be called from outside the panel.
     */
    public void release() {
        duration = 0;
        tvTime.setText(DateUtil.formatDurationColon(0));
        tvTime.setTextColor(mContext.getResources().getColor(R.color.color_pub_recode_time_color));
        releaseAudioUtil();
        txtCancel.setText(R.string.publish_audio_tip);
        mRecordVolume.setVisibility(View.GONE);
        touchIcon.setImageResource(audioResId);
        mIndicator.setVisibility(View.INVISIBLE);
        imgRecordDel.setVisibility(View.GONE);
        mIndicator.setVisibility(View.INVISIBLE);
        imgRecord2.setVisibility(View.INVISIBLE);
        imgRecord3.setVisibility(View.INVISIBLE);
    }

    /**
     * The null check matters because release() can run before any press has created the encoder.
     */
    private void releaseAudioUtil() {
        if (mRecMicToMp3 != null && mRecMicToMp3.isRecording()) {
            mRecMicToMp3.stop();
        }
    }


}
