package com.dravivan.circle.circlenew.mvp;

/**
 * A circle presenter: it holds listeners of the SDK until recycled.
 */
public interface CircleBasePresenter {
    /** Unregisters the SDK listeners and drops the view; later results are ignored. */
    void recycle();
}
