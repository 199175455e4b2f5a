/*
 * Presenter for creating a class and finding or adding its school. Each request method forwards
 * its arguments to the class service along with one shared callback. That callback sorts responses
 * by function id and delivers the typed payload to the matching view handler. getMyISJoinClass
 * reads a class entity synchronously and involves no callback. recycle nulls the view, after which
 * the callback ignores responses.
 */
package com.dravivan.view;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SchoolEntity;

import java.util.List;

/**
 * 创建班级
 */

public class AddClassPresenter implements AddClassContract.Presenter {
    private AddClassContract.View view;

    public AddClassPresenter(AddClassContract.View view) {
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
     * 注册通知
     */
    private void registNotify() {
    }

    /**
     * 取消注册
     */
    private void unRegistNotify() {
    }

    @Override
    public void reqRdSearchClass(String classno, int last_qid) {
        // The class number and last_qid are passed through unchanged, and the result comes back
        // under a class-search function id.
        YueyunClient.getClassSercice().rdSearchClass(classno, last_qid, callback);
    }

    @Override
    public void searchSchool(String schoolName) {
        YueyunClient.getClassSercice().searchSchool(schoolName, callback);
    }

    @Override
    public void addSchool(String schoolName, String location, int grade) {

        // The result arrives as an Integer code passed to handleAddSchool.
        YueyunClient.getClassSercice().addSchool(schoolName, location, grade, callback);
    }

    @Override
    public void createClass(int schoolId, String year,
                            String gradle, String className, int isVerify, int ispublic) {
        // On success the callback receives the created ClassEntity.
        YueyunClient.getClassSercice().createClass(schoolId, year, gradle, className, isVerify, ispublic, callback);
    }

    @Override
    public ClassEntity getMyISJoinClass(int classId) {
        // This is a synchronous lookup on the class service, and it returns whatever queryClass
        // finds.
        return YueyunClient.getClassSercice().queryClass(classId);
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
                // completeRefresh runs for every response, success or error, before any branching.
                view.completeRefresh();
                if (errCode != 0) {
                    view.showError(errCode);
                } else {
                    // An unmatched function id does nothing past completeRefresh. Two ids, SEA_CLS
                    // and SEARCH_CLS, both feed handleSearchClass.
                    switch (funcId) {
                        case ClassDefine.FUNC_ID_CMD_XH_SEA_SCH:
                            //搜索学校
                            view.dismissProgress();
                            // This is an unchecked cast. The element type is not verified until
                            // the view reads the items.
                            List<SchoolEntity> list = (List<SchoolEntity>) obj.getData();
                            view.handleSearchSchool(list);
                            break;
                        case ClassDefine.FUNC_ID_CMD_XH_ADD_SCH:
                            //添加学校
                            view.dismissProgress();
                            // The Integer is unboxed when passed to handleAddSchool(int), so a
                            // null payload would throw NullPointerException.
                            Integer code = (Integer) obj.getData();
                            view.handleAddSchool(code);
                            break;
                        case ClassDefine.FUNC_ID_CMD_XH_SEA_CLS:
                            //搜索班级
                            view.dismissProgress();
                            List<ClassEntity> searchClslist = (List<ClassEntity>) obj.getData();
                            view.handleSearchClass(searchClslist);
                            break;
                        case ClassDefine.FUNC_ID_CMD_XH_SEARCH_CLS:
                            //搜索班级
                            view.dismissProgress();
                            List<ClassEntity> searchedClsList = (List<ClassEntity>) obj.getData();
                            view.handleSearchClass(searchedClsList);
                            break;
                        // This case does not call dismissProgress, unlike the other cases in this
                        // switch.
                        case ClassDefine.FUNC_ID_CMD_XH_CLS_CREATE:
                            //创建班级成功
                            ClassEntity classEntity = (ClassEntity) obj.getData();
                            view.handleCreateClass(classEntity);

                            break;
                    }
                }
            }
        }
    };

}
