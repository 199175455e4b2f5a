/*
 * Presenter for the notice view. It forwards the publish request to the class service's notice
 * call and routes the reply to the view. The constructor attaches it through setPresenter, and
 * recycle detaches it, after which replies are ignored.
 */
package com.dravivan.fragment;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

import java.util.List;

public class PublishClassNotifyPresenter implements PublishClassNotifyContract.Presenter {
    private PublishClassNotifyContract.View view;

    public PublishClassNotifyPresenter(PublishClassNotifyContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }


    @Override
    public void recycle() {
        view.setPresenter(null);
        view = null;
    }

    @Override
    public void reqPubClassNotify(String content, int classID, List<FileParam> fileDatas) {
        // Content, class id and files are passed through unchanged, and the result arrives on
        // callback.
        YueyunClient.getClassSercice().reqPubAffiche(content, classID, fileDatas, callback);
    }

    private INotifyCallBack<UIData> callback = new INotifyCallBack<UIData>() {

        @Override
        public void notifyCallBack(final UIData data) {

            // view is null after recycle, so a reply that comes after the fragment is destroyed is
            // dropped.
            if (view != null) {
                int funcId = data.getFuncId();
                int errorCode = data.getErrorCode();

                // Closed on every reply so the progress started in send does not stay up.
                view.dismissProgress();

                // Errors take precedence. On a zero code, only the notice-release funcId triggers
                // success handling.
                if (errorCode != 0) {
                    view.showError(errorCode);
                } else {
                    switch (funcId) {

                        case ClassDefine.FUNC_ID_CMD_XH_RELE_NOTI:
                            view.handlePubClassNotify();
                            break;
                    }
                }
            }
        }
    };

}
