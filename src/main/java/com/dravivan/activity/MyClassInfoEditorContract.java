/*
 * Pairs a view that is told once the user's name in a class has been updated with a presenter that
 * reads the class's student entry, class details and current name by class id, and sends a new
 * name together with the user's role.
 */
package com.dravivan.activity;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;

/**
 * My name (nickname) in a class.
 */
public interface MyClassInfoEditorContract {
    interface View extends BaseView<Presenter> {
        void handleUpdateMyClassName();
    }

    interface Presenter extends BasePresenter {
        StudentEntity getStudentEntity(int classID);

        ClassEntity getClassDetialEntity(int classID);

        void updateMyClassName(int classID, String userName, int role);

        ClassEntity getClassEntity(int classID);

        String getMyClassName(int classID);
    }
}
