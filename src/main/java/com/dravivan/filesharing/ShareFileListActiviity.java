package com.dravivan.filesharing;

import android.os.Bundle;
import android.text.TextUtils;

import com.dravivan.org.mvp.fileshare.ShareFileFolderActivity;
import com.dravivan.org.mvp.fileshare.ShareFileFolderContract;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.sharefile.ShareFileDir;

/**
 * The enterprise's shared files, opened from the workbench (grid 11, extras "enterpriseId" and
 * "selfId"). It is the org shared-folder screen with the enterprise as the folders' owner (the
 * server keeps folders of enterprises the same way, PROTOCOL.md "Org shared files"): the
 * enterprise's managers create, delete and set permissions, employees open the folders their mask
 * allows.
 */
public class ShareFileListActiviity extends ShareFileFolderActivity {

    private String enterpriseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enterpriseId = getIntent().getStringExtra("enterpriseId");
        // the folder screen reads its owner under ORG_ID
        getIntent().putExtra("ORG_ID", enterpriseId == null ? "" : enterpriseId);
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(enterpriseId)) {
            finish();
        }
    }

    /** Managers of the enterprise take the creator's part. */
    @Override
    public void setPresenter(final ShareFileFolderContract.Presenter presenter) {
        if (presenter == null) {
            super.setPresenter(null);
            return;
        }
        super.setPresenter(new ShareFileFolderContract.Presenter() {
            @Override
            public void recycle() {
                presenter.recycle();
            }

            @Override
            public void reqListDir(String orgId) {
                presenter.reqListDir(orgId);
            }

            @Override
            public void reqDelDir(ShareFileDir shareFileDir) {
                presenter.reqDelDir(shareFileDir);
            }

            @Override
            public boolean isCreator(String orgId) {
                return YueyunClient.getEntService().isManager(orgId);
            }

            @Override
            public int getSelfId() {
                return presenter.getSelfId();
            }
        });
    }
}
