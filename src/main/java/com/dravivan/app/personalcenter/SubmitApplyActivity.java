/*
 * Collects a child's school application (form fields, gender and up to nine photos), validates it,
 * uploads each photo and then submits everything through the class service. mPhotoPath is the
 * shared photo list: it holds file names plus an "add_photo" sentinel that the grid shows as an
 * add cell, and the crop, multi-pick and preview-result handlers each rebuild it. On submit,
 * onClick validates the fields and asks for confirmation; childInfo starts one upload per real
 * photo; uploadObserver collects the returned ids and calls schoolApply once the count matches;
 * notifyCallBack then shows the result. The school id and name come from intent extras read in
 * onCreate.
 */
package com.dravivan.app.personalcenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.image.photo.PhotoActivity;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.permission.AndPermission;
import com.dravivan.commonlibs.permission.Rationale;
import com.dravivan.commonlibs.permission.RationaleListener;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransObserver;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.utils.view.ThreeWheelViewPop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Serves as its own click listener, grid item listener and result callback for schoolApply, so
 * every event route ends in a method of this class.
 */
public class SubmitApplyActivity extends PhotoActivity implements View.OnClickListener, INotifyCallBack<UIData>, AdapterView.OnItemClickListener {
    private EditText mEtChildName;
    private EditText mEtChildIdentity;
    private TextView mEtBirth;
    private EditText mEtFather;
    private EditText mEtFatherPhone;
    private EditText mEtMother;
    private EditText mEtMotherPhone;
    private EditText mEtRegistered;
    private EditText mEtFamilySite;
    private EditText mEtCensusNumber;
    private RadioGroup mRadioGroup;
    private ScroolViewGridView mGridView;
    private TextView mBtnLogin;
    private String mChildName;
    private String mChildIdentity;
    private String mChildBirth;
    private String mFatherName;
    private String mFatherPhone;
    private String mMotherName;
    private String mMotherPhone;
    private String mRegistered;
    private String mFamilySite;
    private String mCensusNumber;
    /**
     * File names of the chosen photos, plus the "add_photo" sentinel while there is room for more;
     * a size of 1 means only the sentinel is present, that is, no photos yet.
     */
    private ArrayList<String> mPhotoPath = new ArrayList<>();
    private ApplySelectPhotoAdapter mAdapter;
    /**
     * Label of the checked radio button, later mapped to 1 when it equals "男" and to 2 for
     * anything else.
     */
    private CharSequence mGender;
    /**
     * Read from the "SCHOOLID" extra and passed to schoolApply; mSchoolname is only used as the
     * title of the result dialog.
     */
    private String mSchoolid;
    private String mSchoolname;
    /**
     * Request code handed to AndPermission when camera and storage access must be asked for.
     */
    private static final int REQ_CODE_PERMISSION_CAMERA = 1002;


