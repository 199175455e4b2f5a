/*
 * Declares a class homework screen's view and presenter. The presenter fetches homework by class
 * id and time stamp, reports an item as read by class, info id and ClassInfoType, looks up user
 * names, and answers teacher and membership checks.
 */
package com.dravivan.view;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassHomeWorkListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;

/**
 * The homework list of a class, with read reports and pushes of new homework.
 */
public interface ClassHomeWorkContract {
    interface View extends BaseView<Presenter> {
        void handlereqGetHomeWorkList(ClassHomeWorkListCallback data);

        void handleClassInfoChange(ClassInfoChangeNotify infoChangeNotify);

        void handleClassUserNameChange();
    }

    interface Presenter extends BasePresenter {
        void reqGetHomeWorkList(int classId, long timeStamp);

        String getUserNick(int sponsorUserId);

        void reqInfoReadReport(int classId, String infoId, ClassInfoType type);

        boolean isTeacher(int classId, int userId);

        /**
         * This overload leaves out the user id that the form above takes.
         */
        boolean isTeacher(int classId);

        String reqGetClassUserName(int classId, int userId);

        boolean isInThisClass(int classId);
    }
}
