/*
 * Presenter for the class member screen. Local lookups and deletes run synchronously on the class
 * and friend services. Removing a member, fetching user basic info and fetching the member list
 * are network requests that share one callback. That callback dismisses progress and then acts
 * only on success, routing by function id. recycle nulls the view so later responses are ignored.
 */
package com.dravivan.view;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassMemberEntity;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;
import com.dravivan.sdklib.yueyunsdk.friend.entities.UserChangedNotify;

import java.util.List;

/**
 * 班级成员
 */

public class ClassMemberPresenter implements ClassMemberContract.Presenter {
    private ClassMemberContract.View view;

    public ClassMemberPresenter(ClassMemberContract.View view) {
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

    private void registNotify() {
    }

    /**
     * 取消注册
     */
    private void unRegistNotify() {
    }

    @Override
    public void queryMemberList(List<ClassMemberEntity> list, int classId) {
        // The service fills the caller's list as an out-parameter, and the method returns nothing.
        YueyunClient.getClassSercice().queryMemberList(list, classId);
    }

    @Override
    public ClassEntity queryClassCreator(int classId) {
        return YueyunClient.getClassSercice().queryClassDetail(classId);
    }

    @Override
    public void deleteClassMember(int classId,int userId) {
        // Removing a member uses the quit-class request with the target user id. Success arrives
        // as DEL_CLS_USER with a String payload.
        YueyunClient.getClassSercice().reqQuitClass(classId,userId,callback);
    }

    @Override
    public void deleteClassMemberDB(int classId, int userId) {
        // This deletes only the local member row and sends no request.
        YueyunClient.getClassSercice().deleteClassMemberDB(classId,userId);
    }

    @Override
    public UserEntity getUserPhone(int userId) {
        // A null callback is passed, and the method returns whatever getUserInfo gives back
        // synchronously.
        return YueyunClient.getFriendService().getUserInfo(userId, null);
    }

    @Override
    public void reqUserPhone(int userId) {
        // The reply reaches callback under FriendDefine.NOTIFY_USER_CHANGED with a
        // UserChangedNotify payload.
        YueyunClient.getFriendService().reqUserBasicInfo(userId, callback);
    }

    @Override
    public void reqMember(int classId) {
        YueyunClient.getClassSercice().reqGetClassUserList(classId,callback);
    }
    @Override
    public void deleteMemberWhrereClassID(int classID){
        // This removes local member rows for the class without any callback.
        YueyunClient.getClassSercice().deleteMemberWhrereClassID(classID);
    }

    /**
     * 回调
     */
    private INotifyCallBack<UIData> callback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData obj) {
            if (null != view) {
                int funcId = obj.getFuncId();
                int errCode = obj.getErrorCode();
                view.dismissProgress();
                // A nonzero error code only dismisses progress, and the view is not given
                // showError here.
                if (errCode == 0) {
                    if (funcId == ClassDefine.FUNC_ID_CMD_XH_DEL_CLS_USER){
                        // 剔除班级成员
                        view.handleDeleteClassMember((String) obj.getData());
                    }else if(funcId == FriendDefine.NOTIFY_USER_CHANGED) {
                        // 用户基本信息
                        view.handleReqUserPhone((UserChangedNotify) obj.getData());
                    }else if(funcId == ClassDefine.FUNC_ID_CMD_XH_CLS_USER){
                        // 班级成员列表
                        view.handleReqMember();
                    }
                }
            }
        }
    };

}
