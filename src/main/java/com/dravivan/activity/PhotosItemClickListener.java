/*
 * Opens the photo viewer at the tapped image by collecting the file id of each FileParam in the
 * row's photo list and passing them to PhotoDisplayActivity.jumpTcp.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.widget.MultiImageViewLayout;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

import java.util.ArrayList;
import java.util.List;

class PhotosItemClickListener implements MultiImageViewLayout.OnItemClickListener {

    final ClassInfoFlowAdapter adapter;

    final List photos;

    PhotosItemClickListener(ClassInfoFlowAdapter adapter, List photos) {
        this.adapter = adapter;
        this.photos = photos;
    }

    @Override
    public void onItemClick(View view, int position) {
        // This is an unchecked assignment from the raw list, so an element that is not a FileParam
        // fails with a ClassCastException inside the loop.
        List<FileParam> pList = photos;
        ArrayList<String> photoList = new ArrayList<String>();
        for (FileParam param : pList) {
            photoList.add(param.getFileId());
        }
        // The ids keep the list's order, so the tapped position selects the same image in the
        // viewer.
        PhotoDisplayActivity.jumpTcp(adapter.context, position, photoList, "11");
    }
}
