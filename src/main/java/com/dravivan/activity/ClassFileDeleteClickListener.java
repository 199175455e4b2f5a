/*
 * Forwards a class file row's delete or report click to the adapter's showDelReportDialog, with
 * the row position and the file's id, publisher, info type and class id.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassFileEntity;

class ClassFileDeleteClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final int position;

    /**
     * The entity's getters are read at click time, so the dialog receives the entity's current
     * values.
     */
    final ClassFileEntity classFileEntity;

    ClassFileDeleteClickListener(ClassInfoFlowAdapter adapter, int position, ClassFileEntity classFileEntity) {
        this.adapter = adapter;
        this.position = position;
        this.classFileEntity = classFileEntity;
    }

    @Override
    public void onClick(View view) {
        adapter.showDelReportDialog(position, classFileEntity.getId(), classFileEntity.getPublisher(), classFileEntity.getInfoType(), classFileEntity.getClassId());
    }
}
