package com.dravivan.activity;

/**
 * The praise action of a feed row's circle post, as CirclePraiseClickListener uses it: it reaches
 * the row (adapter, post, post id) through parentListener.
 */
class CirclePraiseAction {
    final CircleRowListener parentListener;

    CirclePraiseAction(CircleRowListener parentListener) {
        this.parentListener = parentListener;
    }
}
