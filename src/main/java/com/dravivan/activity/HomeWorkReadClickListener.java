/*
 * Reports a click on a homework item's read area to the adapter's mOnReadContentOnClick callback,
 * with the class id, homework id and the fixed code 1.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.sdklib.yueyunsdk.classes.entities.HomeWorkEntity;

class HomeWorkReadClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final HomeWorkEntity homeWorkEntity;

    HomeWorkReadClickListener(ClassInfoFlowAdapter adapter, HomeWorkEntity homeWorkEntity) {
        this.adapter = adapter;
        this.homeWorkEntity = homeWorkEntity;
    }

    @Override
    public void onClick(View v) {
        // Throws a NullPointerException if that callback was never set.
        adapter.mOnReadContentOnClick.onReadContentOnClick(homeWorkEntity.getClassID(), homeWorkEntity.getId(), 1);
    }
}
