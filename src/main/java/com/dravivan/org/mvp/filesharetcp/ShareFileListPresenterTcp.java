/*
 * Presenter that passes share-file list requests to the org service and delivers the answers to
 * its view. The constructor binds itself to the view, and reqListFile sends mCallback with each
 * request. mCallback returns early once recycle has cleared the view, so answers that arrive after
 * teardown are dropped.
 */
package com.dravivan.org.mvp.filesharetcp;

import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFile;
import com.dravivan.sdklib.yueyunsdk.org.entities.ShareFileCallback;

import java.util.List;

public class ShareFileListPresenterTcp implements ShareFileListContractTcp.Presenter{

    private ShareFileListContractTcp.View view;

    ShareFileListPresenterTcp(ShareFileListContractTcp.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void recycle() {
        this.view = null;
    }

    @Override
    public int getSelfId() {
        return YueyunClient.getSelfId();
    }

    @Override
    public void queryUpFailureFileListByDir(String dirId, List<ShareFile> shareFiles) {
        YueyunClient.getOrgService().queryUpFailureFileListByDir(dirId, shareFiles);
    }

    @Override
    public void reqListFile(String orgId, String dirId, int page) {
        YueyunClient.getOrgService().reqListFile(orgId, dirId, page, mCallback);
    }

    private UICallback<UIData> mCallback = new UICallback<UIData>() {
        @Override
        public void callback(UIData uiData) {
            if (view == null) {
                return;
            }
            Object data = uiData.getData();

            int errorCode = uiData.getErrorCode();
            // The refresh indicator is stopped before the error check, so it ends on failure as
            // well as on success.
            view.completeRefresh();
            if (errorCode != 0) {
                view.showError(errorCode);
            } else {
                int funcId = uiData.getFuncId();
                // Only a success whose function id equals this constant is cast to
                // ShareFileCallback and shown; other ids are ignored.
                if (funcId == 369098856) {
                    view.handleFileList((ShareFileCallback)data);
                }
            }
        }
    };



}
