/*
 * Forwards a circle post's delete or report click to the adapter's showDelReportDialog, with the
 * row position and the post's id, publisher, info type and class id.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleEntity;

class CircleDeleteClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final int position;

    /**
     * The entity's fields are read when the click happens, not when the listener is built.
     */
    final ClassCircleEntity circleItem;

    CircleDeleteClickListener(ClassInfoFlowAdapter adapter, int position, ClassCircleEntity circleItem) {
        this.adapter = adapter;
        this.position = position;
        this.circleItem = circleItem;
    }

    @Override
    public void onClick(View view) {
        adapter.showDelReportDialog(position, circleItem.getId(), circleItem.getPublisher(), circleItem.getInfoType(), circleItem.getClassId());
    }
}
