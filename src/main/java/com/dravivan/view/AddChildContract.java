package com.dravivan.view;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;

/**
 * Binding a child (new or already known) to a class; the bind replies carry the count of pending audits (1: the class audits joins).
 */
public interface AddChildContract {
    interface View extends BaseView<Presenter> {
        void handlebindingNewStudent(int type);

        void handlebindingStudent(int type);
    }

    interface Presenter extends BasePresenter {
        void reqbindingNewStudent(int classID, String studentName, String parentName);

        void reqbindingStudent(int classID, int studentID, String studentName, String parentName);

        String getUserName(int userIDD);

        void getMyClass();
    }
}
