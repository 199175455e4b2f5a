/*
 * Inflates the single-picture body into the stub of the base layout and keeps its ImageView so the
 * adapter can bind it.
 */
package com.dravivan.circle.circlenew.adapter.viewholder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.dravivan.circle.R;

/**
 * A post of one picture (type 1).
 */
public class ImageViewHolder extends CircleViewHolder {

    /**
     * initSubView sets this during the super call, so it must stay without an initializer or it
     * would be reset to null.
     */
    public ImageView singleImg;

    public ImageViewHolder(View itemView) {
        super(itemView, 1);
    }

    @Override
    public void initSubView(int type, ViewStub stub) {
        if (stub == null) {
            throw new IllegalArgumentException("viewStub is null...");
        }
        stub.setLayoutResource(R.layout.viewstub_circle_image);
        View view = stub.inflate();
        singleImg = (ImageView) view.findViewById(R.id.circle_single_img);
    }
}
