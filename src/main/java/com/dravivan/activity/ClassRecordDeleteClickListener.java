/*
 * Forwards an exam record row's delete or report click to the adapter's showDelReportDialog, with
 * the row position and the record's id, publisher, info type and class id.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassExamRecordEntity;

class ClassRecordDeleteClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final int position;

    /**
     * The record is kept whole so its fields are read when the click happens rather than when the
     * listener is built.
     */
    final ClassExamRecordEntity classRecordEntity;

    ClassRecordDeleteClickListener(ClassInfoFlowAdapter adapter, int position, ClassExamRecordEntity classRecordEntity) {
        this.adapter = adapter;
        this.position = position;
        this.classRecordEntity = classRecordEntity;
    }

    @Override
    public void onClick(View view) {
        adapter.showDelReportDialog(position, classRecordEntity.getId(), classRecordEntity.getPublisher(), classRecordEntity.getInfoType(), classRecordEntity.getClassId());
    }
}
