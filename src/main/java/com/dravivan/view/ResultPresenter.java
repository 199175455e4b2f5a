/*
 * Drives the exam-result screen: the exam list for a class, results for parents, attachment
 * downloads and role checks. Both result requests share one callback that dispatches on the
 * function id. The constructor registers the download listener before binding the view. recycle
 * unregisters that listener, unbinds the presenter from the view, then clears the reference.
 */
package com.dravivan.view;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;

import java.util.List;

public class ResultPresenter implements ResultContract.Presenter {

    private ResultContract.View view;

    public ResultPresenter(ResultContract.View view) {
        registNotify();
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void recycle() {
        unRegistNotify();
        view.setPresenter(null);
        view = null;
    }

    /**
     * Progress is hidden on every reply, and a nonzero error is shown and stops handling. On
     * success the function id picks the view handler, and payloads are passed on as raw lists. A
     * successful reply with any other id is dropped silently.
     */
    private INotifyCallBack callback = new INotifyCallBack<UIData>() {

        @Override
        public void notifyCallBack(UIData data) {
            if(view == null) return;
            int method = data.getFuncId();
            int errCode = data.getErrorCode();
            view.dismissProgress();
            if (errCode != 0) {
                view.showError(errCode);
                return;
            }
            switch (method) {
                case ClassDefine.FUNC_ID_CMD_XH_TEST_GET: // examination list
                    view.handleExaminationList((List) data.getData());
                    break;
                case ClassDefine.FUNC_ID_CMD_XH_TEST_PAR: // results for parents
                    view.handleParentsGetResult((List) data.getData());
                    break;

            }
        }
    };

    private INotifyCallBack fileDownloadCallback = new INotifyCallBack<String>() {
        @Override
        public void notifyCallBack(String data) {
            // The listener calls the view directly. It relies on recycle unregistering it before
            // view is cleared, which is the order recycle uses.
            view.handleFileDownload(data);
        }

    };

    @Override
    public void reqExaminationList(int classID, long dateTime, int count) {
        YueyunClient.getClassSercice().reqExaminationList(classID, dateTime, count, callback);
    }

    @Override
    public String getUserName(int id) {
        return YueyunClient.getFriendService().getUserNick(id);
    }

    @Override
    public boolean isTeacher(int classID) {
        // The role comes from the locally stored class entity: a missing class gives false, and
        // role 2 gives true.
        ClassEntity entity = YueyunClient.getClassSercice().queryClass(classID);
        if(entity == null) return false;
        if(entity.getClassRole() == 2) return true;
        return false;
    }

    @Override
    public void reqParentsGetResult(int classID, String parentsId, long timeStamp, List<Integer> studentIds) {
        // The parent id and student ids are passed on unchanged. The reply returns through
        // callback and is dispatched under FUNC_ID_CMD_XH_TEST_PAR.
        YueyunClient.getClassSercice().reqParentsGetResult(classID, parentsId, timeStamp, studentIds, callback);
    }

    @Override
    public void downLoadFile(String photoId, int fileType, boolean thumb, String path) {
        YueyunClient.getClassSercice().downloadFileTcp(photoId, fileType, thumb, path);
    }

    @Override
    public boolean isInThisClass(int classid) {
        return YueyunClient.getClassSercice().isClassExist(classid);
    }

    private void registNotify() {
        YueyunClient.getClassSercice().registFileDownloadNotify(fileDownloadCallback);
    }

    private void unRegistNotify() {
        YueyunClient.getClassSercice().unRegistFileDownloadNotify(fileDownloadCallback);
    }


}
