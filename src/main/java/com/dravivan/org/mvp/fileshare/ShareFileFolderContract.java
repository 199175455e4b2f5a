/*
 * Pairs a shared-folder screen with its presenter. The view asks reqListDir for an org's folders
 * and reqDelDir to remove one, and the presenter answers through the handle methods, showError and
 * completeRefresh. isCreator and getSelfId let the view decide who may act, and recycle ends the
 * pairing.
 */
package com.dravivan.org.mvp.fileshare;

import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.ShareFolderCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.ShareFolderChangeNotify;

/** An org's shared folders: list, delete, follow changes. */
public interface ShareFileFolderContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showError(int errorCode);

        void completeRefresh();

        void handleGetShareFolder(ShareFolderCallback callback);

        void handleMyOrgChange();

        void handleOrgChange(OrgChangeNotify orgChangeNotify);

        void handleFolderChange(ShareFolderChangeNotify shareFolderChangeNotify);

        void handleDelFolder();
    }

    interface Presenter {
        void recycle();

        void reqListDir(String orgId);

        void reqDelDir(ShareFileDir shareFileDir);

        boolean isCreator(String orgId);

        int getSelfId();
    }
}
