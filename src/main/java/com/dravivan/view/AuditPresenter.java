/*
 * Presenter for reviewing users who asked to join a class. Review-list and review-decision
 * requests go through one callback, which dismisses progress and routes success payloads by
 * function id. It also registers mNotify for user-changed notifications from the friend service in
 * the constructor and unregisters it in recycle. Through mNotify the view can refresh displayed
 * names.
 */
package com.dravivan.view;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;

import java.util.List;

/**
 * 验证用户
 */

public class AuditPresenter implements AuditContract.Presenter {

    private AuditContract.View view;

    public AuditPresenter(AuditContract.View view) {
        this.view = view;
        // The presenter is set on the view before mNotify is registered with the friend service.
        view.setPresenter(this);
        registNotify();
    }


    @Override
    public void recycle() {
        // The notifier is unregistered before view is nulled, which stops further user-changed
        // deliveries to this presenter.
        unRegistNotify();
        view = null;

    }

    private void registNotify() {
        YueyunClient.getFriendService().
                registNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);

    }

    private void unRegistNotify() {
        YueyunClient.getFriendService().unRegistNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);

    }

    @Override
    public void reqAuditList(int classId, long timeStamp) {
        // The list arrives in the callback as a List of AuditUserEntity.
        YueyunClient.getClassSercice().reqAuditList(classId,timeStamp,callback);
    }

    @Override
    public String getUserName(int userId) {
        return YueyunClient.getFriendService().getUserNick(userId);
    }

    @Override
    public void reqAuditUserAddClass(String id, int classId, int status) {
        // On success the callback passes the returned String id to handleAuditUserAddClass.
        YueyunClient.getClassSercice().reqAuthstrUser(id,classId,status,callback);
    }

    /**
     * 删除审核记录
     * @param id 审核记录id
     */
    @Override
    public void deleteAuditUser(String id) {
        // No callback is passed, so the view hears nothing about this deletion.
        YueyunClient.getClassSercice().deleteAuditUser(id);
    }

    private INotifyCallBack<UIData> callback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData o) {
            if (null != view) {
                int funcId = o.getFuncId();
                int code = o.getErrorCode();
                // Progress is dismissed for every response before the error check.
                view.dismissProgress();
                if (code != 0) {
                    view.showError(code);
                } else {
                    if (funcId == ClassDefine.FUNC_ID_CMD_XH_WAIT_AU_LIST) {
                        // 审核列表
                        List<AuditUserEntity> list = (List<AuditUserEntity>) o.getData();
                        view.handleAuditList(list);

                    } else if (funcId == 553648160) {
                        // 审核用户加入班级
                       String uId = (String) o.getData();
                        view.handleAuditUserAddClass(uId);
                    }
                }


            }
        }
    };
    /**
     * 通知回调
     */
    private INotifyCallBack mNotify = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object o) {
            if (null != view) {
                // mNotify is a raw INotifyCallBack, so the payload is cast here. A non-UIData
                // object would throw ClassCastException.
                UIData uiData = (UIData) o;
                int funcId = uiData.getFuncId();
                // The id is checked again even though mNotify is registered only for
                // NOTIFY_USER_CHANGED.
                if (funcId == FriendDefine.NOTIFY_USER_CHANGED) {
                    view.handleUserChange();
                }
            }
        }
    };

}
