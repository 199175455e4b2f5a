/*
 * Forwards a homework row's delete or report click to the adapter's showDelReportDialog, with the
 * row position and the homework's id, publishing teacher, info type and class id.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.sdklib.yueyunsdk.classes.entities.HomeWorkEntity;

class HomeWorkDeleteClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final int position;

    final HomeWorkEntity homeWorkEntity;

    HomeWorkDeleteClickListener(ClassInfoFlowAdapter adapter, int position, HomeWorkEntity homeWorkEntity) {
        this.adapter = adapter;
        this.position = position;
        this.homeWorkEntity = homeWorkEntity;
    }

    @Override
    public void onClick(View view) {
        // Homework uses getPublishTeacher and getClassID, as announcements do.
        adapter.showDelReportDialog(position, homeWorkEntity.getId(), homeWorkEntity.getPublishTeacher(), homeWorkEntity.getInfoType(), homeWorkEntity.getClassID());
    }
}
