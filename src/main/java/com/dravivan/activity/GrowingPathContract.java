/*
 * Declares the view and presenter pair behind a student's growth album. The presenter fetches
 * album pages for a class and student from a time value, posts entry updates with attached files,
 * and changes a user's sex, signature and birthday. It also answers name, student list and user
 * detail lookups by return value, while pages and class name or info changes reach the screen
 * through the view's handle methods.
 */
package com.dravivan.activity;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.GrowingPathCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import java.util.List;

/**
 * A student's growth album: pages, edits, deletes, the student's info.
 */
public interface GrowingPathContract {
    interface View extends BaseView<Presenter> {
        void handleGrowingAlbumList(GrowingPathCallback data);

        void handleClassUserNameChange();

        void handleClassInfoChange(ClassInfoChangeNotify data);
    }

    interface Presenter extends BasePresenter {
        void getGrowingAlbumList(int classID, int studentID, long time);

        String reqGetClassUserName(int classID, int userID);

        String getUserNick(int sponsorUserId);

        List<StudentEntity> queryInClassStudentAll(int classID);

        void updateGrowingPathInfo(int studentID, int type, String growingID, String content, List<FileParam> fileParams);

        void reqModifyOtherInfo(int userID, int sex, String signature, String birthday);

        UserEntity queryUserDetailAutoReq(int iid);
    }
}
