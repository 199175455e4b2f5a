/*
 * Presenter for a class's shared files. The constructor registers fileDownloadCallback with the
 * class service, and recycle unregisters it. That callback passes the service's String straight to
 * the view. File list requests go through callback, which dismisses progress and either shows the
 * error or hands the raw list to handleFileList. recycle also clears the view's presenter before
 * dropping the view.
 */
package com.dravivan.view;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;

import java.util.List;

/**
 * 班级文件
 */

public class FilePresenter implements FileContract.Presenter {
    private FileContract.View view;

    public FilePresenter(FileContract.View view) {
        registNotify();
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * 回收內存
     */
    @Override
    public void recycle() {
        unRegistNotify();
        // Clearing the view's presenter reference breaks the link in both directions before view
        // is nulled.
        view.setPresenter(null);
        this.view = null;
    }

    /**
     * 下载文件回调
     */
    private INotifyCallBack<String> fileDownloadCallback = new INotifyCallBack<String>() {
        @Override
        public void notifyCallBack(String obj) {
            view.handleFileDownload(obj);
        }
    };

    private void registNotify() {
        YueyunClient.getClassSercice().registFileDownloadNotify(fileDownloadCallback);
    }

    /**
     * 取消注册
     */
    private void unRegistNotify() {
        YueyunClient.getClassSercice().unRegistFileDownloadNotify(fileDownloadCallback);
    }

    @Override
    public void reqFileList(int classId, long baseLineValue, int filetype) {
        // The list comes back under FUNC_ID_CMD_XH_CLS_FILE_SYNC.
        YueyunClient.getClassSercice().reqFileList(classId, baseLineValue, filetype, callback);
    }

    @Override
    public String getUserName(int id) {
        return YueyunClient.getFriendService().getUserNick(id);
    }

    @Override
    public void downLoadFile(String fileId, int fileType, boolean isPlayerSmpic,String filename) {
        // This call takes no callback, and handleFileDownload is reached only through
        // fileDownloadCallback.
        YueyunClient.getClassSercice().downloadFileTcp(fileId, fileType, isPlayerSmpic,filename);
    }

    @Override
    public boolean isInThisClass(int classId) {
        return YueyunClient.getClassSercice().isClassExist(classId);
    }

    /**
     * 回调
     */
    private INotifyCallBack<UIData> callback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData obj) {
            if (null != view) {
                int funcId = obj.getFuncId();
                int errCode = obj.getErrorCode();
                // Progress is dismissed for every response before the error check.
                view.dismissProgress();
                if (errCode != 0) {
                    view.showError(errCode);
                } else {
                    if (funcId == ClassDefine.FUNC_ID_CMD_XH_CLS_FILE_SYNC) {
                        // 班级文件列表
                        List list = (List) obj.getData();
                        view.handleFileList(list);

                    }
                }


            }

        }
    };

}
