package com.dravivan.org.mvp.articaldrafts;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.org.entities.DraftEntity;

import java.util.List;

/**
 * The article drafts box (ArticalDraftsActivity), and its presenter.
 */
public interface ArticalDraftsContract {

    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
        void deleteDraft(int draftId);

        /** Adds my drafts, newest saved first, into list. */
        void queryDraftsDB(List<DraftEntity> list);

        String getSelfName();
    }
}
