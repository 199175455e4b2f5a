package com.dravivan.org.homepage;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

/**
 * The home page's "teacher" feed: TeacherListFragment is the view, TeacherContentPresenter the
 * presenter.
 */
public interface TeacherContentContract {

    interface Presenter extends BasePresenter {
        /** A page of teachers' articles older than timeStamp (0: the newest). */
        void reqTeacherData(long timeStamp);

        OrgEntity getOrgDetailAutoReq(String orgID);
    }

    interface View extends BaseView<Presenter> {
        void handleTeacherContentCallback(ContentArticalListCallback data);
    }
}
