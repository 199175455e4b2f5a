/*
 * Presenter for the class list. On construction it attaches itself to the view and registers two
 * callbacks with the SDK: one on the friend service for a single function ID, and one for
 * class-user changes. Each callback forwards to the view. recycle undoes both registrations and
 * detaches the view.
 */
package com.dravivan.fragment;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassUserInfoChange;

import java.util.ArrayList;
import java.util.List;

public class ClassListPresenter implements ClassListContract.Presenter {

    private  ClassListContract.View view;

    private INotifyCallBack mNotify = new INotifyCallBack() {

        @Override
        public void notifyCallBack(Object param) {
            // The callback's parameter is cast to UIData. Only the function ID registered in
            // registNotify is acted on, and any other ID is ignored.
            UIData uiData = (UIData) param;
            switch (uiData.getFuncId()) {
                case 318767616:
                    view.handleUserChangeNotify();
                    break;
                default:
                    break;
            }
        }
    };


    private INotifyCallBack<ClassUserInfoChange> infoChangeNotify = new INotifyCallBack<ClassUserInfoChange>() {

        @Override
        public void notifyCallBack(ClassUserInfoChange data) {

            // After recycle, view is null, so a late notification is dropped instead of reaching a
            // destroyed fragment.
            if (ClassListPresenter.this.view == null) {
                return;
            }
            view.handleClassUserInfoChange(data);
        }
    };


    public ClassListPresenter(ClassListContract.View view) {

        this.view = view;
        // setPresenter is called before the notifiers are registered, so the view already holds
        // its presenter if a callback fires.
        this.view.setPresenter(this);
        registNotify();

    }


    @Override
    public void recycle() {
        unRegistNotify();
        // The view's presenter is cleared before this reference is dropped. After this call
        // neither side refers to the other.
        view.setPresenter(null);
        view = null;
    }

    /**
     * 注销通知
     */
    private void unRegistNotify() {
        YueyunClient.getClassSercice().unRegistClassUserChangeNotify(infoChangeNotify);
        YueyunClient.getFriendService().unRegistNotifiers(mNotify, 318767616);
    }


    /**
     * 注册通知
     */
    private void registNotify() {
        YueyunClient.getFriendService().registNotifiers(mNotify, 318767616);
        YueyunClient.getClassSercice().registClassUserChangeNotify(infoChangeNotify);
    }

    @Override
    public List<ClassEntity> queryMyClass() {
        // Each call returns a new list filled by the class service, so callers may change it
        // freely.
        List<ClassEntity> mData = new ArrayList<>();
        YueyunClient.getClassSercice().queryMyClass(mData);
        return mData;
    }


}
