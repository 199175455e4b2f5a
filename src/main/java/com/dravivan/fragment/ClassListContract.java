/*
 * Defines the contract between the class-list screen and its presenter. The presenter reads the
 * user's classes, and the view reacts to class-member and user changes.
 */
package com.dravivan.fragment;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassUserInfoChange;

import java.util.List;

public interface ClassListContract {

    interface View extends BaseView<Presenter> {

        void handleClassUserInfoChange(ClassUserInfoChange classUserInfoChange);

        void handleUserChangeNotify();
    }


    interface Presenter extends BasePresenter{

        /**
         * This returns the user's classes as read through the class service.
         */
        List<ClassEntity> queryMyClass();

    }
}
