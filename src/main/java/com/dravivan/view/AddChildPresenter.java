/*
 * Presenter for binding a student to a class. The constructor attaches it to the view. The two
 * request methods send either a new-student binding or an existing-student binding to the class
 * service, and both share one callback. On error the callback dismisses progress and shows the
 * code. On success it re-syncs the class list and hands the returned class id to the view. recycle
 * clears the view reference, so responses that arrive later are dropped.
 */
package com.dravivan.view;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;

/**
 * 绑定学生
 */

public class AddChildPresenter implements AddChildContract.Presenter {
    private AddChildContract.View view;

    public AddChildPresenter(AddChildContract.View view) {
        this.view = view;
        // The view gets its presenter before notification registration runs, so the presenter is
        // fully wired before any callback can be used.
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
    public void reqbindingNewStudent(int classID, String studentName, String parentName) {
        YueyunClient.getClassSercice().bindingNewStudent(classID, studentName, parentName, callback);
    }

    @Override
    public void reqbindingStudent(int classID, int studentID, String studentName, String parentName) {
        // The service takes studentID before classID, which is the reverse of this method's
        // parameter order.
        YueyunClient.getClassSercice().bindingStudent(studentID, classID, studentName, parentName, callback);


    }


    @Override
    public String getUserName(int userIDD) {
        return YueyunClient.getFriendService().getUserNick(userIDD);
    }

    @Override
    public void getMyClass() {
        // A null callback is passed, so the result of this sync never reaches the view through
        // this presenter.
        YueyunClient.getClassSercice().syncClassList(null);
    }

    /**
     * 回调
     */
    private INotifyCallBack<UIData> callback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData obj) {
            // view is null after recycle, so late responses end here without touching a released
            // screen.
            if (null != view) {
                int funcId = obj.getFuncId();
                int errCode = obj.getErrorCode();
                // A nonzero error code wins over funcId, so no success branch runs for a failed
                // request. Function ids not listed below are ignored.
                if (errCode != 0) {
                    view.dismissProgress();
                    view.showError(errCode);
                } else if (funcId == ClassDefine.FUNC_ID_CMD_XH_BIND_STU) {
                    // 绑定新学生
                    YueyunClient.getClassSercice().syncClassList(null);
                    // For this function id, getData must be an Integer class id. Any other type
                    // throws ClassCastException at this cast.
                    Integer classId = (Integer) obj.getData();
                    view.handlebindingNewStudent(classId);

                } else if (funcId == ClassDefine.FUNC_ID_CMD_XH_BIND_STU1) {
                    // 绑定已有学生
                    YueyunClient.getClassSercice().syncClassList(null);
                    Integer classId = (Integer) obj.getData();
                    view.handlebindingStudent(classId);
                }

            }
        }
    };
}
