/*
 * Click handler that forwards an announcement row's delete or report action to the adapter's
 * showDelReportDialog, with the row position and the entity's publisher, info type and class id.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.sdklib.yueyunsdk.classes.entities.AfficheEntity;

class AfficheDeleteClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final int position;

    /**
     * The id given to the dialog comes from the caller, not from afficheEntity.
     */
    final String afficheEntityId;

    final AfficheEntity afficheEntity;

    AfficheDeleteClickListener(ClassInfoFlowAdapter adapter, int position, String afficheEntityId, AfficheEntity afficheEntity) {
        this.adapter = adapter;
        this.position = position;
        this.afficheEntityId = afficheEntityId;
        this.afficheEntity = afficheEntity;
    }

    @Override
    public void onClick(View view) {
        adapter.showDelReportDialog(position, afficheEntityId, afficheEntity.getPublishTeacher(), afficheEntity.getInfoType(), afficheEntity.getClassID());
    }
}
