/*
 * Reports a click on a class file's read area to the adapter's mOnReadContentOnClick callback,
 * with the class id, entity id and the fixed code 3.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassFileEntity;

class ClassFileReadClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final ClassFileEntity classFileEntity;

    ClassFileReadClickListener(ClassInfoFlowAdapter adapter, ClassFileEntity classFileEntity) {
        this.adapter = adapter;
        this.classFileEntity = classFileEntity;
    }

    @Override
    public void onClick(View v) {
        // If mOnReadContentOnClick was never set, this line throws a NullPointerException.
        adapter.mOnReadContentOnClick.onReadContentOnClick(classFileEntity.getClassId(), classFileEntity.getId(), 3);
    }
}
