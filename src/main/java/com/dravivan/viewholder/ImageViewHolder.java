/*
 * Holds a circle item's single picture, which exists only after initSubView has inflated its
 * layout.
 */
package com.dravivan.viewholder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.dravivan.classuilib.R;

/**
 * Circle item with one picture (type code 1), inflated from viewstub_singleimgbody_class into the
 * shared stub.
 */
public class ImageViewHolder extends CircleViewHolder {

    public ImageView singleImg;

    public ImageViewHolder(View itemView) {
        super(itemView, 1);
    }

    @Override
    public void initSubView(int viewType, ViewStub viewStub) {
        // A null stub fails here at once, before setLayoutResource is reached.
        if (viewStub == null) {
            throw new IllegalArgumentException("viewStub is null...");
        }
        // The layout must be set before inflate(), which replaces the stub and works only once per
        // stub.
        viewStub.setLayoutResource(R.layout.viewstub_singleimgbody_class);
        View view = viewStub.inflate();
        singleImg = (ImageView) view.findViewById(R.id.iv_single_img);
    }
}
