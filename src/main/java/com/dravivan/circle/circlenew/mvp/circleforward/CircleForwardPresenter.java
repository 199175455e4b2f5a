/*
 * Sends a forward request to the circle service and relays its result back to the view. Once
 * recycle clears the view reference, later results are dropped.
 */
package com.dravivan.circle.circlenew.mvp.circleforward;

import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;

class CircleForwardPresenter implements CircleForwardContract.Presenter {

    private CircleForwardContract.View view;

    CircleForwardPresenter(CircleForwardContract.View view) {
        this.view = view;
    }

    private UICallback<UIData> mCallback = new UICallback<UIData>() {
        @Override
        public void callback(UIData uiData) {
            if (view != null) {
                int errorCode = uiData.getErrorCode();
                int funcId = uiData.getFuncId();
                view.hideLoading();
                // Any non-zero error code is shown. With code zero, only this one function id
                // reaches circleForward, and any other id just hides the loading dialog.
                if (errorCode != 0) {
                    view.showError(errorCode);
                } else if (funcId == 335544326) {
                    view.circleForward();
                }
            }
        }
    };

    @Override
    public void recycle() {
        view = null;
    }

    @Override
    public void reqForwardShare(String selfTitle, String title, String logo, String url, String articleId) {
        YueyunClient.getCircleService().reqForwardShare(selfTitle, title, logo, url, articleId, mCallback);
    }
}
