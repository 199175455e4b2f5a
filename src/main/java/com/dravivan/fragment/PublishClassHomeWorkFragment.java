/*
 * Publishes homework, made of text and files for one class and one subject, through the
 * PublishClassHomeWorkContract presenter. onCreate builds the presenter, which hands itself back
 * through setPresenter, and reads a preset class from the launching intent. setViewVisiable shows
 * the class and subject pickers, whose results return in onActivityResult and fill the two labels.
 * send checks content, class and subject in that order, then passes the trimmed text, subject
 * label, class id and files to the presenter. The presenter answers with showError or
 * handlePubClassHomeWork, and onDestroy recycles it.
 */
package com.dravivan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.PublishBaseFragmentCache;
import com.dravivan.commonlibs.baseui.SelectClassActivity;
import com.dravivan.commonlibs.baseui.SelectSubjectActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;

public class PublishClassHomeWorkFragment extends PublishBaseFragmentCache implements
        PublishClassHomeWorkContract.View {

    /**
     * 选择班级
     */
    private static final int CLASSNAME = 1;
    /**
     * 选择科目
     */
    private static final int SUBJECTNAME = 2;
    /**
     * Set only through setPresenter, which the presenter calls from its constructor and again from
     * its recycle.
     */
    private PublishClassHomeWorkContract.Presenter presenter;
    /**
     * -1 when no class has been preset or picked.
     */
    private int mClassId;
    private String mClassName;

    View.OnClickListener mChooseListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            hidRecordPanel();
            if (v.getId() == R.id.choose_class) {
                Intent intent = new Intent(getActivity(), SelectClassActivity.class);
                // The class picker gets TYPE 2 here, as on the notice screen. The circle screen
                // sends 1.
                intent.putExtra("TYPE", 2);
                startActivityForResult(intent, CLASSNAME);
            } else if (v.getId() == R.id.choose_subject) {
                // The subject picker gets no extras. Its result comes back under SUBJECTNAME.
                Intent intent = new Intent(getActivity(), SelectSubjectActivity.class);
                startActivityForResult(intent, SUBJECTNAME);
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PublishClassHomeWorkPresenter(this);
        mClassId = getActivity().getIntent().getIntExtra("CLASS_ID", -1);
        mClassName = getActivity().getIntent().getStringExtra("CLASS_NAME");
    }

    @Override
    public void send() {

        // Three checks run in order and stop at the first failure. First, content needs text or at
        // least one file. Second, the class label must no longer be the class hint. Third, the
        // subject label must no longer be the subject hint, and that alert reuses the hint string
        // itself as its message.
        if (StringCommonUtil.isTextEmpte(mContant) && mFileList.size() == 0) {
            showAlertConfirmTip(getResources().getString(R.string.no_content_home), null);
        } else if (mClassChoose.getText().toString().trim().equals(getString(R.string.choose_class_hit))) {
            showAlertConfirmTip(getResources().getString(R.string.please_writer_class), null);
        } else if (mSubjectChoose.getText().toString().trim().equals(getString(R.string.choose_subject_hit))) {
            showAlertConfirmTip(getResources().getString(R.string.choose_subject_hit), null);
        } else {
            showProgress("正在发布作业,请稍等...");
            // The subject is sent as the label text rather than an id, so whatever the picker
            // returned under SUBJECT is what gets passed on.
            presenter.reqPubClassHomeWork(mContant.getText().toString().trim(), mSubjectChoose.getText()
                    .toString().trim(), mClassId, mFileList);

        }
    }

    @Override
    public void doSend() {
    }

    @Override
    protected boolean isContentValidate() {
        // Same three checks and alerts as send. It returns true only when all three pass.
        if (StringCommonUtil.isTextEmpte(mContant) && mFileList.size() == 0) {
            showAlertConfirmTip(getResources().getString(R.string.no_content_home), null);
        } else if (mClassChoose.getText().toString().trim().equals(getString(R.string.choose_class_hit))) {
            showAlertConfirmTip(getResources().getString(R.string.please_writer_class), null);
        } else if (mSubjectChoose.getText().toString().trim().equals(getString(R.string.choose_subject_hit))) {
            showAlertConfirmTip(getResources().getString(R.string.choose_subject_hit), null);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCurrentService(int service) {
        // Matches only the ClassDefine.MOD_XH service.
        return service == ClassDefine.MOD_XH;
    }

    @Override
    protected void callBackInUiImpl(Object data, int service, int funcId, int errorDesc) {

    }

    @Override
    protected void setViewVisiable() {
        if(!TextUtils.isEmpty(mClassName)){
            mClassChoose.setText(mClassName);
        }
        mChooseAudio.setVisibility(View.GONE);
        mChooseVedio.setVisibility(View.GONE);
        // Unlike the circle and notice screens, the subject picker is shown and wired here.
        mChooseSubject.setVisibility(View.VISIBLE);
        mChooseClass.setOnClickListener(mChooseListener);
        mChooseSubject.setOnClickListener(mChooseListener);
    }

    @Override
    public void showError(int errorDesc) {
        showErrorToast(errorDesc);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(PublishClassHomeWorkContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handlePubClassHomeWork() {
        ToastUtils.showMessage("作业发布成功");
        // Closes the host activity after the success toast.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter was attached in onCreate. recycle detaches it, so a late publish reply
        // finds a null view and is dropped.
        presenter.recycle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code decides which label changes. resultCode is not checked, and a null data
        // leaves both labels as they were. Example: returning from the subject picker with SUBJECT
        // set to a name puts that name in mSubjectChoose, so send's subject check passes.
        if (requestCode == CLASSNAME) {
            if (null != data) {
                mClassId = data.getIntExtra("CLASS_ID", -1);
                String name = data.getStringExtra("CLASS_NAME");
                mClassChoose.setText(name);
            }
        } else if (requestCode == SUBJECTNAME) {
            if (null != data) {
                String name = data.getStringExtra("SUBJECT");
                mSubjectChoose.setText(name);
            }
        }
    }
}
