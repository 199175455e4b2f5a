/*
 * Pairs the folder create-or-edit screen with its presenter. reqCreateFolder or
 * reqUpdateFolderRight sends a ShareFileDir, and the view hears back through handleCreateFolder,
 * handleSetFolderRight or showError.
 */
package com.dravivan.org.mvp.fileshare;

import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir;

/** Create a shared folder, or change an existing one's permissions. */
public interface ShareFolderCreateUpdateContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showError(int errorCode);

        void completeRefresh();

        void handleSetFolderRight();

        void handleCreateFolder();
    }

    interface Presenter {
        void recycle();

        void reqUpdateFolderRight(ShareFileDir dir);

        void reqCreateFolder(ShareFileDir dir);
    }
}
