package com.dravivan.activity;

import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleEntity;

/**
 * The circle post a feed row shows, as the row's listeners see it: the adapter, the post and its
 * id. The praise action (CirclePraiseAction) hangs off it.
 */
class CircleRowListener {
    final ClassInfoFlowAdapter adapter;
    final ClassCircleEntity circleItem;
    final String circleId;

    CircleRowListener(ClassInfoFlowAdapter adapter, ClassCircleEntity circleItem) {
        this.adapter = adapter;
        this.circleItem = circleItem;
        this.circleId = circleItem.getId();
    }
}
