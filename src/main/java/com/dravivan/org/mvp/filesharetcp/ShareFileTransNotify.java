package com.dravivan.org.mvp.filesharetcp;

import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFile;

/** Hears a shared file's transfer status or progress change (on the main thread). */
public interface ShareFileTransNotify {
    void onDataChange(ShareFile shareFile);
}
