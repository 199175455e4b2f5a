/*
 * Pairs a view and a presenter for one album: the presenter uploads a list of local picture paths
 * into the album by class, id and name, and fetches its pictures from a timestamp, while the view
 * receives the upload result, each picture list and album change pushes; isInThisClass answers
 * membership directly.
 */
package com.dravivan.activity;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AlbumPicListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumChangeNotify;
import java.util.List;

/**
 * The pictures of one album, and adding more.
 */
public interface PhotoAlbumDetailContract {
    interface View extends BaseView<Presenter> {
        void handlePubAlbumPics();

        void handleAlbumPicListCallback(AlbumPicListCallback data);

        void handleAlbumChange(ClassAlbumChangeNotify albumChangeNotify);
    }

    interface Presenter extends BasePresenter {
        void reqPubAlbumPics(int classId,String albumId,String albumName,List<String> picPaths);

        void reqGetAlbumPics(int classId, String albumId, long timestamp);

        boolean isInThisClass(int classID);
    }
}
