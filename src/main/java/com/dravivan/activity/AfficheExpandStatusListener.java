/*
 * Records the expanded or collapsed state of one announcement row's text and asks the adapter to
 * rebind that row.
 */
package com.dravivan.activity;

import com.dravivan.commonlibs.widget.ExpandTextView;

class AfficheExpandStatusListener implements ExpandTextView.ExpandStatusListener {

    final ClassInfoFlowAdapter adapter;

    final int position;

    AfficheExpandStatusListener(ClassInfoFlowAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void statusChange(boolean isExpand) {
        // Keyed by the position captured when the listener was built, not by the row's current
        // position.
        adapter.sparseBooleanArray.put(position, isExpand);
        adapter.notifyItemChanged(position);
    }
}
