package com.dravivan.org.homepage;

import android.util.Pair;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SchoolEntity;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArticalListCallback;

import java.util.List;

/**
 * The home page's "custom" feed (products) and "featured alumni" feed: CustomModuleFragment and
 * FeaturedAlumniFragment are the views, CustomModulePresenter the presenter.
 */
public interface CustomModuleContract {

    interface Presenter extends BasePresenter {
        /** A page of products older than timestamp (0: the newest); isForce asks the server. */
        void getProductData(long timestamp, boolean isForce);

        /** A page of featured alumni articles older than timestamp (0: the newest). */
        void getFeaturedAlumniData(long timestamp, boolean isForce);

        /** Whether the product feed should be fetched from the server now. */
        boolean getCustomModuleReq();

        /** Whether the featured alumni feed should be fetched from the server now. */
        boolean getFeaturedAlumniReq();

        void queryMySchoolInfo(List<SchoolEntity> list);

        /** (status, text) of an HTTP answer of the class info flow. */
        Pair<Integer, String> paresClassInfoFlowString(String response);
    }

    interface View extends BaseView<Presenter> {
        void handleProductDataCallback(ContentArticalListCallback data);

        void handleFeaturedAlumniDataCallback(ContentArticalListCallback data);
    }
}
