/*
 * Lets the user view and change the nickname they use in one class. onCreate builds the presenter,
 * subscribes mNotify to the friend service, reads the class id and fills in the child name, the
 * user's class nickname and the class name from the presenter. Tapping the nickname row opens an
 * input dialog whose trimmed text is sent to the presenter, and handleUpdateMyClassName then shows
 * that value. The subscription made in onCreate is removed in onDestroy with the same id.
 */
package com.dravivan.activity.classcontent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravivan.activity.MyClassInfoEditorContract;
import com.dravivan.activity.MyClassInfoEditorPresenter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;

/**
 * 用于用户编辑我的班级信息的界面
 */

public class MyClassInfoEditorActivity extends BaseActivity implements View.OnClickListener, MyClassInfoEditorContract.View {

    private MyClassInfoEditorContract.Presenter mPresenter;
    private TextView mTvInClassName;
    private TextView mTvChildName;
    private TextView mTvClassName;
    private int mClassId;
    /**
     * Null when the presenter has no student for this class; both places that read it check for
     * that.
     */
    private StudentEntity mStudentEntity;
    /**
     * Last name submitted from the dialog, kept so the success callback can display it.
     */
    private String mName;
    private ClassEntity mClassEntity;

    /**
     * 启动编辑我的班级信息界面
     *
     * @param activity 当前界面对象
     * @param classID  进入编辑我的班级信息界面班级id
     */
    public static void actionLuanch(Activity activity, int classID) {
        activity.startActivity(new Intent(activity.getBaseContext(), MyClassInfoEditorActivity.class)
                .putExtra("CLASS_ID", classID));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_class_info_editor);
        // Must run before initData, which reads mPresenter, assigned only through setPresenter.
        new MyClassInfoEditorPresenter(this);
        // Registered before mClassId and mStudentEntity are set; the callback's null check covers
        // a notify arriving in between.
        YueyunClient.getFriendService().registNotifiers(mNotify, 318767616);
        mClassId = getIntent().getIntExtra("CLASS_ID", -1);
        initView();
        initData();
    }


    /**
     * A field initializer, so the callback exists before onCreate registers it and is the same
     * object onDestroy unregisters.
     */
    private INotifyCallBack mNotify = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object o) {
            // Assumes every payload for this subscription is a UIData; other function ids fall
            // through the switch untouched.
            UIData uiData = (UIData) o;
            switch (uiData.getFuncId()) {
                // 用户信息更新时刷新孩子昵称
                case 318767616:
                    if (mStudentEntity != null) {
                        // Re-reads the nickname from the friend service on each notify rather than
                        // caching it.
                        mTvChildName.setText(YueyunClient.getFriendService().getUserNick(mStudentEntity.getStudentID()));
                    }
                    break;
            }
        }
    };


    /**
     * 初始化数据
     */
    private void initData() {
        mStudentEntity = mPresenter.getStudentEntity(mClassId);
        String myClassName = mPresenter.getMyClassName(mClassId);
        mClassEntity = mPresenter.getClassEntity(mClassId);
        ClassEntity classEntityDetail = mPresenter.getClassDetialEntity(mClassId);
        if (mStudentEntity != null) {
            mTvChildName.setText(YueyunClient.getFriendService().getUserNick(mStudentEntity.getStudentID()));
        }
        // Set even when the presenter returns null, while the class name below is set only when a
        // detail entity exists.
        mTvInClassName.setText(myClassName);
        if (classEntityDetail != null) {
            mTvClassName.setText(classEntityDetail.getClassName());
        }

    }


    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.editor_my_class_info));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTvInClassName = (TextView) findViewById(R.id.tv_in_class_name);
        mTvChildName = (TextView) findViewById(R.id.tv_child_name);
        mTvClassName = (TextView) findViewById(R.id.tv_class_name);
        findViewById(R.id.rl_my_class_name).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.rl_my_class_name) {
            DialogUtil.showInputDialog(this, getString(R.string.writer_my_class_name), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     // The dialog passes the entered text through the clicked view's tag; trimming
                     // makes an all-space entry count as empty.
                     mName= view.getTag().toString().trim();
                    if (TextUtils.isEmpty(mName)) {
                        ToastUtils.showMessage(R.string.writer_my_class_name);
                    } else {
                        // The class role comes from mClassEntity, loaded in initData.
                        mPresenter.updateMyClassName(mClassId, mName, mClassEntity.getClassRole());
                    }

                }
            }, 32);
        }
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(MyClassInfoEditorContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same id as the registration in onCreate, so the callback stops receiving
        // notifies once the activity is destroyed.
        YueyunClient.getFriendService().unRegistNotifiers(mNotify, 318767616);
        mPresenter.recycle();
    }

    @Override
    public void handleUpdateMyClassName() {
        // Shows mName, the last value sent; after two quick submits it shows whichever was typed
        // last.
        mTvInClassName.setText(mName);
        ToastUtils.showMessage("班级昵称修改成功");
    }
}
