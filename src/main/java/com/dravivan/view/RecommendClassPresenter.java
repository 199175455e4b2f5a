/*
 * Loads recommended classes asynchronously and reads related users from the SDK's local store.
 * recycle clears view, and the callback checks it, so replies that arrive afterwards are ignored.
 */
package com.dravivan.view;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.sdklib.yueyunsdk.classes.entities.RecommendClassEntity;

import java.util.ArrayList;
import java.util.List;

public class RecommendClassPresenter implements RecommendClassContract.Presenter {

    private RecommendClassContract.View view;

    public RecommendClassPresenter(RecommendClassContract.View view) {
        this.view = view;
        view.setPresenter(this);
        registNotify();
    }

    @Override
    public void recycle() {
        unRegistNotify();
        view = null;
    }

    /**
     * Every reply hides progress, and a nonzero error is shown and stops handling. On success the
     * payload is cast to a list of RecommendClassEntity without checking the function id, so this
     * callback fits only the recommend request.
     */
    private INotifyCallBack callback = new INotifyCallBack<UIData>() {

        @Override
        public void notifyCallBack(UIData data) {
            if(view == null) return;
            int errCode = data.getErrorCode();
            view.dismissProgress();
            if (errCode != 0) {
                view.showError(errCode);
                return;
            }

            view.handleRecommendClassList((List<RecommendClassEntity>) data.getData());
        }
    };

    @Override
    public void reqRecommendClass(int type) {
        YueyunClient.getClassSercice().reqRecommendClass(type, callback);
    }

    @Override
    public List<MyAboutUser> getMyAboutUser() {
        List<MyAboutUser> list = new ArrayList<>();
        // The list starts empty and the SDK fills it in place; it stays empty if the query adds
        // nothing.
        YueyunClient.getClassSercice().queryMyAboutUser(list);
        return list;
    }

    @Override
    public void reqClassList() {
        // No callback is supplied here, so the reply to this request is not routed to this
        // presenter.
        YueyunClient.getClassSercice().reqClassList(null);
    }


    private void registNotify() {
    }

    private void unRegistNotify() {

    }

}
