/*
 * Connects the class module's view to the class service so it can look up a class member's user
 * name. reqGetClassUserName returns the locally held name at once; when that name is empty it also
 * asks the service to fetch the user, passing the shared callback. When the reply arrives, the
 * callback reports any error code and, for the class-user function ID, tells the view to refresh
 * names. The constructor binds itself to the view, and recycle unbinds it and drops the view.
 */
package com.dravivan;

import android.text.TextUtils;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;

/**
 * 班级模块
 */

public class ClassModulePresenter implements ClassModuleContract.Presenter {

    private ClassModuleContract.View view;
    /**
     * Runs whenever the service answers; it may fire after recycle, so the null check on view
     * keeps a late reply from touching a released screen.
     */
    private INotifyCallBack<UIData> callback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData uiData) {
            if (null != view) {
                int error = uiData.getErrorCode();
                // An error does not stop the name-change notice below: a class-user reply with a
                // nonzero error code both shows the error and triggers handleClassUserNameChange.
                if (error != 0) {
                    view.showError(error);
                }

                // 班级用户信息
                if (uiData.getFuncId() == ClassDefine.FUNC_ID_CMD_XH_CLS_USER1) {
                    view.handleClassUserNameChange();
                }
            }
        }
    };


    public ClassModulePresenter(ClassModuleContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        registNotify();
    }


    /**
     * 回收Presenter对象
     */
    @Override
    public void recycle() {
        unRegistNotify();
        // The view's presenter is cleared before view is nulled so the view no longer holds this
        // object and later callbacks see a null view.
        view.setPresenter(null);
        view = null;
    }

    private void registNotify() {
    }

    private void unRegistNotify() {
    }



    /************************************* ACTION **********************************************/
    @Override
    public String reqGetClassUserName(int classID, int userID) {
        // Returns immediately with whatever the service has now, possibly empty; the caller gets
        // the real name later through handleClassUserNameChange.
        String  userName= YueyunClient.getClassSercice().reqGetClassUserName(classID, userID);
        if (TextUtils.isEmpty(userName)){
            // Fetches only on a miss, so repeated calls for a known user cost no request.
            YueyunClient.getClassSercice().reqGetClassUser(classID, userID, callback);
        }
        return userName;
    }
}
