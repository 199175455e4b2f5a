/*
 * Mediates between the growing-path view and the class and friend services. The constructor binds
 * itself to the view and registers for class-info notifications, and recycle undoes both. Requests
 * are sent with one of three callbacks, and each callback does nothing once the view is null.
 * Several synchronous lookups return local values straight away and may start a fetch whose result
 * arrives through the user-name callback.
 */
package com.dravivan.activity;

import android.text.TextUtils;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.GrowingPathCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;

import java.util.List;

public class GrowingPathPresenter implements GrowingPathContract.Presenter {

    private GrowingPathContract.View view;

    public GrowingPathPresenter(GrowingPathContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        registNotify();
    }

    /**
     * The only listener registered in the constructor; it passes class-info changes straight on to
     * the view.
     */
    private INotifyCallBack<ClassInfoChangeNotify> infoChangeNotify = new INotifyCallBack<ClassInfoChangeNotify>() {
        @Override
        public void notifyCallBack(ClassInfoChangeNotify data) {
            if (null != view) {
                view.handleClassInfoChange(data);
            }
        }
    };
    /**
     * Runs when an album-list request finishes. handleGrowingAlbumList is still called after
     * showError, so the view must handle data from a failed request.
     */
    private INotifyCallBack<GrowingPathCallback> callBack = new INotifyCallBack<GrowingPathCallback>() {
        @Override
        public void notifyCallBack(GrowingPathCallback data) {
            if (null != view) {
                view.dismissProgress();
                int errorCode = data.getErrorCode();
                if (errorCode != 0) {
                    view.showError(errorCode);
                }
                view.handleGrowingAlbumList(data);
            }
        }
    };
    /**
     * Shared by name lookups, path updates, profile edits and user-detail requests, so any of them
     * finishing makes the view refresh the names it shows.
     */
    private INotifyCallBack<UIData> userNameCallback  = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData data) {
            if (null != view) {
                view.dismissProgress();
                int errorCode = data.getErrorCode();
                if (errorCode != 0)
                    view.showError(errorCode);
                view.handleClassUserNameChange();
            }
        }
    };

    private void registNotify() {
        YueyunClient.getClassSercice().registClassInfoChangeNotify(infoChangeNotify);
    }


    @Override
    public void recycle() {
        // The listener is unregistered before the view is cleared, so no further class-info
        // notifications arrive; callbacks already pending see the null view and skip.
        unRegistNotify();
        view.setPresenter(null);
        view = null;
    }

    private void unRegistNotify() {
        YueyunClient.getClassSercice().unRegistClassInfoChangeNotify(infoChangeNotify);
    }

    @Override
    public void getGrowingAlbumList(int classID, int studentID, long time) {
        YueyunClient.getClassSercice().getGrowingAlbumList(classID, studentID, time, callBack);
    }

    @Override
    public String reqGetClassUserName(int classID, int userID) {
        boolean isCls = YueyunClient.getClassSercice().isClassExist(classID);
        String userName = "";
        if (isCls) {
            userName = YueyunClient.getClassSercice().reqGetClassUserNameFromDB(classID, userID);
            if (TextUtils.isEmpty(userName)) {
                YueyunClient.getClassSercice().reqGetClassUser(classID, userID, userNameCallback);
            }
        } else {
            userName = getUserNick(userID);
        }

        return userName;
    }

    @Override
    public String getUserNick(int sponsorUserId) {
        return YueyunClient.getFriendService().getUserNick(sponsorUserId);
    }

    @Override
    public List<StudentEntity> queryInClassStudentAll(int classID) {
        return YueyunClient.getClassSercice().queryInClassStudentAll(classID);
    }

    @Override
    public void updateGrowingPathInfo(int studentID, int type, String growingID, String content, List<FileParam> fileParams) {
        YueyunClient.getClassSercice().updateGrowingPathInfo(studentID, type, growingID, content, fileParams, userNameCallback);
    }

    @Override
    public void reqModifyOtherInfo(int userID, int sex, String signature, String birthday) {
        YueyunClient.getFriendService().reqModifyOtherInfo(userID,sex,signature,birthday,userNameCallback);
    }

    @Override
    public UserEntity queryUserDetailAutoReq(int iid) {
        // Returns the stored user at once; userNameCallback is passed along to report any request
        // this call starts.
        return YueyunClient.getFriendService().queryUserDetailAutoReq(iid,userNameCallback);
    }
}
