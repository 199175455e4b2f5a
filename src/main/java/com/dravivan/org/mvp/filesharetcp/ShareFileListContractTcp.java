package com.dravivan.org.mvp.filesharetcp;

import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFile;
import com.dravivan.sdklib.yueyunsdk.org.entities.ShareFileCallback;

import java.util.List;

/** The files of one shared folder, moved over the file port (FTransManager). */
public interface ShareFileListContractTcp {

    interface View {
        void setPresenter(Presenter presenter);

        void showError(int errorCode);

        void completeRefresh();

        void handleFileList(ShareFileCallback callback);
    }

    interface Presenter {
        void recycle();

        int getSelfId();

        /** Fills shareFiles with this device's uploads into the folder that failed. */
        void queryUpFailureFileListByDir(String dirId, List<ShareFile> shareFiles);

        /** Page from 1. */
        void reqListFile(String orgId, String dirId, int page);
    }
}
