/*
 * Supplies the view with related users and recommended classes. The related users are read
 * synchronously from the SDK's local store, and the recommended classes arrive through an async
 * request. The constructor registers a class-audit listener that recycle removes, so each
 * presenter needs one recycle to stop audit pushes. Both callbacks check view for null and drop
 * events that arrive after recycle.
 */
package com.dravivan.view;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.sdklib.yueyunsdk.classes.entities.RecommendClassEntity;

import java.util.ArrayList;
import java.util.List;

public class MyAboutUserPresenter implements MyAboutUserContract.Presenter {

    private MyAboutUserContract.View view;

    public MyAboutUserPresenter(MyAboutUserContract.View view) {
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
     * This is the reply handler for reqRecommendClass. Progress is hidden on every reply, and a
     * nonzero error is shown and stops handling. Only the recommend-class function id reaches the
     * view, with the payload cast to a list of RecommendClassEntity.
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
                case ClassDefine.FUNC_ID_CMD_XH_RMD_CLS: //点击推荐班级
                    view.handleRecommendClassList((List<RecommendClassEntity>) data.getData());
                    break;

            }
        }
    };

    /**
     * This is the push listener for audit events. The entity itself is not passed on; the view is
     * only told that one arrived.
     */
    private INotifyCallBack<AuditUserEntity> mAuditUserEntityINotifyCallBack = new INotifyCallBack<AuditUserEntity>() {
        @Override
        public void notifyCallBack(AuditUserEntity data) {
            if(view == null) return;
            view.handleAuditUserEntityINotifyCallBack();
        }
    };

    @Override
    public void reqMyAboutUser() {
    }

    @Override
    public boolean getAuditPush() {
        return YueyunClient.getClassSercice().getAuditPush();
    }

    @Override
    public void reqRecommendClass(int page) {
        YueyunClient.getClassSercice().reqRecommendClass(page, callback);
    }

    @Override
    public List<MyAboutUser> getMyAboutUser() {
        // The list starts empty and the SDK query fills it in place. If the query adds nothing,
        // the caller gets an empty list rather than null.
        List<MyAboutUser> list = new ArrayList<>();
        YueyunClient.getClassSercice().queryMyAboutUser(list);
        return list;
    }


    private void registNotify() {
        YueyunClient.getClassSercice().registClassAudit(mAuditUserEntityINotifyCallBack);
    }

    private void unRegistNotify() {
        YueyunClient.getClassSercice().unRegistClassAudit(mAuditUserEntityINotifyCallBack);
    }
}
