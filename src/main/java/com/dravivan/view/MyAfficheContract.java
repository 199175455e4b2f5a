/*
 * Declares the view and presenter of the class notices screen. The presenter pages notices by time
 * and count, loads one notice's content, reports a notice as read, downloads attachments and
 * answers teacher, membership and name lookups. The view receives notice pages, class-info and
 * member-name changes, and downloaded file paths.
 */
package com.dravivan.view;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAfficheListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;

/**
 * The notices of a class with attachments and read reports.
 */
public interface MyAfficheContract {
    interface View extends BaseView<Presenter> {
        void handleGetAfficheListUp(ClassAfficheListCallback data);

        void handleClassInfoChange(ClassInfoChangeNotify infoChangeNotify);

        void handleClassUserNameChange();

        void handleFileDownload(String path);
    }

    interface Presenter extends BasePresenter {
        String getUserNick(int sponsorUserId);

        void reqGetAfficheListUp(int classId, long afficheTime, int afficheCount);

        void reqInfoReadReport(int classId, String infoId, ClassInfoType infoType);

        /**
         * Unlike downLoadFile, this takes a target path and a file name together with the group,
         * the isOpenAction flag and the notice's type.
         */
        void downloadFileTcp(String path, String fileId, String fileName, int groupID, boolean isOpenAction, ClassInfoType infoType);

        boolean isTeacher(int classId, int createId);

        boolean isTeacher(int classId);

        String reqGetClassUserName(int classId, int userId);

        void downLoadFile(String photoId, int fileType, boolean thumb, String path);

        void reqafficheContent(int classId, String infoId);

        boolean isInThisClass(int classid);
    }
}
