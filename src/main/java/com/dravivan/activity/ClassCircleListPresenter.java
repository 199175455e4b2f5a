/*
 * Connects the circle list view to the Yueyun class service and reports results back through the
 * view contract. The constructor hands itself to the view and registers for post change notices,
 * and recycle undoes both. Each callback returns early once view is null, so replies arriving
 * after recycle are dropped. List loads either stop the refresh and show the error code, or pass
 * the page to the view. Praise and detail requests report only failures.
 */
package com.dravivan.activity;

import android.text.TextUtils;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleListCallback;

/**
 * 班级圈消息管理 Presenter class
 */

public class ClassCircleListPresenter implements ClassCircleListContract.Presenter {

    private ClassCircleListContract.View view;

    ClassCircleListPresenter(ClassCircleListContract.View view) {
        this.view = view;
        // Field initializers run before this body, so the callbacks already exist when
        // registNotify uses them.
        this.view.setPresenter(this);
        registNotify();
    }

    @Override
    public void clickHeadView(int sponsorUserId) {

    }

    @Override
    public String getUserNick(int sponsorUserId) {

        return YueyunClient.getFriendService().getUserNick(sponsorUserId);
    }

    @Override
    public void clickParise(int classId, String circleId) {

        YueyunClient.getClassSercice().reqPraiseClassCircle(classId, circleId, callback);
    }

    @Override
    public void reqCircleContent(int classId, String circleId) {

        YueyunClient.getClassSercice().reqGetClassCircleDetail(classId, circleId, callback);
    }

    @Override
    public void downloadCircleFileTcp(String circleId, String fileId, int fileType, boolean needThumb) {

        YueyunClient.getClassSercice().downloadCircleFileTcp(circleId, fileId, null, fileType, needThumb);
    }

    @Override
    public int getSelfId() {
        return YueyunClient.getSelfId();
    }

    @Override
    public void reportCircle(String circleId) {

    }

    @Override
    public void deleteCircle(String circleId) {

    }

    @Override
    public String reqGetClassUserName(int classID, int userID) {

        // Returns the name the service holds at once. When it is empty, a user fetch is started
        // and the empty value is still returned, and getClassUserCallback later tells the view to
        // redraw.
        String name = YueyunClient.getClassSercice().reqGetClassUserName(classID,userID);
        if(TextUtils.isEmpty(name))
        {
            YueyunClient.getClassSercice().reqGetClassUser(classID,userID,getClassUserCallback);
        }
        return name;
    }

    @Override
    public boolean isInThisClass(int classID) {

        return YueyunClient.getClassSercice().isClassExist(classID);
    }

    @Override
    public void recycle() {

        // Unregisters first, so no change notice reaches the view while it is being detached.
        unRegistNotify();


        view.setPresenter(null);
        // Every callback checks this, so requests still in flight become no-ops.
        view = null;
    }

    private void unRegistNotify() {

        YueyunClient.getClassSercice().unRegistClassCircleChangeNotify(circleChangeNotify);
    }

    private void registNotify() {

        YueyunClient.getClassSercice().registClassCircleChangeNotify(circleChangeNotify);

    }

    @Override
    public void loadShareListUpTime(int classId) {

        YueyunClient.getClassSercice().getClassCircleListUp(classId, classCircleListCallback);
    }

    @Override
    public void loadShareListDownTime(int classId, long timestamp) {

        YueyunClient.getClassSercice().getClassCircleListDown(classId, timestamp, classCircleListCallback);
    }

    private INotifyCallBack<ClassCircleListCallback> classCircleListCallback = new INotifyCallBack<ClassCircleListCallback>() {
        @Override
        public void notifyCallBack(ClassCircleListCallback data) {

            if(view !=null){

                int errorCode = data.getErrorCode();
                // Any nonzero code counts as failure, and the view must stop its spinners here
                // because no page will follow.
                if(errorCode != 0)
                {
                    view.completeRefresh();
                    view.showError(errorCode);
                } else {

                    view.handleClassCircleListCallback(data);
                }
            }
        }
    };

    private INotifyCallBack<UIData> callback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData data) {

            if(view !=null){

                int errorCode = data.getErrorCode();
                if(errorCode != 0)
                {
                    view.showError(errorCode);
                }
            }
        }
    };

    private INotifyCallBack<ClassCircleChangeNotify> circleChangeNotify = new INotifyCallBack<ClassCircleChangeNotify>() {
        @Override
        public void notifyCallBack(ClassCircleChangeNotify data) {

            if(view !=null){

                view.handleClassCircleChange(data);
            }
        }
    };

    private INotifyCallBack<UIData> getClassUserCallback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData data) {

            if(view != null){

                int errorCode = data.getErrorCode();
                if(errorCode != 0){

                    view.showError(errorCode);
                }
                // Triggers the name redraw for that reply's function id even if an error was just
                // shown.
                if(data.getFuncId() == ClassDefine.FUNC_ID_CMD_XH_CLS_USER1)
                    view.handleClassUserNameChange();
            }
        }
    };
}
