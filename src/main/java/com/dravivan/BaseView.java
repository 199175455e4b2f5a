package com.dravivan;

/**
 * Root of the class screens' views (activities and fragments, which already have
 * showProgress/dismissProgress).
 */
public interface BaseView<P> {
    void setPresenter(P presenter);

    /** Shows the text of an error code (see ResourceUtil.getErrorString). */
    void showError(int errorCode);

    /** Ends a pull-to-refresh or a progress in progress. */
    void completeRefresh();

    /** Shows a modal progress with the message (BaseActivity and BaseFragment have it). */
    void showProgress(String message);

    void dismissProgress();
}
