package com.dravivan.org.mvp;

/**
 * Root of the org screens' views; BaseActivity and BaseFragment already have dismissProgress and
 * showTip.
 */
public interface BaseView<P> {
    void setPresenter(P presenter);

    /** Shows the text of an error code (see ResourceUtil.getErrorString). */
    void showError(int errorCode);

    /** Ends a pull-to-refresh in progress. */
    void completeRefresh();

    void dismissProgress();

    void showTip(String msg);
}
