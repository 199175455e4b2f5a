package com.dravivan.activity;

/**
 * The praise action of a feed row's circle post, under the name CirclePraiseClickListener refers
 * to: it reaches the row (adapter, post, post id) through parentListener.
 */
class ClassInfoFlowAdapter$38$1 {
    final CircleRowListener parentListener;

    ClassInfoFlowAdapter$38$1(CircleRowListener parentListener) {
        this.parentListener = parentListener;
    }
}