    /**
     * Builds a bare intent, so on this path getStringExtra in onCreate returns null for both
     * school extras.
     */
    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity.getBaseContext(),
                SubmitApplyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_apply);
        mSchoolid = getIntent().getStringExtra("SCHOOLID");
        mSchoolname = getIntent().getStringExtra("SCHOOLNAME");
        initView();
    }

    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleModule.setActionTitle(getString(R.string.apply));

        mEtChildName = (EditText) findViewById(R.id.et_child_name);
        mEtChildIdentity = (EditText) findViewById(R.id.et_child_identity);
        mEtBirth = (TextView) findViewById(R.id.et_birth);
        mEtFather = (EditText) findViewById(R.id.et_father);
        mEtFatherPhone = (EditText) findViewById(R.id.et_father_phone);
        mEtMother = (EditText) findViewById(R.id.et_mother);
        mEtMotherPhone = (EditText) findViewById(R.id.et_mother_phone);
        mEtRegistered = (EditText) findViewById(R.id.et_registered);
        mEtFamilySite = (EditText) findViewById(R.id.et_family_site);
        mEtCensusNumber = (EditText) findViewById(R.id.et_censusNumber);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        mGridView = (ScroolViewGridView) findViewById(R.id.gridView);
        mBtnLogin = (TextView) findViewById(R.id.btn_login);
        mAdapter = new ApplySelectPhotoAdapter(this);
        // placeholder entry that shows the "add photo" cell
        if (mPhotoPath.size() == 0) {
            mPhotoPath.add("add_photo");
        }
        mAdapter.setData(mPhotoPath);
        mGridView.setAdapter(mAdapter);
        // Grid item clicks open the picker or the preview, while the submit button and the birth
        // field both go to onClick.
        mAdapter.notifyDataSetChanged();

        mGridView.setOnItemClickListener(this);

        mBtnLogin.setOnClickListener(this);
        mEtBirth.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Two views share this handler: the submit button, which validates and confirms, and the
        // birth field, which opens the date wheel.
        if (view.getId() == R.id.btn_login) {

            // Trimmed values are kept in fields rather than locals because uploadObserver reads
            // them later, after the uploads finish.
            mChildName = mEtChildName.getText().toString().trim();
            mChildIdentity = mEtChildIdentity.getText().toString().trim();
            mChildBirth = mEtBirth.getText().toString().trim();
            mFatherName = mEtFather.getText().toString().trim();
            mFatherPhone = mEtFatherPhone.getText().toString().trim();
            mMotherName = mEtMother.getText().toString().trim();
            mMotherPhone = mEtMotherPhone.getText().toString().trim();
            mRegistered = mEtRegistered.getText().toString().trim();
            mFamilySite = mEtFamilySite.getText().toString().trim();
            mCensusNumber = mEtCensusNumber.getText().toString().trim();
            //判断姓名空
            if (TextUtils.isEmpty(mChildName)) {
                ToastUtils.showMessage(getString(R.string.wirter_child_name));
            }
            //判断身份证号
            else if (TextUtils.isEmpty(mChildIdentity) || !isIdNoPattern(mChildIdentity)) {
                ToastUtils.showMessage(getString(R.string.wirter_child_identity));
            }
            //判断出生日期
            else if (TextUtils.isEmpty(mChildBirth)) {
                ToastUtils.showMessage(getString(R.string.wirter_child_birth));
            }
            //普查编号
            else if (TextUtils.isEmpty(mCensusNumber)) {
                ToastUtils.showMessage(getString(R.string.wirter_censusNumber));
            }
            //判断是否填写父母姓名
            else if (TextUtils.isEmpty(mFatherName) && TextUtils.isEmpty(mMotherName)) {
                ToastUtils.showMessage(getString(R.string.wirter_patriarch_name));
            }
            //判断是否填写父母电话
            else if (TextUtils.isEmpty(mFatherPhone) && TextUtils.isEmpty(mMotherPhone)) {
                ToastUtils.showMessage(getString(R.string.wirter_patriarch_phone));
            }
            //判断手机号码是否正确
            else if ((!TextUtils.isEmpty(mFatherPhone) && !StringCommonUtil.isMobileNO1(mFatherPhone))
                    || (!TextUtils.isEmpty(mMotherPhone) && !StringCommonUtil.isMobileNO1(mMotherPhone))) {
                ToastUtils.showMessage(getString(R.string.wirter_correct_phone));
            }
            //判断户籍地址
            else if (TextUtils.isEmpty(mRegistered)) {
                ToastUtils.showMessage(getString(R.string.wirter_registered));
            }
            //判断居住地址
            else if (TextUtils.isEmpty(mFamilySite)) {
                ToastUtils.showMessage(getString(R.string.wirter_familySite));
            }else if (mPhotoPath.size()==1){
                ToastUtils.showMessage(getString(R.string.upload_photo));
            } else {
                // Gender is read only once validation has passed, right before the confirmation
                // dialog.
                RadioButton radioButton = (RadioButton) this.findViewById(mRadioGroup.getCheckedRadioButtonId());
                mGender = radioButton.getText();
                Dialog twoButtonDialog = DialogUtil.showTwoButtonDialog(this, new DialogUtil.DialogParams(null, getString(R.string.commit_info), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the confirm button starts the upload; the cancel label is changed
                        // just below.
                        if (view.getId() == R.id.dialog_sure_btn) {
                            childInfo();
                        }
                    }
                }));
                TextView sureBtn = (TextView) twoButtonDialog.findViewById(R.id.dialog_sure_btn);
                TextView cancelBtn = (TextView) twoButtonDialog.findViewById(R.id.dialog_cancel_btn);
                sureBtn.setText("现在提交");
                cancelBtn.setText("返回检查");
            }

        } else if (view.getId() == R.id.et_birth) {
            hideSoftKeyboards();
            selectDate();
        }

    }

    /**
     * Accepts 18 characters: a six-digit region part not starting with 0, a four-digit year
     * starting 1-9, a month 01 to 12, a two-character day field, three digits and a final digit or
     * x/X.
     */
    private static boolean isIdNoPattern(String pIdNo) {
        return Pattern
                .matches(
                        "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([\\d|x|X]{1})$",
                        pIdNo);
    }

    /**
     * Server-side ids of photos uploaded in this attempt, in completion order; cleared when
     * childInfo starts and again when the submit result arrives.
     */
    private List<String> uploadFileID = new ArrayList<>();

    /**
     * Only starts the uploads and returns; nothing is submitted here, since each upload reports to
     * uploadObserver, which decides when all are done.
     */
    private void childInfo() {
        showProgress(getString(R.string.uploading_info));
        uploadFileID.clear();
        for (int i = 0; i < mPhotoPath.size(); i++) {
            String picName = mPhotoPath.get(i);
            // The sentinel is not a file, so it is the only entry skipped.
            if (!"add_photo".equals(picName)) {
                FileParam mLogoFile = new FileParam();
                // Both the file id and the local path are looked up by the stored file name
                // through YFileHelper.
                String fileIdByName = YFileHelper.getFileIdByName(picName);
                mLogoFile.setFileId(fileIdByName);
                mLogoFile.setFileType(1);
                mLogoFile.setFileName(picName);
                String path = YFileHelper.getPathByName(mLogoFile.getFileName());
                mLogoFile.setPath(path);
                YueyunClient.getFTransManager().upload(mLogoFile.getFileId(),
                        "2",
                        mLogoFile.getFileType(), mLogoFile.getPath(), uploadObserver);
            }
        }
    }

    // submits the application once every selected photo has been uploaded
    private FTransObserver uploadObserver = new FTransObserver() {
        @Override
        public void onSuccess(FileTransferParam param, int errorCode) {
            // The target count is the number of real photos: size minus one while the sentinel is
            // present, full size otherwise. For example, three photos plus the sentinel give size
            // 4, so schoolApply fires on the third success; nine photos with no sentinel fire on
            // the ninth.
            uploadFileID.add(param.getRealUploadfileId());
            if (mPhotoPath.contains("add_photo")) {
                if (uploadFileID.size() == mPhotoPath.size() - 1) {
                    // An empty phone is sent as 0L, and a non-empty one is parsed as a long after
                    // isMobileNO1 accepted it in onClick; the result comes back to notifyCallBack.
                    YueyunClient.getClassSercice().schoolApply(mSchoolid,
                            mChildName,
                            "男".equals(mGender) ? 1 : 2,
                            mChildIdentity,
                            mChildBirth,
                            mFatherName,
                            TextUtils.isEmpty(mFatherPhone) ? 0l : Long.parseLong(mFatherPhone),
                            mMotherName,
                            TextUtils.isEmpty(mMotherPhone) ? 0l : Long.parseLong(mMotherPhone),
                            mRegistered,
                            mFamilySite,
                            uploadFileID,
                            mCensusNumber,
                            SubmitApplyActivity.this);
                }
            } else {
                if (uploadFileID.size() == mPhotoPath.size()) {
                    YueyunClient.getClassSercice().schoolApply(mSchoolid,
                            mChildName,
                            "男".equals(mGender) ? 1 : 2,
                            mChildIdentity,
                            mChildBirth,
                            mFatherName,
                            TextUtils.isEmpty(mFatherPhone) ? 0l : Long.parseLong(mFatherPhone),
                            mMotherName,
                            TextUtils.isEmpty(mMotherPhone) ? 0l : Long.parseLong(mMotherPhone),
                            mRegistered,
                            mFamilySite,
                            uploadFileID,
                            mCensusNumber,
                            SubmitApplyActivity.this);
                }
            }

        }

        @Override
        public void onProgress(FileTransferParam fileTransferParam, long currentSize, long totalSize) {

        }

        @Override
        public void onFailure(FileTransferParam param, int errorCode) {
            // One failed upload ends the wait for the user, and uploadFileID keeps any ids already
            // collected until childInfo clears it on the next attempt.
            dismissProgress();
            ToastUtils.showMessage(SubmitApplyActivity.this.getString(R.string.uploading_failed));
        }

        @Override
        public void onCancel(FileTransferParam fileTransferParam, int errorCode) {

        }

        @Override
        public void onOtherEvent(FileTransferParam fileTransferParam, int errorCode) {

        }
    };

    @Override
    public void hideSoftKeyboards() {
        // Does nothing if no view has focus, since there is no window token to pass to the input
        // manager.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Offers two routes: a gallery multi-pick (item1) and the camera with crop (item2).
     */
    private void selectPhoto() {
        DialogUtil.showMenuDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.item1) {
                    // Limits the pick to the free slots. With only the sentinel that is 9;
                    // otherwise size includes the sentinel, so three photos plus the sentinel
                    // (size 4) give 9 - 4 + 1 = 6.
                    if (mPhotoPath.size() == 1) {
                        chooseMutilPhoto(9);
                    } else {
                        chooseMutilPhoto(9 - mPhotoPath.size() + 1);
                    }
                }
                else if (view.getId() == R.id.item2) {
                    // The camera path needs both camera and storage permission; if either is
                    // missing, the permission request is made instead of taking a photo.
                    if (AndPermission.hasPermission(SubmitApplyActivity.this, Manifest.permission.CAMERA) && AndPermission.hasPermission(SubmitApplyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        takePhotoAndCrop();
                    } else {
                        reqCameraPermission();
                    }
                }
            }
        }, true, new String[]{getString(R.string.get_photo_choose), getString(R.string.paizhao)});
    }

    @Override
    protected void onChooseCropComplete() {
        // The cropped photo goes to the front of the list. With eight photos plus the sentinel
        // (size 9), the sentinel is removed first, so the list ends with nine photos and no add
        // cell.
        String cropPicName = super.getCropPicName();

        if (mPhotoPath.size() == 9) {
            mPhotoPath.remove("add_photo");
            mPhotoPath.add(0, cropPicName);
        } else {
            mPhotoPath.add(0, cropPicName);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCropPhoto(Intent cropIntent) {
        // Adds a "scale" extra to the crop intent before the crop screen is launched.
        cropIntent.putExtra("scale", 1.0);
    }

    @Override
    public void onChooseMultiPicPrepareOk(List<String> fileIDs) {
        dismissProgress();
        // Merges picked files so the sentinel stays last, or is dropped when the list is full.
        // With only the sentinel and nine picks, the list is replaced outright; with two photos
        // and seven picks, 2 + 7 = 9, so no sentinel is re-added.
        if (mPhotoPath.size() == 1) {
            if (fileIDs.size() == 9) {
                mPhotoPath.clear();
                mPhotoPath.addAll(fileIDs);

            } else {
                mPhotoPath.remove("add_photo");
                mPhotoPath.addAll(fileIDs);
                mPhotoPath.add("add_photo");
            }
        } else {
            mPhotoPath.remove("add_photo");
            mPhotoPath.addAll(fileIDs);
            if (mPhotoPath.size() != 9) {
                mPhotoPath.add("add_photo");
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyCallBack(UIData uiData) {
        // Runs on both success and error, so the ids and the progress indicator are reset either
        // way.
        uploadFileID.clear();
        dismissProgress();
        if (uiData.getErrorCode() != 0) {
            showErrorToast(uiData.getErrorCode());
        } else {
            // On success the data is cast to an Integer and shown as text in the dialog under the
            // school name; closing the dialog through its listener also finishes the activity.
            final int number=(Integer) uiData.getData();
            Dialog schoolApplyDialog = DialogUtil.showSchoolApplyDialog(this, new DialogUtil.DialogParams(mSchoolname, number+"", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubmitApplyActivity.this.finish();
                }
            }));
            // Touching outside does not close the dialog, so the user has to go through its
            // button.
            schoolApplyDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The grid position is used directly as an index into mPhotoPath, which backs the adapter.
        String mPhoto = mPhotoPath.get(position);
        // The placeholder is always last, so the clicked position of a photo is also its index in
        // the filtered list of paths passed to the preview.
        if (mPhotoPath.size() < 10) {
            if ("add_photo".equals(mPhoto)) {
                selectPhoto();
            } else {
                // The preview receives full paths built from the stored names, with the sentinel
                // left out.
                ArrayList<String> files = new ArrayList<>();
                for (String fileID : mPhotoPath) {
                    if (!"add_photo".equals(fileID)) {
                        files.add(YFileHelper.getPathByName(fileID));
                    }
                }
                PhotoDisplayActivity.jumpForResultActivity(this, position, files, String.valueOf(1), true, -1, true);
            }
        }
    }

    /**
     * Asks for camera and storage together; if the system requests a rationale, a standard
     * AndPermission dialog is shown before asking again.
     */
    private void reqCameraPermission() {
        AndPermission.with(this)
                .requestCode(REQ_CODE_PERMISSION_CAMERA)
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(SubmitApplyActivity.this, rationale)
                                .show();
                    }
                })
                .send();
    }

    private String[] selectDate() {
        String widgetDate[] = new String[10];
        // The wheel pop-up is anchored to the bottom of the window through mEtFather's window, and
        // its listener writes the chosen date as year-month-day into the birth field.
        ThreeWheelViewPop mChangeBirthDialog = new ThreeWheelViewPop(this);
        mChangeBirthDialog.showAtLocation(mEtFather, Gravity.BOTTOM, 0, 0);
        mChangeBirthDialog.setBirthdayListener(new ThreeWheelViewPop.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                mEtBirth.setText(year + "-" + month + "-" + day);
            }
        });
        return widgetDate;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call comes first so that PhotoActivity can handle its own picker and crop
        // results before this method checks for the preview's request code 100.
        super.onActivityResult(requestCode, resultCode, data);

        // The returned paths replace the current photos (by name). The placeholder is re-added only when
        // fewer than 9 remain.
        if (requestCode == 100) {
            // The preview returns full paths; getName strips the directories so the entries match
            // the name-based format used everywhere else in mPhotoPath.
            List<String> lastId = data.getStringArrayListExtra("EXTRA_FILES");
            if (lastId != null) {
                mPhotoPath.clear();
                for (String path : lastId) {
                    mPhotoPath.add(new File(path).getName());
                }
                if (mPhotoPath.size() < 9) {
                    mPhotoPath.add("add_photo");
                }

                mAdapter.notifyDataSetChanged();

            }
        }
    }

}
