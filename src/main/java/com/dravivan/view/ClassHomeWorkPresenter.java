/*
 * Presenter for a class's homework list. The constructor registers infoChangeNotify for class info
 * changes, and recycle unregisters it. Homework pages come back through callback, read reports
 * through callbacks, and user lookups through getClassUserCallback. isTeacher(classId, userId) and
 * reqGetClassUserName answer from local data right away and fire a server request when data is
 * missing. That request later triggers handleClassUserNameChange so the view can ask again.
 */
package com.dravivan.view;

import android.text.TextUtils;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassHomeWorkListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;

/**
 * 班级作业
 */

public class ClassHomeWorkPresenter implements ClassHomeWorkContract.Presenter {
    private ClassHomeWorkContract.View view;

    public ClassHomeWorkPresenter(ClassHomeWorkContract.View view) {
        this.view = view;
        view.setPresenter(this);
        registNotify();
    }


    /**
     * 回收內存
     */
    @Override
    public void recycle() {
        unRegistNotify();
        this.view = null;
    }
    /**
     * Field initializers run before the constructor body, so this listener is already non-null
     * when registNotify uses it.
     */
    private INotifyCallBack<ClassInfoChangeNotify> infoChangeNotify = new INotifyCallBack<ClassInfoChangeNotify>() {
        @Override
        public void notifyCallBack(ClassInfoChangeNotify obj) {
            if (null != view){
                view.handleClassInfoChange(obj);
            }
        }
    };

    private void registNotify() {
        YueyunClient.getClassSercice().registClassInfoChangeNotify(infoChangeNotify);
    }

    /**
     * 取消注册
     */
    private void unRegistNotify() {
        YueyunClient.getClassSercice().unRegistClassInfoChangeNotify(infoChangeNotify);
    }


    @Override
    public void reqGetHomeWorkList(int classId, long timeStamp) {
        // The result arrives as a ClassHomeWorkListCallback, not a UIData.
        YueyunClient.getClassSercice().reqGetHomeWorkListID(classId,timeStamp,callback);
    }

    @Override
    public String getUserNick(int sponsorUserId) {
        return YueyunClient.getFriendService().getUserNick(sponsorUserId);
    }

    @Override
    public void reqInfoReadReport(int classId, String infoId, ClassInfoType type) {
        // The service takes infoId, type and classId in a different order from this method.
        YueyunClient.getClassSercice().reqContentIsRead(infoId,type,classId,callbacks);
    }

    @Override
    public boolean isTeacher(int classId, int userId) {
        // Per the branches below, -1 means the user is unknown locally, 0 or 1 means a classmate,
        // and 2 means a teacher. Any other value also leaves false.
        int type = YueyunClient.getClassSercice().queryOneUserIsTeacher(classId,userId);
        boolean isTeacher =false;
        // For -1 this returns false immediately. The later server reply calls
        // handleClassUserNameChange so the view can re-query.
        if(type == -1){
            //该用户不是本班用户，去向服务器请求
            YueyunClient.getClassSercice().reqGetClassUser(classId,userId,getClassUserCallback);
        }else if(type == 0 || type ==1){
            //是本班同学
            isTeacher =false;
        }else if(type == 2){
            //是班级老师
            isTeacher =true;
        }
        return isTeacher;
    }

    @Override
    public String reqGetClassUserName(int classId, int userId) {
        // An empty or null name is returned as-is while the server request is in flight.
        String userName =  YueyunClient.getClassSercice().reqGetClassUserName(classId,userId);
        //若数据库中未查询到该班级的用户信息，去向服务器请求
        if(TextUtils.isEmpty(userName)){
            YueyunClient.getClassSercice().reqGetClassUser(classId,userId,getClassUserCallback);
        }
        return userName;
    }

    @Override
    public boolean isTeacher(int classId) {
        ClassEntity classEntity = YueyunClient.getClassSercice().queryClass(classId);
        // Role 2 is the same value the two-argument isTeacher treats as teacher. A missing class
        // gives false.
        if(classEntity != null && classEntity.getClassRole() ==2){
            return true;
        }
        return false;
    }

    @Override
    public boolean isInThisClass(int classId) {
        return YueyunClient.getClassSercice().isClassExist(classId);
    }

    /**
     * 回调
     */
    private INotifyCallBack<ClassHomeWorkListCallback> callback = new INotifyCallBack<ClassHomeWorkListCallback>() {
        @Override
        public void notifyCallBack(ClassHomeWorkListCallback obj) {
            if (null != view) {
                int errCode = obj.getErrorCode();
                // Progress is dismissed before the error check, so it ends on both outcomes.
                view.dismissProgress();
                if (errCode != 0) {
                    view.showError(errCode);
                } else {
                    view.handlereqGetHomeWorkList(obj);
                }
            }
        }
    };

    /**
     * 回调
     */
    private INotifyCallBack<UIData> callbacks = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData obj) {
            if (null != view) {
                // A successful read report produces no view call, and only errors are surfaced.
                int errCode = obj.getErrorCode();
                if (errCode != 0) {
                    view.showError(errCode);
                }
            }
        }
    };

    /**
     * 向服务器请求用户信息回调
     */
    private INotifyCallBack<UIData> getClassUserCallback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData o) {
            if (null != view) {
                int code = o.getErrorCode();
                if (code != 0) {
                    view.showError(code);
                }
                // funcId is checked even after an error was shown, so a failed CLS_USER1 response
                // still calls handleClassUserNameChange.
                int funcId = o.getFuncId();
                if (funcId == ClassDefine.FUNC_ID_CMD_XH_CLS_USER1) {
                    view.handleClassUserNameChange();
                }
            }
        }
    };

}
