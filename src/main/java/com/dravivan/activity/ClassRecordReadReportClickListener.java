/*
 * Requests the read report for one exam record through the adapter's presenter, using its class
 * id, record id and info type.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassExamRecordEntity;

class ClassRecordReadReportClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final ClassExamRecordEntity classRecordEntity;

    ClassRecordReadReportClickListener(ClassInfoFlowAdapter adapter, ClassExamRecordEntity classRecordEntity) {
        this.adapter = adapter;
        this.classRecordEntity = classRecordEntity;
    }

    @Override
    public void onClick(View v) {
        // This is the same presenter call the announcement, class file and homework report
        // listeners make, differing only in which entity supplies the values.
        adapter.presenter.reqInfoReadReport(
                classRecordEntity.getClassId(),
                classRecordEntity.getId(),
                classRecordEntity.getInfoType());
    }
}
