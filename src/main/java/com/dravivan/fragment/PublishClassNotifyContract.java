/*
 * Pairs a view told when a class notice has gone out with a presenter that posts text and attached
 * files to a class by its id.
 */
package com.dravivan.fragment;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import java.util.List;

/**
 * Publishing a class notice.
 */
public interface PublishClassNotifyContract {
    interface View extends BaseView<Presenter> {
        void handlePubClassNotify();
    }

    interface Presenter extends BasePresenter {
        void reqPubClassNotify(String content, int classID, List<FileParam> fileDatas);
    }
}
