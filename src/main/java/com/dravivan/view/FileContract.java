package com.dravivan.view;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassFileEntity;

import java.util.List;

/**
 * The files of a class (FileListActivity): the list, and downloads that report the saved path.
 */
public interface FileContract {
    interface View extends BaseView<Presenter> {
        /** A page of the class's files (reply 553648199). */
        void handleFileList(List<ClassFileEntity> list);

        /** A download finished; the path of the saved file. */
        void handleFileDownload(String path);
    }

    interface Presenter extends BasePresenter {
        void reqFileList(int classId, long baseLineValue, int filetype);

        String getUserName(int id);

        void downLoadFile(String fileId, int fileType, boolean isPlayerSmpic, String filename);

        boolean isInThisClass(int classId);
    }
}
