/*
 * Requests the read report for one homework item through the adapter's presenter, using its class
 * id, entity id and info type.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.sdklib.yueyunsdk.classes.entities.HomeWorkEntity;

class HomeWorkReadReportClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final HomeWorkEntity homeWorkEntity;

    HomeWorkReadReportClickListener(ClassInfoFlowAdapter adapter, HomeWorkEntity homeWorkEntity) {
        this.adapter = adapter;
        this.homeWorkEntity = homeWorkEntity;
    }

    @Override
    public void onClick(View v) {
        // Here the class id comes from getClassID, while class file and exam record entities use
        // getClassId.
        adapter.presenter.reqInfoReadReport(
                homeWorkEntity.getClassID(),
                homeWorkEntity.getId(),
                homeWorkEntity.getInfoType());
    }
}
