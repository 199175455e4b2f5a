/*
 * Inflates the grid body into the stub that the base constructor passes in, and keeps the
 * MultiImageViewLayout that shows a post's pictures.
 */
package com.dravivan.circle.circlenew.adapter.viewholder;

import android.view.View;
import android.view.ViewStub;

import com.dravivan.circle.R;
import com.dravivan.commonlibs.widget.MultiImageViewLayout;

/**
 * A post of several pictures (type 6), in a grid.
 */
public class MultiImageViewHolder extends CircleViewHolder {

    public MultiImageViewLayout multiImageView;

    public MultiImageViewHolder(View itemView) {
        super(itemView, 6);
    }

    @Override
    public void initSubView(int type, ViewStub stub) {
        // A layout without the stub cannot get a body, so construction fails at once instead of
        // leaving multiImageView null.
        if (stub == null) {
            throw new IllegalArgumentException("viewStub is null...");
        }
        stub.setLayoutResource(R.layout.viewstub_circle_multi_image);
        View view = stub.inflate();
        multiImageView = (MultiImageViewLayout) view.findViewById(R.id.circle_multi_image);
    }
}
