/*
 * Builds and submits a growing-album post made of text, attached files, a class and a student for
 * that class. The class and student start from the launching Intent's extras and can be changed
 * through two picker activities, whose results come back through onActivityResult. mClassId and
 * mStudentID use -1 to mean nothing is chosen. send checks the form, uploads a GrowingAlbumEntity
 * through YueyunClient with this fragment as the callback, and notifyCallBack later reports the
 * outcome and closes the screen on success.
 */
package com.dravivan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.PublishBaseFragmentCache;
import com.dravivan.commonlibs.baseui.SelectClassActivity;
import com.dravivan.commonlibs.baseui.SelectClassStudentActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.GrowingAlbumEntity;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

public class PublishGrowingAlbumFragment extends PublishBaseFragmentCache implements INotifyCallBack<UIData> {
    /**
     * Stays -1 until a class comes from the extras or the class picker; the student picker will
     * not open while it is -1.
     */
    private int mClassId;
    private String mClassName;
    private String mStudentName;
    /**
     * Stays -1 until a student is known; send refuses to upload while it is -1.
     */
    private int mStudentID;
    /**
     * Request codes that onActivityResult uses to tell which picker returned.
     */
    private static final int CLASSNAME = 1;
    private static final int CHILDINFO = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClassId = getActivity().getIntent().getIntExtra("CLASS_ID", -1);
        mClassName = getActivity().getIntent().getStringExtra("CLASS_NAME");
        mStudentName = getActivity().getIntent().getStringExtra("STUDENT_NAME");
        mStudentID = getActivity().getIntent().getIntExtra("STUDENT_ID", -1);
        YLog.d("PUBGROW", "mClassId" + mClassId + "mClassName" + mClassName + "mStudentName" + mStudentName + "mStudentID" + mStudentID);
    }

    @Override
    public void send() {

        // Both text and at least one file are required, so text with an empty file list still
        // shows the tip.
        if (StringCommonUtil.isTextEmpte(mContant) || mFileList.size() == 0) {
            showAlertConfirmTip(getResources().getString(R.string.growing_path_no_content_home), null);
        } else if (mClassChoose.getText().toString().trim().equals(getString(R.string.choose_class_hit))) {
            showAlertConfirmTip(getResources().getString(R.string.please_writer_class), null);
        } else if (mStudentID == -1 || mSubjectChoose.getText().toString().trim().equals(getString(R.string.choose_child_hit))) {
            showAlertConfirmTip(getResources().getString(R.string.choose_child_hit), null);

        } else {

            // The progress dialog is dismissed in notifyCallBack.
            showProgress("正在发布成长相册,请稍等...");
            GrowingAlbumEntity entity = new GrowingAlbumEntity();
            entity.setContent(mContant.getText().toString().trim());
            entity.setStudentID(mStudentID);
            entity.setFiles(mFileList);
            entity.setClassID(mClassId);
            // Passing this routes the server response to notifyCallBack.
            YueyunClient.getClassSercice().reqUploadGrowingAlbum(entity, this);
        }

    }

    @Override
    public void doSend() {

    }

    @Override
    protected boolean isContentValidate() {


        // Same checks as send except the mStudentID test; returns true only when every check
        // passes.
        if (StringCommonUtil.isTextEmpte(mContant) || mFileList.size() == 0) {
            showAlertConfirmTip(getResources().getString(R.string.growing_path_no_content_home), null);
        } else if (mClassChoose.getText().toString().trim().equals(getString(R.string.choose_class_hit))) {
            showAlertConfirmTip(getResources().getString(R.string.please_writer_class), null);
        } else if (mSubjectChoose.getText().toString().trim().equals(getString(R.string.choose_child_hit))) {
            showAlertConfirmTip(getResources().getString(R.string.choose_child_hit), null);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCurrentService(int serviceId) {
        // Only callbacks from the ClassDefine.MOD_XH module are handled by this fragment.
        return serviceId == ClassDefine.MOD_XH;
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId, int errorDesc) {


    }

    @Override
    protected void setViewVisiable() {


        // Labels are set only when the extras supplied a name; a missing student name puts the
        // hint in its label, which send treats as unchosen.
        if (!TextUtils.isEmpty(mClassName)) {
            mClassChoose.setText(mClassName);
        }

        if (!TextUtils.isEmpty(mStudentName)) {
            mSubjectChoose.setText(mStudentName);
        } else {
            mSubjectChoose.setText(getString(R.string.choose_child_hit));
        }


        // Limits the post text to 150 characters.
        mContant.addTextChangedListener(new InputlenthLimit(getActivity(), mContant, 150));


        // Audio and video pickers are hidden, and the subject chooser is reused as the student
        // picker.
        mChooseAudio.setVisibility(View.GONE);
        mChooseVedio.setVisibility(View.GONE);
        mChooseSubject.setVisibility(View.VISIBLE);
        mChooseClass.setOnClickListener(mChooseListener);
        mChooseSubject.setOnClickListener(mChooseListener);
    }

    View.OnClickListener mChooseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hidRecordPanel();
            if (v.getId() == R.id.choose_class) {
                Intent intent = new Intent(getActivity(), SelectClassActivity.class);
                intent.putExtra("TYPE", 1);
                startActivityForResult(intent, CLASSNAME);
            } else if (v.getId() == R.id.choose_subject) {


                // The student list depends on the class, so a class must be chosen first.
                if (mClassId == -1) {
                    showAlertConfirmTip(getResources().getString(R.string.please_writer_class), null);
                    return;
                }

                // If the class is not found locally, the click does nothing.
                ClassEntity classEntity = YueyunClient.getClassSercice().queryClass(mClassId);
                if (classEntity != null) {
                    Intent intent = new Intent(getActivity(), SelectClassStudentActivity.class);
                    intent.putExtra("CLASS_ID", mClassId);
                    // Role 4 is treated as the non-teacher role
                    intent.putExtra("IS_TEACHER", classEntity.getClassRole() == 4 ? false : true);
                    startActivityForResult(intent, CHILDINFO);
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picker that returns no Intent leaves the current choices unchanged.
        if (data != null) {
            if (requestCode == CLASSNAME) {
                mClassId = data.getIntExtra("CLASS_ID", -1);

                String className = data.getStringExtra("CLASS_NAME");
                String oldClassNmae = mClassChoose.getText().toString();
                // Choosing a different class puts the student label back to the hint so send
                // blocks until a student is picked again; choosing the same class name keeps it.
                if (!oldClassNmae.equals(className))
                    mSubjectChoose.setText(getString(R.string.choose_child_hit));

                mClassChoose.setText(className);

            } else if (requestCode == CHILDINFO) {
                // A result without the extra sets the ID to -1, which send rejects.
                mStudentID = data.getIntExtra("STUDENT_ID", -1);
                String studentName = data.getStringExtra("STUDENT_NAME");
                mSubjectChoose.setText(studentName);
            }

        }
    }

    @Override
    public void notifyCallBack(UIData uiData) {
        // The fragment may already be detached when the upload returns, so it stops before
        // touching the UI.
        if (getActivity() == null) {
            return;
        }
        dismissProgress();
        // On failure the screen stays open with an error toast so the user can try again.
        if (uiData.isRspSuccess()) {
            ToastUtils.showMessage("发布成功");
            getActivity().finish();
        } else {
            showErrorToast(uiData.getErrorCode());
        }
    }


    /**
     * TextWatcher that rejects any edit pushing the text past limitLen characters.
     */
    private static class InputlenthLimit implements TextWatcher {
        private CharSequence charSequence;
        private Context context;
        private EditText editText;
        private int editStart;
        private int editEnd;
        private String oldString = new String();
        private int limitLen;

        public InputlenthLimit(Context context, EditText editText, int limitLen) {
            this.context = context;
            this.editText = editText;
            this.limitLen = limitLen;
        }

        /**
         * 编辑框的内容发生改变之前的回调方法
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps a copy of the text before each change so afterTextChanged can restore it.
            charSequence = s;
            oldString = s.toString();
        }

        /**
         * 编辑框的内容正在发生改变时的回调方法
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * 编辑框的内容改变以后: 超出长度限制时提示并恢复为修改前的内容
         */

        @Override
        public void afterTextChanged(Editable s) {
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();

            // Compares character count with the limit, e.g. limit 150 with 148 characters plus a
            // 5-character paste gives 153, 3 over, so the edit is undone.
            int outOfBytes = s.toString().length() - limitLen;
            if (outOfBytes > 0) {
                ToastUtils.showMessage(context.getString(R.string.growing_max_length_limit));
                // The whole edit is rejected rather than cut down. This replace fires the watcher
                // again, but the restored text is within the limit, so it does not repeat.
                s.replace(0, s.length(), oldString);
                return;
            }


        }
    }
}
