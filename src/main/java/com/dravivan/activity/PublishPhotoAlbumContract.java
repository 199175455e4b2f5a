package com.dravivan.activity;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;

/**
 * Creating an album; the view gets the new album's id.
 */
public interface PublishPhotoAlbumContract {
    interface View extends BaseView<Presenter> {
        void handleCreateClass(String albumId);
    }

    interface Presenter extends BasePresenter {
        void reqCreateClassAlbum(int classId, String albumName);
    }
}
