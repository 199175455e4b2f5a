/*
 * Hands a video tap to the adapter's mediaFileHelper, passing the file id given at construction.
 */
package com.dravivan.activity;

import android.view.View;

class VideoPlayClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    /**
     * The field is final, so a row showing a different video needs a new listener.
     */
    final String fileId;

    VideoPlayClickListener(ClassInfoFlowAdapter adapter, String fileId) {
        this.adapter = adapter;
        this.fileId = fileId;
    }

    @Override
    public void onClick(View view) {
        adapter.mediaFileHelper.onVideoPlayClick(fileId);
    }
}
