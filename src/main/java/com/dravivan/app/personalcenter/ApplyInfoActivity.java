/*
 * Collects a sign-up for the item whose id arrives in the CONTENTID extra. The user picks a child
 * and a class in separate picker screens, chooses or shoots a cropped photo, and may add a remark.
 * Submitting first uploads the cropped photo through the file transfer manager. Only the upload's
 * success callback sends the sign-up with the uploaded file id, and notifyCallBack handles that
 * reply. The picker results, the crop file name and the form text are kept in fields so that the
 * upload observer can read them when it fires later.
 */
package com.dravivan.app.personalcenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.SelectClassActivity;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.image.photo.PhotoActivity;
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
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

public class ApplyInfoActivity extends PhotoActivity implements View.OnClickListener, INotifyCallBack<UIData> {

    private static final int REQ_CODE_PERMISSION_CAMERA = 1002;
    /**
     * Request code for the child picker, paired with CLASSCODE for the class picker;
     * onActivityResult tells the two results apart by these codes.
     */
    private final static int SELECT_CHILD = 10001;
    private TextView mTvBabyName;
    private TextView mTvInClass;
    private ImageView mIvPhoto;
    private EditText mEtRemark;

    private final static int CLASSCODE = 1000;
    /**
     * Name of the cropped photo file, set by getFileParam; submit is refused while it is empty, so
     * a photo must be chosen first.
     */
    private String mCropPicName;
    /**
     * Holds -1 when the picker result has no CLASS_ID, and 0 until any class result arrives;
     * mUserId follows the same rule with USER_ID.
     */
    private int mClassId;
    private String mClassName;
    private String mBabyName;
    private String mContentID;
    private String mInfo;
    private int mUserId;

