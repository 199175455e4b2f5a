/*
 * Sends a praise request for a circle post and skips it when the post's circle id is already in
 * the adapter's clickParise collection.
 */
package com.dravivan.activity;

import android.view.View;

class CirclePraiseClickListener implements View.OnClickListener {

    final CirclePraiseAction listener;

    CirclePraiseClickListener(CirclePraiseAction listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Reaches the adapter, circle id and post through the CirclePraiseAction's parentListener.
        if (!listener.parentListener.adapter.clickParise.contains(listener.parentListener.circleId)) {
            listener.parentListener.adapter.presenter.clickParise(listener.parentListener.circleItem.getClassId(), listener.parentListener.circleId);
            // The id is added after the request is sent, so later taps on the same id do nothing.
            listener.parentListener.adapter.clickParise.add(listener.parentListener.circleId);
        }
    }
}
