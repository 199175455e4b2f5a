/*
 * Requests the read report for one class file through the adapter's presenter, using its class id,
 * entity id and info type.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassFileEntity;

class ClassFileReadReportClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final ClassFileEntity classFileEntity;

    ClassFileReadReportClickListener(ClassInfoFlowAdapter adapter, ClassFileEntity classFileEntity) {
        this.adapter = adapter;
        this.classFileEntity = classFileEntity;
    }

    @Override
    public void onClick(View v) {
        // All three values come from the entity at click time. Nothing is shown locally until the
        // presenter acts.
        adapter.presenter.reqInfoReadReport(
                classFileEntity.getClassId(),
                classFileEntity.getId(),
                classFileEntity.getInfoType());
    }
}
