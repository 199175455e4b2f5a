package com.dravivan.view;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;

/**
 * Inviting a teacher or parent into a class by name and phone.
 */
public interface InviteUserContract {
    interface View extends BaseView<Presenter> {
        void handleInviteUserAddClass();
    }

    interface Presenter extends BasePresenter {
        void reqInviteUserAddClass(int classId, String classname, int role, String stuname, String stumobile);
    }
}
