/*
 * Backs the class announcement screen. It pages announcements, reports items as read, downloads
 * attachments, and resolves user names and teacher roles. Each request goes to the SDK class
 * service with its own callback, and each callback checks view for null so replies after recycle
 * are dropped. The class-info-change and file-download listeners are registered in the constructor
 * and removed in recycle. When a name or role is missing locally, the lookup returns at once and
 * starts a server fetch, and handleClassUserNameChange later tells the view the data has arrived.
 */
package com.dravivan.view;

import android.text.TextUtils;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAfficheListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;

public class MyAffichePresenter implements MyAfficheContract.Presenter {

    private MyAfficheContract.View view;

    public MyAffichePresenter(MyAfficheContract.View view) {
        this.view = view;
        view.setPresenter(this);
        registNotify();
    }

    @Override
    public void recycle() {
        unRegistNotify();
        view = null;
    }

    /**
     * On an announcement-page reply, progress is hidden first. A nonzero error is shown and ends
     * handling; otherwise the whole reply object goes to the view.
     */
    private INotifyCallBack<ClassAfficheListCallback> callback = new INotifyCallBack<ClassAfficheListCallback>() {

        @Override
        public void notifyCallBack(ClassAfficheListCallback data) {
            if(view == null) return;
            int errCode = data.getErrorCode();
            view.dismissProgress();
            if (errCode != 0) {
                view.showError(errCode);
                return;
            }

            view.handleGetAfficheListUp(data);
        }
    };
    private INotifyCallBack<ClassInfoChangeNotify> infoChangeNotify= new INotifyCallBack<ClassInfoChangeNotify>() {
        @Override
        public void notifyCallBack(ClassInfoChangeNotify data) {
            if(view == null) return;
            view.handleClassInfoChange(data);
        }

    };

    /**
     * The read-report reply only surfaces errors. It leaves the progress indicator alone, and a
     * successful report produces no view update.
     */
    private INotifyCallBack<UIData> callbacks = new INotifyCallBack<UIData>() {

        @Override
        public void notifyCallBack(UIData data) {
            if(view == null) return;
            int errCode = data.getErrorCode();
            if (errCode != 0) {
                view.showError(errCode);
            }
        }
    };

    /**
     * The download listener hides progress and hands the view the string that the SDK reports.
     */
    private INotifyCallBack fileDownloadCallback = new INotifyCallBack<String>() {
        @Override
        public void notifyCallBack(final String data) {
            if(view == null) return;
            view.dismissProgress();
            view.handleFileDownload(data);
        }

    };

    /**
     * This callback is shared by both user lookups and by reqafficheContent. An error is shown,
     * but unlike the other callbacks, handling continues to the function-id check. Only the
     * class-user reply tells the view to refresh names.
     */
    private INotifyCallBack<UIData> getClassUserCallback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData data) {
            if(view == null) return;
            int errorCode = data.getErrorCode();
            if(errorCode != 0) {
                view.showError(errorCode);
            }

            int method = data.getFuncId();
            if(method == ClassDefine.FUNC_ID_CMD_XH_CLS_USER1) {//获取班级班组信息
                view.handleClassUserNameChange();
            }
        }
    };


    @Override
    public String getUserNick(int sponsorUserId) {
        return YueyunClient.getFriendService().getUserNick(sponsorUserId);
    }

    @Override
    public void reqGetAfficheListUp(int classId, long afficheTime, int afficheCount) {
        YueyunClient.getClassSercice().reqGetAfficheListUp(classId, afficheTime, afficheCount, callback);
    }

    @Override
    public void reqInfoReadReport(int classId, String infoId, ClassInfoType infoType) {
        YueyunClient.getClassSercice().reqContentIsRead(infoId, infoType, classId, callbacks);
    }

    @Override
    public void downloadFileTcp(String path, String fileId, String fileName, int groupID,
                                boolean isOpenAction, ClassInfoType infoType) {
        YueyunClient.getClassSercice().downloadFileTcp(path, fileId, fileName, groupID, isOpenAction, infoType);
    }

    @Override
    public boolean isTeacher(int classId, int createId) {
        // A role of -1 means the role is not known locally: a fetch starts and false is returned
        // for now. Role 2 returns true, and any other value returns false. Callers can ask again
        // after handleClassUserNameChange.
        int role = YueyunClient.getClassSercice().queryOneUserIsTeacher(classId, createId);
        if(role == -1) {
            // role unknown locally, fetch it from the server
            YueyunClient.getClassSercice().reqGetClassUser(classId, createId, getClassUserCallback);
        } else if(role == 2) { // teacher role
            return true;
        }
        return false;
    }

    @Override
    public String reqGetClassUserName(int classId, int userId) {
        String userName = YueyunClient.getClassSercice().reqGetClassUserName(classId, userId);
        // A null or empty name is returned as is and also triggers a server fetch. The fetched
        // name reaches the view only through handleClassUserNameChange.
        if(TextUtils.isEmpty(userName)) {
            YueyunClient.getClassSercice().reqGetClassUser(classId, userId, getClassUserCallback);
        }
        return userName;
    }

    @Override
    public void downLoadFile(String photoId, int fileType, boolean thumb, String path) {
        YueyunClient.getClassSercice().downloadFileTcp(photoId, fileType, thumb, path);
    }

    @Override
    public boolean isTeacher(int classId) {
        // The role comes only from the locally stored class entity. An unknown class gives false
        // and starts no fetch.
        ClassEntity entity = YueyunClient.getClassSercice().queryClass(classId);
        if(entity == null) return false;
        if(entity.getClassRole() == 2) return true;
        return false;
    }

    @Override
    public void reqafficheContent(int classId, String infoId) {
        // The content reply goes through getClassUserCallback, so only its errors and a class-user
        // function id reach the view.
        YueyunClient.getClassSercice().reqGetAfficheContent(classId, infoId, getClassUserCallback);
    }

    @Override
    public boolean isInThisClass(int classid) {
        return YueyunClient.getClassSercice().isClassExist(classid);
    }

    private void registNotify() {
        YueyunClient.getClassSercice().registClassInfoChangeNotify(infoChangeNotify);
        YueyunClient.getClassSercice().registFileDownloadNotify(fileDownloadCallback);
    }

    private void unRegistNotify() {
        YueyunClient.getClassSercice().unRegistFileDownloadNotify(fileDownloadCallback);
        YueyunClient.getClassSercice().unRegistClassInfoChangeNotify(infoChangeNotify);
    }
}
