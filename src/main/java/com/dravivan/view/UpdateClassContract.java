/*
 * Declares class settings: updateClass sends one setting per call, picked by an int type with its
 * value as text, and reqGetClassEntity's answer reaches the view as a ClassEntity.
 */
package com.dravivan.view;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;

/**
 * The class settings: name, open/closed, audit, logo.
 */
public interface UpdateClassContract {
    interface View extends BaseView<Presenter> {
        void handleUpdateClass();

        void handleClassEntity(ClassEntity classEntity);
    }

    interface Presenter extends BasePresenter {
        void updateClass(int id, int type, String val);

        void reqGetClassEntity(int classId);

        boolean isUpdate(int id);
    }
}
