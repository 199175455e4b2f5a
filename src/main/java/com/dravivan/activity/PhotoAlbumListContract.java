/*
 * Pairs a view and a presenter for a class's album list: the presenter loads albums downward from
 * a timestamp or upward by class id alone, the view receives each list callback and album change
 * pushes, and isTeacher answers a role check directly.
 */
package com.dravivan.activity;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumListCallback;

/**
 * The albums of a class.
 */
public interface PhotoAlbumListContract {
    interface View extends BaseView<Presenter> {
        void handleAlbumListCallback(ClassAlbumListCallback albumListCallback);

        void handleAlbumChange(ClassAlbumChangeNotify albumChangeNotify);
    }

    interface Presenter extends BasePresenter {
        void getClassAlbumListDown(int classId, long timeStamp);

        void getClassAlbumListUp(int classId);

        boolean isTeacher(int classID,int userID);
    }
}
