package com.dravivan.org.mvp.createorg;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;

/**
 * The create-org form (CreateOrgFragment) and its presenter.
 */
public interface CreateOrgContract {

    interface View extends BaseView<Presenter> {
        /** The org was made (369098773). */
        void handleCreate();
    }

    interface Presenter extends BasePresenter {
        /** logo: the uploaded logo's file id. */
        void reqCreateOrganize(String logo, String strTitle, String strContent);
    }
}
