package com.dravivan.org.mvp.mypubcontent;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;

import java.util.List;

/**
 * The articles I published (MyPubContentActivity) and its presenter.
 */
public interface MyPubContentContract {

    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
        int getSelfId();

        /** The articles userId published, newest first. */
        List<OrganizeContent> queryContentsByUserId(int userId);
    }
}
