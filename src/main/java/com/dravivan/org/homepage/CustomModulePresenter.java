/*
 * Forwards requests from a CustomModuleContract view to the SDK class service and routes the two
 * list results back to it. The constructor attaches itself to the view, getProductData and
 * getFeaturedAlumniData each pass their own callback, and the remaining methods return the
 * service's answers directly. Each callback dismisses progress, ends the refresh, shows a nonzero
 * error code and still hands the result to the view; once recycle clears the view, late callbacks
 * are dropped.
 */
package com.dravivan.org.homepage;

import android.util.Pair;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SchoolEntity;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArticalListCallback;

import java.util.List;

public class CustomModulePresenter implements CustomModuleContract.Presenter {

    private CustomModuleContract.View view;

    /**
     * setPresenter is called here, so the view has its presenter as soon as this constructor
     * returns.
     */
    CustomModulePresenter(CustomModuleContract.View view){
        this.view = view;
        this.view.setPresenter(this);
    }



    @Override
    public void recycle() {
        view = null;
    }

    @Override
    public void getProductData(long timestamp, boolean isForce) {
        // Results arrive in mArticalListCallback and reach the view through
        // handleProductDataCallback.
        YueyunClient.getClassSercice().getProductDataPresenter(timestamp, isForce, mArticalListCallback);
    }

    @Override
    public void getFeaturedAlumniData(long timestamp, boolean isForce) {
        // Results arrive in mFeaturedAlumniCallback and reach the view through
        // handleFeaturedAlumniDataCallback.
        YueyunClient.getClassSercice().getFeaturedAlumniData(timestamp, isForce, mFeaturedAlumniCallback);
    }

    @Override
    public boolean getCustomModuleReq() {
        return YueyunClient.getClassSercice().getCustomModuleReq();
    }

    @Override
    public boolean getFeaturedAlumniReq() {
        return YueyunClient.getClassSercice().getFeaturedAlumniReq();
    }

    @Override
    public void queryMySchoolInfo(List<SchoolEntity> list) {
        YueyunClient.getClassSercice().queryMySchoolInfo(list);

    }

    @Override
    public Pair<Integer, String> paresClassInfoFlowString(String response) {
        return YueyunClient.getClassSercice().paresClassInfoFlowString(response);
    }


    /**
     * 首页产品
     */
    private INotifyCallBack<ContentArticalListCallback> mArticalListCallback = new INotifyCallBack<ContentArticalListCallback>() {
        @Override
        public void notifyCallBack(ContentArticalListCallback contentArticalListCallback) {
            if (view != null) {
                int error_code = contentArticalListCallback.getErrorCode();
                view.dismissProgress();
                view.completeRefresh();

                // A nonzero code is shown as an error, and the view still receives the result
                // afterwards.
                if (error_code != 0) {
                    view.showError(error_code);
                }
                view.handleProductDataCallback(contentArticalListCallback);
            }
        }
    };
    /**
     * 校友专栏-明星校友
     */
    private INotifyCallBack<ContentArticalListCallback> mFeaturedAlumniCallback = new INotifyCallBack<ContentArticalListCallback>() {
        @Override
        public void notifyCallBack(ContentArticalListCallback contentArticalListCallback) {
            if (view != null) {
                int error_code = contentArticalListCallback.getErrorCode();
                view.dismissProgress();
                view.completeRefresh();

                if (error_code != 0) {
                    view.showError(error_code);
                }
                view.handleFeaturedAlumniDataCallback(contentArticalListCallback);
            }
        }
    };
}
