/*
 * Publishes a class notice, made of text and files for one class, through the
 * PublishClassNotifyContract presenter, which calls the class service's notice request. onCreate
 * builds the presenter, which registers itself through setPresenter, and reads a preset class from
 * the intent. setViewVisiable shows that class and wires the class picker. send checks content and
 * then class before passing the trimmed text, class id and files on. Replies come back as
 * showError or handlePubClassNotify, and onDestroy recycles the presenter.
 */
package com.dravivan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.PublishBaseFragmentCache;
import com.dravivan.commonlibs.baseui.SelectClassActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;

public class PublishClassNotifyFragment extends PublishBaseFragmentCache implements
        PublishClassNotifyContract.View {

    /**
     * Request code for the class picker result. The picker itself is given TYPE 2.
     */
    private static final int CLASSCODE = 1;

    private PublishClassNotifyContract.Presenter presenter;
    private int mClassId;
    private String mClassName;

    View.OnClickListener mChooseListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Closes the record panel on any click. Only choose_class opens the picker.
            hidRecordPanel();
            if (v.getId() == R.id.choose_class) {
                Intent intent = new Intent(getActivity(), SelectClassActivity.class);
                intent.putExtra("TYPE", 2);
                startActivityForResult(intent, CLASSCODE);
            }
        }
    };


    @Override
    public void send() {
        // Stops at the first failing check: first no text and no file, then a class label that
        // still equals the class hint. A name preset from the intent counts as a chosen class.
        if (StringCommonUtil.isTextEmpte(mContant) && mFileList.size() == 0) {
            showAlertConfirmTip(getResources().getString(R.string.no_content_home), null);
        } else if (mClassChoose.getText().toString().trim().equals(getString(R.string.choose_class_hit))) {
            showAlertConfirmTip(getResources().getString(R.string.please_writer_class), null);
        } else {
            showProgress("正在发布公告,请稍等...");
            // mClassId is -1 if no CLASS_ID came from either the intent or the picker.
            presenter.reqPubClassNotify(mContant.getText().toString().trim(), mClassId, mFileList);
        }
    }

    @Override
    public void doSend() {

    }

    @Override
    protected boolean isContentValidate() {
        // Mirrors the checks and alerts in send. It returns true only when both pass.
        if (StringCommonUtil.isTextEmpte(mContant) && mFileList.size() == 0) {
            showAlertConfirmTip(getResources().getString(R.string.no_content_home), null);
        } else if (mClassChoose.getText().toString().trim().equals(getString(R.string.choose_class_hit))) {
            showAlertConfirmTip(getResources().getString(R.string.please_writer_class), null);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCurrentService(final int service) {
        // Matches only ClassDefine.MOD_XH.
        return service == ClassDefine.MOD_XH;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PublishClassNotifyPresenter(this);
        // Defaults to -1 without a CLASS_ID extra. A missing CLASS_NAME leaves the label untouched
        // in setViewVisiable.
        mClassId = getActivity().getIntent().getIntExtra("CLASS_ID", -1);
        mClassName = getActivity().getIntent().getStringExtra("CLASS_NAME");
    }

    @Override
    protected void callBackInUiImpl(final Object data, final int service, final int funcId, final int
            errorDesc) {

    }

    @Override
    protected void setViewVisiable() {
        if(!TextUtils.isEmpty(mClassName)){
            mClassChoose.setText(mClassName);
        }
        mChooseAudio.setVisibility(View.GONE);
        mChooseVedio.setVisibility(View.GONE);
        // Audio and video are hidden, and the subject picker is left alone.
        mChooseClass.setOnClickListener(mChooseListener);
    }

    @Override
    public void showError(final int errorDesc) {
        showErrorToast(errorDesc);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(final PublishClassNotifyContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the presenter created in onCreate so later replies are dropped.
        presenter.recycle();
    }

    @Override
    public void handlePubClassNotify() {
        ToastUtils.showMessage("发布成功");
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return with data replaces the class id and label, whatever the resultCode. Example:
        // CLASS_ID 7 with a name gives mClassId 7 and that name as the label. A return without
        // CLASS_ID sets mClassId to -1 while the label still changes.
        if (requestCode == CLASSCODE && data != null) {
            mClassId = data.getIntExtra("CLASS_ID", -1);
            String className = data.getStringExtra("CLASS_NAME");
            mClassChoose.setText(className);
        }
    }
}
