/*
 * Edits a class's fields and loads its details through async SDK calls that share one callback,
 * dispatched on the function id. isUpdate checks against local data that the current user created
 * the class.
 */
package com.dravivan.view;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;

public class UpdateClassPresenter implements UpdateClassContract.Presenter {

    private UpdateClassContract.View view;

    public UpdateClassPresenter(UpdateClassContract.View view) {
        this.view = view;
        view.setPresenter(this);
        registNotify();
    }

    @Override
    public void recycle() {
        unRegistNotify();
        view = null;
    }

    private INotifyCallBack callback = new INotifyCallBack<UIData>() {

        @Override
        public void notifyCallBack(UIData data) {
            if (view == null) return;
            final int method = data.getFuncId();
            int errCode = data.getErrorCode();
            view.dismissProgress();
            if (errCode != 0) {
                view.showError(errCode);
                return;
            }


            // The update reply is matched by a literal function id rather than a ClassDefine
            // constant, so it has to stay equal to the id the SDK sends. The details reply is cast
            // to ClassEntity.
            switch (method) {
                case 553648146: //修改班级
                    view.handleUpdateClass();
                    break;
                case ClassDefine.FUNC_ID_CMD_XH_CLS_DATA1: // class details
                    view.handleClassEntity((ClassEntity) data.getData());
                    break;
            }
        }
    };

    @Override
    public void updateClass(int id, int type, String val) {
        // The id, type and value go to the SDK unchanged, and the result arrives through callback.
        YueyunClient.getClassSercice().updateClass(id, type, val, callback);
    }

    @Override
    public void reqGetClassEntity(int classId) {
        YueyunClient.getClassSercice().reqGetClassEntity(classId, callback);
    }

    @Override
    public boolean isUpdate(int id) {
        // Editing is allowed only when a stored detail exists and its creator id equals the
        // current user's id. With no stored detail the answer is false, and no fetch is started.
        ClassEntity entity = YueyunClient.getClassSercice().queryClassDetail(id);
        if(entity == null) return false;
        if(entity.getCreateID() == YueyunClient.getSelfId()) return true;
        return false;
    }

    private void registNotify() {

    }

    private void unRegistNotify() {
    }

}
