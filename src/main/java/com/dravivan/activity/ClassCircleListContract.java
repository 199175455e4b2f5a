/*
 * Declares the two sides of the class circle feed. The presenter takes row actions (head tap,
 * praise, report, delete), content and file fetches, time-based paging and name lookups. The view
 * gets paged results, change pushes and user-name changes back.
 */
package com.dravivan.activity;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleListCallback;

/**
 * The class circle feed: pages, pushes, praise, post texts and files.
 */
public interface ClassCircleListContract {
    interface View extends BaseView<Presenter> {
        void handleClassCircleListCallback(ClassCircleListCallback data);

        void handleClassCircleChange(ClassCircleChangeNotify circleChangeNotify);

        void handleClassUserNameChange();
    }

    interface Presenter extends BasePresenter {
        void clickHeadView(int sponsorUserId);

        String getUserNick(int sponsorUserId);

        void clickParise(int classId, String circleId);

        void reqCircleContent(int classId, String circleId);

        void downloadCircleFileTcp(String circleId, String fileId, int fileType, boolean needThumb);

        int getSelfId();

        void reportCircle(String circleId);

        void deleteCircle(String circleId);

        /**
         * Returns the name at once; handleClassUserNameChange is the view's separate hook for when
         * names change.
         */
        String reqGetClassUserName(int classID, int userID);

        boolean isInThisClass(int classID);

        void loadShareListUpTime(int classId);

        /**
         * Unlike loadShareListUpTime, which takes only the class, this also takes a timestamp.
         */
        void loadShareListDownTime(int classId, long timestamp);
    }
}
