/*
 * Reports a click on an exam record's read area to the adapter's mOnReadContentOnClick callback,
 * with the class id, record id and the fixed code 4.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassExamRecordEntity;

class ClassRecordReadClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final ClassExamRecordEntity classRecordEntity;

    ClassRecordReadClickListener(ClassInfoFlowAdapter adapter, ClassExamRecordEntity classRecordEntity) {
        this.adapter = adapter;
        this.classRecordEntity = classRecordEntity;
    }

    @Override
    public void onClick(View v) {
        // Throws a NullPointerException if the adapter's callback was never set.
        adapter.mOnReadContentOnClick.onReadContentOnClick(classRecordEntity.getClassId(), classRecordEntity.getId(), 4);
    }
}
