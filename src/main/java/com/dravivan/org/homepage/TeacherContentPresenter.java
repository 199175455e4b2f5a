/*
 * Connects a teacher content view to the SDK. The constructor stores the view and hands itself to
 * it. reqTeacherData forwards the timestamp to the class service, and the result callback, while a
 * view is still held, stops the progress and refresh indicators and passes either the error code
 * or the data to the view. recycle drops the view so later results are ignored.
 */
package com.dravivan.org.homepage;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

public class TeacherContentPresenter implements TeacherContentContract.Presenter {

    private TeacherContentContract.View view;


    /**
     * Registers itself with the view through setPresenter, so the view can call back as soon as
     * construction ends.
     */
    TeacherContentPresenter(TeacherContentContract.View view){
        this.view = view;
        view.setPresenter(this);
        registNotify();
    }

    private void registNotify() {

    }


    @Override
    public void recycle() {
        unRegistNotify();
        // Clearing the view makes the callback below skip any result that arrives later.
        view = null;
    }

    private void unRegistNotify() {

    }

    @Override
    public void reqTeacherData(long timeStamp) {
        YueyunClient.getClassSercice().reqTeacherData(timeStamp,mArticalListCallback);
    }

    @Override
    public OrgEntity getOrgDetailAutoReq(String orgID) {
        return YueyunClient.getOrgService().getOrgDetailAutoReq(orgID);
    }

    private INotifyCallBack<ContentArticalListCallback> mArticalListCallback = new INotifyCallBack<ContentArticalListCallback>() {
        @Override
        public void notifyCallBack(ContentArticalListCallback data) {
            if(view!=null){
                int errorCode = data.getErrorCode();
                view.dismissProgress();
                view.completeRefresh();
                // Any non-zero error code is shown as an error; only 0 passes the data on.
                if(0 != errorCode){
                    view.showError(errorCode);
                }else{
                    view.handleTeacherContentCallback(data);
                }
            }
        }
    };
}
