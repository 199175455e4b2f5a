/*
 * Thin presenter for editing the user's class details: the lookups read synchronously from the
 * class service. updateMyClassName is the only asynchronous call. Its callback ends the refresh
 * and shows an error on a nonzero code, and otherwise reports success. After recycle, the view is
 * null and a late callback does nothing.
 */
package com.dravivan.activity;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;

public class MyClassInfoEditorPresenter implements MyClassInfoEditorContract.Presenter {

    private MyClassInfoEditorContract.View view;

    public MyClassInfoEditorPresenter(MyClassInfoEditorContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void recycle() {
        view.setPresenter(null);
        view = null;
    }

    @Override
    public StudentEntity getStudentEntity(int classID) {
        return YueyunClient.getClassSercice().queryStudentInfo(classID);
    }

    @Override
    public ClassEntity getClassDetialEntity(int classID) {
        return YueyunClient.getClassSercice().queryClassDetail(classID);
    }

    /**
     * The success path calls only handleUpdateMyClassName; completeRefresh is called only on
     * failure.
     */
    private INotifyCallBack<UIData> callback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData data) {
            if (null != view) {
                int errorCode = data.getErrorCode();
                if (errorCode != 0) {
                    view.completeRefresh();
                    view.showError(errorCode);
                } else {
                    view.handleUpdateMyClassName();
                }
            }
        }
    };

    @Override
    public void updateMyClassName(int classID, String userName, int role) {
        YueyunClient.getClassSercice().updateClassName(classID, userName, role, callback);
    }

    @Override
    public ClassEntity getClassEntity(int classID) {
        return YueyunClient.getClassSercice().queryClass(classID);
    }

    @Override
    public String getMyClassName(int classID) {
        // The name is looked up for the signed-in user's own id within the given class.
        int id = YueyunClient.getSelfId();
        return YueyunClient.getClassSercice().reqGetClassUserName(classID, id);
    }
}
