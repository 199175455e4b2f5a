/*
 * Requests the read report for one announcement through the adapter's presenter, identified by
 * class id, entity id and info type.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.sdklib.yueyunsdk.classes.entities.AfficheEntity;

class AfficheReadReportClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final AfficheEntity afficheEntity;

    AfficheReadReportClickListener(ClassInfoFlowAdapter adapter, AfficheEntity afficheEntity) {
        this.adapter = adapter;
        this.afficheEntity = afficheEntity;
    }

    @Override
    public void onClick(View v) {
        // The class file, exam record and homework report listeners make this call with the same
        // shape.
        adapter.presenter.reqInfoReadReport(
                afficheEntity.getClassID(),
                afficheEntity.getId(),
                afficheEntity.getInfoType());
    }
}
