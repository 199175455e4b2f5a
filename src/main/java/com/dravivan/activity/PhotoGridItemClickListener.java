/*
 * Opens the photo viewer at the tapped image by turning the row's photo list into a list of file
 * ids for PhotoDisplayActivity.jumpTcp.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.widget.MultiImageViewLayout;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

import java.util.ArrayList;
import java.util.List;

class PhotoGridItemClickListener implements MultiImageViewLayout.OnItemClickListener {

    final ClassInfoFlowAdapter adapter;

    final List photos;

    PhotoGridItemClickListener(ClassInfoFlowAdapter adapter, List photos) {
        this.adapter = adapter;
        this.photos = photos;
    }

    @Override
    public void onItemClick(View view, int position) {
        ArrayList<String> photoList = new ArrayList<String>();
        // Each element is cast to FileParam, so any other element type throws a ClassCastException
        // here; an empty list produces an empty id list.
        for (Object photo : photos) {
            photoList.add(((FileParam) photo).getFileId());
        }
        // The tapped position indexes the id list, whose order matches photos. The tag "11" is
        // passed unchanged.
        PhotoDisplayActivity.jumpTcp(adapter.context, position, photoList, "11");
    }
}
