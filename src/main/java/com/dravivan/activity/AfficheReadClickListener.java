/*
 * Reports a click on an announcement's read area to the adapter's mOnReadContentOnClick callback,
 * with the class id, entity id and the fixed code 2.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.sdklib.yueyunsdk.classes.entities.AfficheEntity;

class AfficheReadClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final AfficheEntity afficheEntity;

    AfficheReadClickListener(ClassInfoFlowAdapter adapter, AfficheEntity afficheEntity) {
        this.adapter = adapter;
        this.afficheEntity = afficheEntity;
    }

    @Override
    public void onClick(View v) {
        // The code varies by listener: homework passes 1, class files 3 and exam records 4.
        adapter.mOnReadContentOnClick.onReadContentOnClick(
                afficheEntity.getClassID(),
                afficheEntity.getId(),
                2);
    }
}
