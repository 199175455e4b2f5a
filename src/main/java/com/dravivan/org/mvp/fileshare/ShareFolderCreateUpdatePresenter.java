/*
 * Forwards create and rights-update requests for a ShareFileDir to the organization service, and
 * routes the single shared callback back to the view. The view stays attached until recycle, and
 * replies that arrive after that are ignored.
 */
package com.dravivan.org.mvp.fileshare;

import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir;

public class ShareFolderCreateUpdatePresenter implements ShareFolderCreateUpdateContract.Presenter {


    private ShareFolderCreateUpdateContract.View view;


    /**
     * Wires both directions in one step: the view receives this presenter through setPresenter.
     */
    ShareFolderCreateUpdatePresenter(ShareFolderCreateUpdateContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void recycle() {
        view = null;
    }


    @Override
    public void reqUpdateFolderRight(ShareFileDir dir) {
        YueyunClient.getOrgService().reqUpdateFolderRight(dir,mCallback);
    }

    @Override
    public void reqCreateFolder(ShareFileDir dir) {
        YueyunClient.getOrgService().reqCreateFolder(dir, mCallback);
    }

    /**
     * Shared by both requests. A nonzero error code goes to showError; otherwise the function id
     * decides which success handler runs, and an id matching neither is ignored.
     */
    private UICallback<UIData> mCallback = new UICallback<UIData>() {
        @Override
        public void callback(UIData data) {
            // view is null after recycle, so replies that arrive after the screen is destroyed do
            // nothing.
            if (view != null) {
                int errorCode = data.getErrorCode();
                int funcId = data.getFuncId();
                if (errorCode != 0){
                    view.showError(errorCode);
                    return;
                }
                // function ids of the create-folder and update-folder-right responses
                if(funcId == 369098852){
                    view.handleCreateFolder();
                }else if(funcId == 369098853){
                    view.handleSetFolderRight();
                }
            }
        }
    };

}
