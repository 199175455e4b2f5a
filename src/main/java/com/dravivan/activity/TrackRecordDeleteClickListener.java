/*
 * Forwards a track record row's delete or report click to the adapter's showDelReportDialog, with
 * the row position and the record's id, publisher, info type and class id.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.sdklib.yueyunsdk.classes.entities.TrackRecordEntity;

class TrackRecordDeleteClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final int position;

    /**
     * The record's publisher comes from getPublisher but its class id from getClassID, a mix of
     * the other entities' getter names.
     */
    final TrackRecordEntity trackRecordEntity;

    TrackRecordDeleteClickListener(ClassInfoFlowAdapter adapter, int position, TrackRecordEntity trackRecordEntity) {
        this.adapter = adapter;
        this.position = position;
        this.trackRecordEntity = trackRecordEntity;
    }

    @Override
    public void onClick(View view) {
        adapter.showDelReportDialog(position, trackRecordEntity.getId(), trackRecordEntity.getPublisher(), trackRecordEntity.getInfoType(), trackRecordEntity.getClassID());
    }
}
