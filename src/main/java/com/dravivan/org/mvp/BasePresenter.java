package com.dravivan.org.mvp;

/**
 * Root of the org screens' presenters.
 */
public interface BasePresenter {
    /** Unregisters the presenter's listeners and drops its view; called when the view goes. */
    void recycle();
}
