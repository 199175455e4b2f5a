/*
 * Forwards an album row's delete or report click to the adapter's showDelReportDialog, with the
 * row position and the album's id, publisher, info type and class id.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumInfoEntity;

class AlbumDeleteClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final int position;

    final ClassAlbumInfoEntity albumInfoEntity;

    AlbumDeleteClickListener(ClassInfoFlowAdapter adapter, int position, ClassAlbumInfoEntity albumInfoEntity) {
        this.adapter = adapter;
        this.position = position;
        this.albumInfoEntity = albumInfoEntity;
    }

    @Override
    public void onClick(View view) {
        // Album entities expose getPublisher and getClassId, where announcements and homework use
        // getPublishTeacher and getClassID.
        adapter.showDelReportDialog(position, albumInfoEntity.getId(), albumInfoEntity.getPublisher(), albumInfoEntity.getInfoType(), albumInfoEntity.getClassId());
    }
}
