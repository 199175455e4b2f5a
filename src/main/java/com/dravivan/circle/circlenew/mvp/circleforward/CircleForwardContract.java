package com.dravivan.circle.circlenew.mvp.circleforward;

import com.dravivan.circle.circlenew.mvp.CircleBasePresenter;
import com.dravivan.circle.circlenew.mvp.CircleBaseView;

/**
 * Forwarding a link to the circle with my own words (CircleForwardActivity).
 */
public interface CircleForwardContract {

    interface View extends CircleBaseView {
        /** The link was forwarded. */
        void circleForward();
    }

    interface Presenter extends CircleBasePresenter {
        void reqForwardShare(String selfTitle, String title, String logo, String url, String articleId);
    }
}
