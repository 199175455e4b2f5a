package com.dravivan;

/**
 * Root of the class screens' presenters.
 */
public interface BasePresenter {
    /** Unregisters the presenter's listeners and drops its view; called when the view goes. */
    void recycle();
}
