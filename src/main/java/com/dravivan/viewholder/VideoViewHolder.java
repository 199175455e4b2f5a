package com.dravivan.viewholder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.dravivan.classuilib.R;

/**
 * Circle item with a video (type code 3): its thumbnail with a play button over it, inflated from
 * viewstub_videobody_class into the shared stub.
 */
public class VideoViewHolder extends CircleViewHolder {

    public ImageView videoImg;

    public ImageView videoPlay;

    public VideoViewHolder(View itemView) {
        super(itemView, 3);
    }

    @Override
    public void initSubView(int viewType, ViewStub viewStub) {
        if (viewStub == null) {
            throw new IllegalArgumentException("viewStub is null...");
        }
        viewStub.setLayoutResource(R.layout.viewstub_videobody_class);
        View view = viewStub.inflate();
        videoImg = (ImageView) view.findViewById(R.id.iv_video_img);
        videoPlay = (ImageView) view.findViewById(R.id.iv_video_play);
    }
}
