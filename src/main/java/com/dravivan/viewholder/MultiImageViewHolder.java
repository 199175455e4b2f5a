/*
 * Holds a circle item's picture grid, which exists only after initSubView has inflated its layout.
 */
package com.dravivan.viewholder;

import android.view.View;
import android.view.ViewStub;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.widget.MultiImageViewLayout;

/**
 * Circle item with a grid of pictures (type code 6), inflated from viewstub_imgbody_class into the
 * shared stub.
 */
public class MultiImageViewHolder extends CircleViewHolder {

    public MultiImageViewLayout multiImageView;

    public MultiImageViewHolder(View itemView) {
        super(itemView, 6);
    }

    @Override
    public void initSubView(int viewType, ViewStub viewStub) {
        // A null stub fails here at once, before setLayoutResource is reached.
        if (viewStub == null) {
            throw new IllegalArgumentException("viewStub is null...");
        }
        // The layout must be set before inflate(), which replaces the stub and works only once per
        // stub.
        viewStub.setLayoutResource(R.layout.viewstub_imgbody_class);
        View view = viewStub.inflate();
        // multiImageView stays null until this line has run.
        multiImageView = (MultiImageViewLayout) view.findViewById(R.id.multi_image_view);
    }
}
