/*
 * Saves a circle post's expanded state for its row in the adapter's sparseBooleanArray and asks
 * the adapter to rebind that row.
 */
package com.dravivan.activity;

import com.dravivan.commonlibs.widget.ExpandTextView;

class CircleExpandStatusListener implements ExpandTextView.ExpandStatusListener {

    final ClassInfoFlowAdapter adapter;

    final int position;

    CircleExpandStatusListener(ClassInfoFlowAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void statusChange(boolean isExpand) {
        adapter.sparseBooleanArray.put(position, isExpand);
        // This runs after the put, so the new state is already stored when the row is refreshed.
        adapter.notifyItemChanged(position);
    }
}
