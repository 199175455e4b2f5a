package com.dravivan.view;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.sdklib.yueyunsdk.classes.entities.RecommendClassEntity;
import java.util.List;

/**
 * The class dynamics page: my children, join-request pushes and recommended classes.
 */
public interface MyAboutUserContract {
    interface View extends BaseView<Presenter> {
        /** My children were fetched (the presenter's reqMyAboutUser). */
        void handleReqMyAboutUser();

        void handleAuditUserEntityINotifyCallBack();

        void handleRecommendClassList(List<RecommendClassEntity> recommendClassEntities);
    }

    interface Presenter extends BasePresenter {
        void reqMyAboutUser();

        boolean getAuditPush();

        void reqRecommendClass(int page);

        List<MyAboutUser> getMyAboutUser();
    }
}
