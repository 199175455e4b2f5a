/*
 * Creates a class album through the class service and reports the result to a view. The
 * constructor binds itself to the view through setPresenter. reqCreateClassAlbum shows progress
 * and sends the request with the shared callback. The callback hides progress, then shows the
 * error code or passes the new album id to handleCreateClass. recycle detaches the view so later
 * responses are dropped.
 */
package com.dravivan.activity;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;

public class PublishPhotoAlbumPresenter implements PublishPhotoAlbumContract.Presenter {

    private PublishPhotoAlbumContract.View view;

    PublishPhotoAlbumPresenter(PublishPhotoAlbumContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void recycle() {
        view.setPresenter(null);
        view = null;
    }

    @Override
    public void reqCreateClassAlbum(int classId, String albumName) {
        view.showProgress("正在创建...");
        YueyunClient.getClassSercice().reqCreateClassAlbum(classId, albumName, callback);
    }

    private INotifyCallBack<UIData> callback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData data) {
            // After recycle() the view is null, so a response that arrives late is ignored instead
            // of touching a released view.
            if (view == null) {
                return;
            }
            int funcId = data.getFuncId();
            int error = data.getErrorCode();
            view.dismissProgress();
            if (0 != error) {
                view.showError(error);
            } else {
                switch (funcId) {
                    // album created
                    case ClassDefine.FUNC_ID_CMD_XH_RELE_PHO:
                        // For this funcId the payload is cast straight to a String album id; any
                        // other funcId falls through the switch without effect.
                        String albumId = (String) data.getData();
                        view.handleCreateClass(albumId);
                        break;
                }
            }
        }
    };
}
