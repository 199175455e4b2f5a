package com.dravivan.activity;

import android.view.View;

/**
 * A tap on a feed row's class name: the fragment opens that class's home.
 */
class ClassHomeClickListener implements View.OnClickListener {
    final ClassInfoFlowAdapter adapter;
    final int classId;

    ClassHomeClickListener(ClassInfoFlowAdapter adapter, int classId) {
        this.adapter = adapter;
        this.classId = classId;
    }

    @Override
    public void onClick(View v) {
        if (adapter.mDeleteClassInfoOnClick != null) {
            adapter.mDeleteClassInfoOnClick.onClassHomeClick(classId);
        }
    }
}
