package com.dravivan.circle.circlenew.mvp;

/**
 * What every circle screen offers its presenter: a progress dialog, error and message toasts.
 */
public interface CircleBaseView {
    void showLoading(String msg);

    void hideLoading();

    /** Shows the text of an SDK error code. */
    void showError(int errorCode);

    void showMsg(String msg);
}
