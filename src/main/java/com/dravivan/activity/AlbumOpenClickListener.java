/*
 * Opens the album detail screen for the tapped album, passing its class id, album id and album
 * name to PhotoAlbumDetialActivity.actionLuanch.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumInfoEntity;

class AlbumOpenClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final ClassAlbumInfoEntity infoEntity;

    AlbumOpenClickListener(ClassInfoFlowAdapter adapter, ClassAlbumInfoEntity infoEntity) {
        this.adapter = adapter;
        this.infoEntity = infoEntity;
    }

    @Override
    public void onClick(View v) {
        // Starts the screen with adapter.context, so the adapter must hold a usable context when
        // the click arrives.
        PhotoAlbumDetialActivity.actionLuanch(adapter.context, infoEntity.getClassId(),
                infoEntity.getId(), infoEntity.getAlbumName());
    }
}
