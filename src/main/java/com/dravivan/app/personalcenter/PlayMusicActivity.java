package com.dravivan.app.personalcenter;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.audio.Mp3PlayerWrapper;
import com.dravivan.commonlibs.baseui.BaseActivity;

/**
 * Plays the fixed file "missyou.mp3" as soon as the screen is created, using the shared
 * Mp3PlayerWrapper, and releases it when the screen is destroyed.
 */
public class PlayMusicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_music);
        String url = "missyou.mp3";
        Mp3PlayerWrapper mp3PlayerWrapper = Mp3PlayerWrapper.getMp3PlayerWrapper();
        SeekBar seekbar = (SeekBar)findViewById(R.id.seekbar);
        TextView tv_time = (TextView)findViewById(R.id.tv_time);
        ImageButton imageButton = (ImageButton)findViewById(R.id.imageButton);
        // Content is set and the views are bound before startPlay, so the seekbar, button and time
        // label follow playback.
        mp3PlayerWrapper.updateContent(url, 0, 0);
        mp3PlayerWrapper.updateContentView(seekbar, imageButton, false, R.drawable.kindergarten_create_on, R.drawable.xuehao_create_off, tv_time);
        mp3PlayerWrapper.startPlay();
    }

    @Override
    protected void onDestroy() {
        // The player is shared: it stops and lets go of this screen's views when the screen goes.
        Mp3PlayerWrapper.getMp3PlayerWrapper().release();
        super.onDestroy();
    }
}
