/*
 * Connects the shared-folder screen to the org service. Requests for listing and deleting folders
 * share one reply callback, and org and folder-change notifications are registered in the
 * constructor and unregistered in recycle. Each listener passes its data to the matching
 * ShareFileFolderContract.View method, choosing by function id where one listener serves more than
 * one event.
 */
package com.dravivan.org.mvp.fileshare;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.UINotify;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir;
import com.dravivan.sdklib.yueyunsdk.org.OrgDefine;
import com.dravivan.sdklib.yueyunsdk.org.OrgShareFileProcess;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.ShareFolderCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.ShareFolderChangeNotify;

public class ShareFileFolderPresenter implements ShareFileFolderContract.Presenter {

    private ShareFileFolderContract.View view;

    /**
     * Links both ways at once. The view can use the presenter, for example isCreator, as soon as
     * this constructor returns, and the notifications are already registered.
     */
    ShareFileFolderPresenter(ShareFileFolderContract.View view) {
        this.view = view;
        view.setPresenter(this);
        registNotify();
    }

    private void registNotify() {
        // mNotify is registered under two notify ids and tells them apart by funcId.
        YueyunClient.getOrgService().registNotifier(OrgDefine.NOTIFY_MY_ORG_CHANGE, mNotify);
        YueyunClient.getOrgService().registOrgChangeNotify(mOrgChangeNotify);
        YueyunClient.getOrgService().registNotifier(OrgShareFileProcess.NOTIFY_FOLDER_CHANGE, mNotify);
    }

    @Override
    public void recycle() {
        // With view cleared, late calls to mNotify, mOrgChangeNotify and mCallback do nothing.
        view = null;
        unRegistNotify();
    }

    private void unRegistNotify() {
        YueyunClient.getOrgService().unRegistNotifier(OrgDefine.NOTIFY_MY_ORG_CHANGE, mNotify);
        YueyunClient.getOrgService().unRegistOrgChangeNotify(mOrgChangeNotify);
        YueyunClient.getOrgService().unRegistNotifier(OrgShareFileProcess.NOTIFY_FOLDER_CHANGE, mNotify);
    }

    @Override
    public void reqListDir(String orgId) {
        // Listing and deleting share mCallback, which tells the replies apart by function id.
        YueyunClient.getOrgService().reqListDir(orgId, mCallback);
    }

    @Override
    public void reqDelDir(ShareFileDir shareFileDir) {
        YueyunClient.getOrgService().reqDelDir(shareFileDir, mCallback);
    }

    @Override
    public boolean isCreator(String orgId) {
        return YueyunClient.getOrgService().isCreator(orgId);
    }

    @Override
    public int getSelfId() {
        return YueyunClient.getSelfId();
    }

    private UINotify<UIData> mNotify = new UINotify<UIData>() {
        @Override
        public void notify(UIData data) {
            if (view != null) {
                int funcId = data.getFuncId();
                if (funcId == OrgDefine.NOTIFY_MY_ORG_CHANGE) {
                    view.handleMyOrgChange();
                } else if (funcId == OrgShareFileProcess.NOTIFY_FOLDER_CHANGE){
                    // The payload of a folder-change notification is cast directly to
                    // ShareFolderChangeNotify.
                    ShareFolderChangeNotify shareFolderChangeNotify = (ShareFolderChangeNotify)data.getData();
                    view.handleFolderChange(shareFolderChangeNotify);
                }
            }
        }
    };

    private INotifyCallBack<OrgChangeNotify> mOrgChangeNotify = new INotifyCallBack<OrgChangeNotify>() {
        @Override
        public void notifyCallBack(OrgChangeNotify o) {
            if (view != null) {
                view.handleOrgChange(o);
            }
        }
    };

    private UICallback<UIData> mCallback = new UICallback<UIData>() {
        @Override
        public void callback(UIData data) {
            if (view != null) {
                int errorCode = data.getErrorCode();
                int funcId = data.getFuncId();
                // Called for every reply, error or not, and for delete replies too, so the
                // pull-to-refresh indicator always stops.
                view.completeRefresh();
                if (errorCode != 0) {
                    view.showError(errorCode);
                } else {
                    // A successful reply with one function id goes to handleGetShareFolder, and
                    // one with the other id goes to handleDelFolder; any other id does nothing.
                    if (funcId == 369098854) {
                        ShareFolderCallback callback = (ShareFolderCallback)data.getData();
                        view.handleGetShareFolder(callback);
                    } else if (funcId == 369098857) {
                        view.handleDelFolder();
                    }
                }
            }
        }
    };
}
