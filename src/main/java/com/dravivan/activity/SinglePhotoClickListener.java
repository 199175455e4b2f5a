/*
 * Opens the photo viewer on a single image by wrapping its file id in a one-item list for
 * PhotoDisplayActivity.jumpTcp.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;

import java.util.ArrayList;

class SinglePhotoClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final String fileId;

    SinglePhotoClickListener(ClassInfoFlowAdapter adapter, String fileId) {
        this.adapter = adapter;
        this.fileId = fileId;
    }

    @Override
    public void onClick(View view) {
        ArrayList<String> photoList = new ArrayList<String>();
        photoList.add(fileId);
        // The start index is 0 because the list holds only this one id.
        PhotoDisplayActivity.jumpTcp(adapter.context, 0, photoList, "11");
    }
}
