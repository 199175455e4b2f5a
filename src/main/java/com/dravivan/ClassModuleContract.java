package com.dravivan;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;

/**
 * Who read a notice, homework, file or exam (ContentReadActivity): the readers' names in the class.
 */
public interface ClassModuleContract {
    interface View extends BaseView<Presenter> {
        void handleClassUserNameChange();
    }

    interface Presenter extends BasePresenter {
        String reqGetClassUserName(int classID, int userID);
    }
}
