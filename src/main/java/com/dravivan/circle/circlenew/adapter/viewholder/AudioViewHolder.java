/*
 * Holds the views of an audio list item. The constructor passes type 2 to CircleViewHolder.
 * initSubView inflates the audio body layout into the given ViewStub and keeps its play button,
 * duration text and progress bar in public fields for the adapter to fill.
 */
package com.dravivan.circle.circlenew.adapter.viewholder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.circle.R;

public class AudioViewHolder extends CircleViewHolder {

    /**音频播放按钮**/
    public ImageButton btnPlay;

    /**音频时长**/
    public TextView tvDuration;

    /**播放进度条**/
    public ProgressBar pbSeek;

    public AudioViewHolder(View itemView) {
        super(itemView, 2);
    }

    @Override
    public void initSubView(int type, ViewStub stub) {
        // A null stub fails fast with IllegalArgumentException, before any layout is set or
        // inflated.
        if(stub == null)
            throw new IllegalArgumentException("viewStub is null...");
        // The layout has to be set before inflate(), because a ViewStub inflates whatever layout
        // it holds at that moment and can be inflated only once.
        stub.setLayoutResource(R.layout.viewstub_audiobody);
        View view = stub.inflate();
        btnPlay = (ImageButton) view.findViewById(R.id.ibtn_play_pause);
        tvDuration = (TextView) view.findViewById(R.id.tv_duration);
        pbSeek = (ProgressBar) view.findViewById(R.id.seek);
    }
}
