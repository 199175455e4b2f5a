/*
 * Inflates the video body into the stub of the base layout and keeps the frame image and the play
 * button over it for the adapter to bind.
 */
package com.dravivan.circle.circlenew.adapter.viewholder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.dravivan.circle.R;

/**
 * A post of a video (type 3): its first frame with a play button over it.
 */
public class VideoViewHolder extends CircleViewHolder {

    public ImageView videoImg;

    public ImageView videoPlay;

    /**
     * Fixes the type at 3, which the base constructor stores in viewType before it calls
     * initSubView.
     */
    public VideoViewHolder(View itemView) {
        super(itemView, 3);
    }

    @Override
    public void initSubView(int type, ViewStub stub) {
        if (stub == null) {
            throw new IllegalArgumentException("viewStub is null...");
        }
        stub.setLayoutResource(R.layout.viewstub_circle_video);
        View view = stub.inflate();
        videoImg = (ImageView) view.findViewById(R.id.circle_video_img);
        videoPlay = (ImageView) view.findViewById(R.id.circle_video_play);
    }
}
