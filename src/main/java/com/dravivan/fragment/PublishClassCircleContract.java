/*
 * Pairs a view told when a class-circle post has gone out with a presenter that posts text and
 * attached files to a class by its numeric id.
 */
package com.dravivan.fragment;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import java.util.List;

/**
 * Posting to a class circle.
 */
public interface PublishClassCircleContract {
    interface View extends BaseView<Presenter> {
        void handlePubClassCircle();
    }

    interface Presenter extends BasePresenter {
        void reqPubClassCircle(String content, int classID, List<FileParam> fileDatas);
    }
}
