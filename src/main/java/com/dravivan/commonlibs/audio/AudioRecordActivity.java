/*
 * Records microphone audio to an AAC file in an MPEG-4 container and hands its name and length
 * back to the caller. One button drives it: while mRecorder is null a tap calls start, and
 * otherwise it calls stopAndReturn, so mRecorder also serves as the state. release frees the
 * recorder and clears the field, which resets that state and makes any later call, including the
 * one from onDestroy, do nothing.
 */
package com.dravivan.commonlibs.audio;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

/**
 * Records a voice clip: one button starts, the same button stops and returns. Result RESULT_OK
 * with "path" (the clip's file name in the user's folder, "&lt;time&gt;init.mp3") and "duration"
 * (seconds, at least 1); leaving without recording gives RESULT_CANCELED.
 */
public class AudioRecordActivity extends BaseActivity {
    private MediaRecorder mRecorder;
    private String mName;
    private long mStart;
    private Button mButton;
    private TextView mState;

    public static void actionLunch(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), AudioRecordActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        mState = new TextView(this);
        mState.setText("点击开始录音");
        root.addView(mState);
        mButton = new Button(this);
        mButton.setId(android.R.id.button1);
        mButton.setText("开始");
        root.addView(mButton);
        setContentView(root);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecorder == null) {
                    start();
                } else {
                    stopAndReturn();
                }
            }
        });
    }

    private void start() {
        // The name is DateUtil.currentTime plus a fixed suffix. It is what goes back in the "path"
        // extra, and YFileHelper turns it into a full path.
        mName = DateUtil.currentTime() + "init.mp3";
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(YFileHelper.newFileByName(mName).getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            // The start time is taken only after start succeeds, from the clock counting since
            // boot, so a change of wall-clock time does not alter the duration.
            mStart = SystemClock.elapsedRealtime();
            mState.setText("录音中…");
            mButton.setText("完成");
        } catch (Exception e) {
            YLog.e(e);
            release();
            Toast.makeText(this, "无法录音", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopAndReturn() {
        // Rounds up to whole seconds with a minimum of 1: 1200 ms gives (1200 + 999) / 1000 = 2,
        // and 300 ms gives 1.
        long seconds = Math.max(1, (SystemClock.elapsedRealtime() - mStart + 999) / 1000);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            YLog.e(e);
            release();
            mState.setText("点击开始录音");
            mButton.setText("开始");
            Toast.makeText(this, "无法录音", Toast.LENGTH_SHORT).show();
            return;
        }
        release();
        Intent data = new Intent();
        data.putExtra("path", mName);
        data.putExtra("duration", seconds);
        setResult(RESULT_OK, data);
        finish();
    }

    private void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }
}
