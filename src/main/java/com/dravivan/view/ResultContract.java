/*
 * Declares the view and presenter of a class's exam results. The presenter pages exam records by
 * time and count, fetches the results of given students, downloads files and answers teacher,
 * membership and name lookups. The view receives each list and each download path.
 */
package com.dravivan.view;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassExamRecordEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.Examination;
import java.util.List;

/**
 * The exam records of a class and the results of my children in one of them.
 */
public interface ResultContract {
    interface View extends BaseView<Presenter> {
        void handleExaminationList(List<ClassExamRecordEntity> votingEntities);

        void handleParentsGetResult(List<Examination> votingEntityList);

        void handleFileDownload(String path);
    }

    interface Presenter extends BasePresenter {
        void reqExaminationList(int classID, long dateTime, int count);

        String getUserName(int id);

        boolean isTeacher(int classID);

        /**
         * Students are passed as a list of ids, so one request covers several children.
         */
        void reqParentsGetResult(int classID, String parentsId, long timeStamp, List<Integer> studentIds);

        void downLoadFile(String photoId, int fileType, boolean thumb, String path);

        boolean isInThisClass(int classid);
    }
}
