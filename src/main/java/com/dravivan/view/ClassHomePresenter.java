/*
 * Presenter for a class's home screen. It mixes synchronous lookups answered directly by the
 * class, group and friend services with three asynchronous requests: member list, dissolve and
 * class detail. The asynchronous requests share one callback. That callback dismisses progress,
 * shows nonzero error codes, and otherwise routes by function id to the matching view handler.
 * recycle nulls the view so late responses are dropped.
 */
package com.dravivan.view;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassMemberEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级详情
 */

public class ClassHomePresenter implements ClassHomeContract.Presenter {
    private ClassHomeContract.View view;

    public ClassHomePresenter(ClassHomeContract.View view) {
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
    public void reqClassMemberList(int classId) {
        YueyunClient.getClassSercice().reqSyncGetClassUserList(classId, callback);
    }

    @Override
    public boolean isInThisClass(int classId) {
        // Membership is answered by whether the class service reports the class as existing,
        // without a request.
        return YueyunClient.getClassSercice().isClassExist(classId);
    }

    @Override
    public ClassEntity queryClassDetail(int classId) {
        // queryClassDetail is a different lookup from queryClass, which queryOne uses.
        return YueyunClient.getClassSercice().queryClassDetail(classId);
    }

    @Override
    public ClassEntity queryOne(int classId) {
        return YueyunClient.getClassSercice().queryClass(classId);
    }

    @Override
    public void reqClassDissolve(int classId) {
        YueyunClient.getClassSercice().reqClassDissolve(classId, callback);
    }

    @Override
    public GroupEntity getGroup(String gid) {
        return YueyunClient.getGroupService().queryGroup(gid);
    }

    @Override
    public boolean isCreate(int classId) {
        // The result is true only when detail exists and its creator id equals the signed-in
        // user's id. For example, creator 42 and self 42 give true, while a missing entity gives
        // false.
        ClassEntity entity = YueyunClient.getClassSercice().queryClassDetail(classId);
        return null != entity && entity.getCreateID() == YueyunClient.getSelfId();
    }

    @Override
    public List<MyAboutUser> getMyAboutUser() {
        // The service fills a new list passed as an out-parameter, so each call returns a separate
        // list.
        List<MyAboutUser> myAboutUserList = new ArrayList<>();
        YueyunClient.getClassSercice().queryMyAboutUser(myAboutUserList);
        return myAboutUserList;
    }

    @Override
    public List<AuditUserEntity> getAuditUserList(int classId) {
        return YueyunClient.getClassSercice().queryAuditUser(classId);
    }

    @Override
    public void configAuditPush(boolean open) {
        // This takes no class id and no callback, so the setting is not scoped by class here and
        // no result is reported.
        YueyunClient.getClassSercice().configAuditPush(open);
    }

    @Override
    public void reqClassDetail(int classId) {
        YueyunClient.getClassSercice().reqGetClassEntity(classId,callback);
    }

    @Override
    public StudentEntity queryInClassStudent(int classId) {
        return YueyunClient.getClassSercice().queryStudentInfo(classId);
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
                // Progress is dismissed on every response, whether it succeeded or failed.
                view.dismissProgress();
                if (errCode != 0) {
                    view.showError(errCode);
                } else {
                    if (funcId == ClassDefine.FUNC_ID_CMD_XH_CLS_USER) {
                        // 班级成员列表
                        List<ClassMemberEntity> classMemberEntityList
                                = (List<ClassMemberEntity>) obj.getData();
                        view.handleGetClassUserList(classMemberEntityList);
                    } else if (funcId == 553648196) {
                        // 解散班级
                        view.handleClassDissolve();
                    } else if(funcId == ClassDefine.FUNC_ID_CMD_XH_CLS_DATA1){
                        // 班级详情
                        view.handleClassEntity((ClassEntity)obj.getData());
                    }
                }
            }
        }
    };

}
