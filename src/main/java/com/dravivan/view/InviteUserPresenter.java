/*
 * Sends an invite-to-class request through the SDK class service and routes its async reply back
 * to the view. The constructor binds the view in both directions, and recycle undoes that binding.
 * After recycle, the callback sees a null view and drops any late reply.
 */
package com.dravivan.view;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;

public class InviteUserPresenter implements InviteUserContract.Presenter {

    private InviteUserContract.View view;

    public InviteUserPresenter(InviteUserContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void recycle() {
        view.setPresenter(null);
        view = null;
    }

    /**
     * Every reply first hides the progress indicator. A nonzero error code is shown and ends
     * handling; otherwise the reply is dispatched on its function id.
     */
    private INotifyCallBack callback = new INotifyCallBack<UIData>() {

        @Override
        public void notifyCallBack(UIData data) {
            if(view == null) return;
            final int method = data.getFuncId();
            int errCode = data.getErrorCode();
            view.dismissProgress();
            if (errCode != 0) {
                view.showError(errCode);
                return;
            }
            switch (method) {
                case ClassDefine.FUNC_ID_CMD_XH_INV_ADD_CLS: // invite user to class
                    view.handleInviteUserAddClass();
                    break;
            }
        }
    };


    @Override
    public void reqInviteUserAddClass(int classId, String classname, int role, String stuname, String stumobile) {
        // The SDK call takes its arguments in a different order from this method: mobile number
        // second, role third, class name fourth, then an empty string.
        YueyunClient.getClassSercice().reqInviteUserAddClass(classId, stumobile, role, classname, "", callback);
    }

    private void registNotify() {

    }

    private void unRegistNotify() {
    }
}
