/*
 * Pairs a view told when homework has been published with a presenter that sends its text, subject
 * name, class id and attached files.
 */
package com.dravivan.fragment;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import java.util.List;

/**
 * Publishing homework with a subject.
 */
public interface PublishClassHomeWorkContract {
    interface View extends BaseView<Presenter> {
        void handlePubClassHomeWork();
    }

    interface Presenter extends BasePresenter {
        void reqPubClassHomeWork(String content, String subject, int classID, List<FileParam> fileDatas);
    }
}
