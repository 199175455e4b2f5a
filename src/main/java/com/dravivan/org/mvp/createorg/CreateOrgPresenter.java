/*
 * Sends the create-organization request through the organization service and routes its
 * asynchronous result back to the view. The constructor binds the view and registers this
 * presenter with it. recycle clears the view so that a result arriving late is ignored.
 */
package com.dravivan.org.mvp.createorg;

import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;

public class CreateOrgPresenter implements CreateOrgContract.Presenter {

    CreateOrgContract.View view;

    /**
     * Dismisses progress for every result while the view is attached. A nonzero error goes to
     * showError; on success, only function id 369098773 triggers handleCreate.
     */
    private UICallback<UIData> mCallBack = new UICallback<UIData>() {
        @Override
        public void callback(UIData data) {
            if (view == null)
                return;

            int funcId = data.getFuncId();
            int errorCode = data.getErrorCode();

            view.dismissProgress();

            if (errorCode != 0) {
                view.showError(errorCode);
            } else {

                switch (funcId) {

                    case 369098773:
                        view.handleCreate();
                        break;
                }
            }
        }
    };

    public CreateOrgPresenter(CreateOrgContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void recycle() {
        view = null;
    }

    /**
     * Argument order differs from the service call: logo comes first here but last there.
     */
    @Override
    public void reqCreateOrganize(String logo, String strTitle, String strContent) {
        YueyunClient.getOrgService().reqCreateOrganize(strTitle, strContent, logo, mCallBack);
    }
}
