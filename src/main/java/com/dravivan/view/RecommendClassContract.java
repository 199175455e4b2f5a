/*
 * Declares the add-a-class screen's view and presenter: the presenter requests recommended classes
 * and the class list and returns the children list, and the view gets the recommended list.
 */
package com.dravivan.view;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.sdklib.yueyunsdk.classes.entities.RecommendClassEntity;
import java.util.List;

/**
 * The add-a-class hub: recommended classes (RecommendClassEntity pages) and my children.
 */
public interface RecommendClassContract {
    interface View extends BaseView<Presenter> {
        void handleRecommendClassList(List<RecommendClassEntity> recommendClassEntities);
    }

    interface Presenter extends BasePresenter {
        /**
         * The int is named type here, while MyAboutUserContract's method of the same name takes a
         * page.
         */
        void reqRecommendClass(int type);

        List<MyAboutUser> getMyAboutUser();

        void reqClassList();
    }
}