    /**
     * The content id passed here is later sent with the sign-up in submitActivityInfo.
     */
    public static void actionLuanch(Activity activity, String contentId) {
        activity.startActivity(new Intent(activity.getBaseContext(), ApplyInfoActivity.class).putExtra("CONTENTID", contentId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_info);
        mContentID=getIntent().getStringExtra("CONTENTID");
        initView();
    }

    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleModule.setActionTitle("报名信息");
        mTvBabyName = (TextView) findViewById(R.id.tv_baby_name);
        mTvInClass = (TextView) findViewById(R.id.tv_in_class);
        mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
        mEtRemark = (EditText) findViewById(R.id.et_remark);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        mTvBabyName.setOnClickListener(this);
        mTvInClass.setOnClickListener(this);
        mIvPhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_baby_name) {
            Intent intent = new Intent(this, SelectChildActivity.class);
            startActivityForResult(intent, SELECT_CHILD);
        } else if (v.getId() == R.id.tv_in_class) {
            Intent intent = new Intent(this, SelectClassActivity.class);
            intent.putExtra("TYPE", 1);
            startActivityForResult(intent, CLASSCODE);
        } else if (v.getId() == R.id.iv_photo) {
            // Menu item1 picks from the gallery and item2 uses the camera; both end in a crop that
            // reaches getFileParam.
            DialogUtil.showMenuDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.item1) {
                        choosePhotoAndCrop();
                    } else if (v.getId() == R.id.item2) {
                        // The camera path needs both camera and storage-write permission; if
                        // either is missing, this tap only requests them and does not start the
                        // camera.
                        if (!AndPermission.hasPermission(ApplyInfoActivity.this, Manifest.permission.CAMERA)
                                || !AndPermission.hasPermission(ApplyInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            reqCameraPermission();
                        } else {
                            takePhotoAndCrop();
                        }
                    }
                }
            }, true, new String[]{getString(R.string.get_photo_choose), getString(R.string.paizhao)});
        } else if (v.getId() == R.id.tv_submit) {
            // Read into fields rather than locals because uploadObserver.onSuccess uses them after
            // the asynchronous upload finishes.
            mBabyName = mTvBabyName.getText().toString().trim();
            mClassName = mTvInClass.getText().toString().trim();
            mInfo = mEtRemark.getText().toString().trim();
            // The text "请选择" counts as not yet selected, so either label still showing it blocks
            // the submit.
            if ((!"请选择".equals(mBabyName)) && (!"请选择".equals(mClassName))) {
                if (TextUtils.isEmpty(mCropPicName)) {
                    ToastUtils.showMessage("请上传活动照片");
                } else {
                    // The progress dialog is dismissed in notifyCallBack, which runs after the
                    // submit that follows a successful upload, or when the upload fails.
                    showProgress(R.string.pub_wait);
                    FileParam mLogoFile = new FileParam();
                    // The file id and the path are both derived from the same crop file name, so
                    // the upload sends the file that getFileParam previewed.
                    String fileIdByName = YFileHelper.getFileIdByName(mCropPicName);
                    mLogoFile.setFileId(fileIdByName);
                    mLogoFile.setFileType(1);
                    mLogoFile.setFileName(mCropPicName);
                    String path = YFileHelper.getPathByName(mLogoFile.getFileName());
                    mLogoFile.setPath(path);
                    // Returns before the upload ends; the outcome arrives in uploadObserver, which
                    // then either submits the form or reports the failure.
                    YueyunClient.getFTransManager().upload(mLogoFile.getFileId(), "2",
                            mLogoFile.getFileType(), mLogoFile.getPath(), uploadObserver);
                }
            } else {
                ToastUtils.showMessage("请选择宝宝或所在班级");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When data is null nothing changes, so an earlier selection and its label stay;
        // resultCode is not checked.
        if (null != data) {
            if (requestCode == CLASSCODE) {
                mClassId = data.getIntExtra("CLASS_ID", -1);
                String className = data.getStringExtra("CLASS_NAME");
                mTvInClass.setText(className);
            } else if (requestCode == SELECT_CHILD) {
                mUserId = data.getIntExtra("USER_ID", -1);
                String userName = data.getStringExtra("USER_NAME");
                mTvBabyName.setText(userName);
            }
        }
    }

    /**
     * 申请相机权限
     */
    private void reqCameraPermission() {
        // When a rationale is due, AndPermission's rationale dialog is shown with it.
        AndPermission.with(this).requestCode(REQ_CODE_PERMISSION_CAMERA)
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode,
                                                               Rationale rationale) {
                        AndPermission.rationaleDialog(ApplyInfoActivity.this, rationale).show();
                    }
                }).send();
    }

    @Override
    public void onCropPhoto(Intent cropIntent) {
        // Adds a scale extra of 1.0 to the crop intent.
        cropIntent.putExtra("scale", 1.0);
    }

    @Override
    protected void onCropComplete() {
        getFileParam();
    }

    @Override
    protected void onChooseCropComplete() {
        getFileParam();
    }

    /**
     * Both crop-complete hooks end here, so a later crop replaces the earlier file name and its
     * preview.
     */
    private void getFileParam() {
        mCropPicName = getCropPicName();
        String pathByName = YFileHelper.getPathByName(mCropPicName);
        YImageLoader.getInstance().displayImageByPath(pathByName, mIvPhoto);
    }

    /**
     * Receives the submitActivityInfo reply. The progress dialog is closed on every reply, but
     * only error code 0 shows success and closes the screen; with any other code the form stays as
     * it is.
     */
    @Override
    public void notifyCallBack(UIData data) {
        dismissProgress();
        if (data.getErrorCode() == 0) {
            ToastUtils.showMessage("报名成功");
            finish();
        }

    }

    private FTransObserver uploadObserver = new FTransObserver() {
        @Override
        public void onSuccess(FileTransferParam ftParam, int uReqId) {

            // Sends the form with the server-side id of the uploaded file and the signed-in user's
            // cell phone, parsed from its string form into a long.
            YueyunClient.getClassSercice().submitActivityInfo(mBabyName, Long.parseLong(YueyunClient.getSelfInfo().getCellPhone()),
                    mClassId, mClassName, ftParam.getRealUploadfileId(), mUserId, mContentID, mInfo,
                    ApplyInfoActivity.this);
        }

        @Override
        public void onProgress(FileTransferParam ftParam, long recvsize, long totalSize) {
        }

        @Override
        public void onFailure(FileTransferParam ftParam, int uReqId) {
            // On failure the flow ends here: the dialog opened at submit is closed and no sign-up
            // is sent.
            dismissProgress();
            ToastUtils.showMessage(getString(R.string.uploading_failed));
        }

        @Override
        public void onCancel(FileTransferParam ftParam, int uReqId) {
        }

        @Override
        public void onOtherEvent(FileTransferParam ftParam, int event) {
        }
    };
}
