/*
 * Shows a class's name, open flag, audit flag and logo as passed in by the launching screen, and
 * lets the user change each one when the presenter reports the class as updatable. Each edit goes
 * through a confirmation, input or menu dialog to presenter.updateClass with the class id, a field
 * code and a string value. The presenter answers through handleUpdateClass, which asks for a fresh
 * ClassEntity, and handleClassEntity then redraws the views from it. A new logo is picked or shot
 * and cropped through the PhotoActivity base, uploaded by the file transfer manager, and its
 * uploaded file id is then sent as the logo field, with camera permission results routed through
 * AndPermission.
 */
package com.dravivan.activity.classcontent;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.image.photo.PhotoActivity;
import com.dravivan.commonlibs.permission.AndPermission;
import com.dravivan.commonlibs.permission.PermissionListener;
import com.dravivan.commonlibs.permission.Rationale;
import com.dravivan.commonlibs.permission.RationaleListener;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.commonlibs.widget.roundedimageview.RoundedImageView;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransObserver;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.view.UpdateClassContract;
import com.dravivan.view.UpdateClassPresenter;

import java.util.List;

public class ClassHomeSettingActivity extends PhotoActivity implements View.OnClickListener, UpdateClassContract.View {
    private static final String CLASS_ID = "CLASS_ID";
    private static final String CLASSNAME = "CLASSNAME";
    private static final String ISAUDIT = "ISAUDIT";
    private static final String ISOPEN = "ISOPEN";
    private static final String CLASSLOGO = "CLASSLOGO";
    private static final int REQUEST_CODE_SETTING = 300;
    private static final int REQ_CODE_PERMISSION_CAMERA = 1002;


    private TextView mTvClassName;
    private ImageView mIvIsOpen;
    private ImageView mIvIsAudit;
    private RoundedImageView mIvClassLogo;
    private int mClasID;
    private String mClassName;
    private int mAudit;
    private int mIsopen;
    private String mClassLogo;

    private UpdateClassContract.Presenter presenter;
    private boolean isUdate;

    /**
     * Starts the screen for a result under request code 10000 and packs the initial values as
     * extras, which onCreate reads back; isAudit and isOpen are compared with 1 to choose icons.
     */
    public static void actionLuanch(Activity activity, int classID, String className, int isAudit, int isOpen, String classLogo) {
        activity.startActivityForResult(new Intent(activity.getBaseContext(),
                ClassHomeSettingActivity.class)
                .putExtra(CLASS_ID, classID)
                .putExtra(CLASSNAME, className)
                .putExtra(ISAUDIT, isAudit)
                .putExtra(ISOPEN, isOpen)
                .putExtra(CLASSLOGO, classLogo), 10000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_home_setting);
        // The presenter field is only assigned in setPresenter, so this construction has to run
        // before presenter.isUpdate below or any other presenter call.
        new UpdateClassPresenter(this);
        Intent intent = getIntent();
        // Missing int extras default to -1, which is not 1, so a missing open flag shows the off
        // icon and a missing audit flag shows the on icon.
        mClasID = intent.getIntExtra(CLASS_ID, -1);
        mClassName = intent.getStringExtra(CLASSNAME);
        mAudit = intent.getIntExtra(ISAUDIT, -1);
        mIsopen = intent.getIntExtra(ISOPEN, -1);
        // Decides once, at creation, whether initView attaches any edit listeners.
        isUdate = presenter.isUpdate(mClasID);
        mClassLogo = intent.getStringExtra(CLASSLOGO);
        initView();
    }

    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.class_setting));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvClassName = (TextView) findViewById(R.id.tv_class_name);
        mIvIsOpen = (ImageView) findViewById(R.id.iv_is_open);
        mIvIsAudit = (ImageView) findViewById(R.id.iv_is_audit);
        mIvClassLogo = (RoundedImageView) findViewById(R.id.iv_class_logo);
        mTvClassName.setText(mClassName);
        // Open value 1 shows the on drawable, while audit value 1 shows the off drawable;
        // handleClassEntity repeats the same mapping, so the two places must change together.
        mIvIsOpen.setImageResource(mIsopen == 1 ? R.drawable.banshou_create_on : R.drawable.banshou_create_off);
        mIvIsAudit.setImageResource(mAudit == 1 ? R.drawable.banshou_create_off : R.drawable.banshou_create_on);

        // A non-empty logo name is appended to the zoom photo URL prefix, and the default class
        // head drawable covers a failed load.
        Glide.with(this).load(TextUtils.isEmpty(mClassLogo) ? "" : OkHttpUtils.getPhotoUrlZoom + mClassLogo).error(R.drawable.banshou_icon_class_head_default).into(mIvClassLogo);
        // Without update rights the rows stay display-only: no click listeners are attached, so
        // onClick is never reached and the name edit icon keeps its layout visibility.
        if (isUdate) {
            findViewById(R.id.iv_class_name).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_update_class_name).setOnClickListener(this);
            mIvIsAudit.setOnClickListener(this);
            mIvIsOpen.setOnClickListener(this);
            findViewById(R.id.rl_class_logo).setOnClickListener(this);

        }


    }

    @Override
    public void onClick(View v) {
        // Routes the four editable rows to their dialogs; all other views do nothing.
        if (v.getId() == R.id.rl_update_class_name)
            showUpdateClassNameDialog();
        else if (v.getId() == R.id.iv_is_audit)
            showUpdateAuditDialog();
        else if (v.getId() == R.id.iv_is_open)
            showUpdateOpenDialog();
        else if (v.getId() == R.id.rl_class_logo)
            showUpdateClassLogoDialog();

    }

    @Override
    public void onCropPhoto(Intent intent) {
        // Adds a scale extra of 1.0 to the crop request before the base class launches it.
        intent.putExtra("scale", 1.0);
    }

    @Override
    protected void onCropComplete() {
        // Camera and gallery crops both end in the same upload through getFileParam.
        getFileParam();

    }

    @Override
    protected void onChooseCropComplete() {
        getFileParam();
    }

    /**
     * Success sends the uploaded file id as field 5, the logo; failure closes the wait and says so.
     * Progress, cancel and other events do nothing here.
     */
    private FTransObserver uploadObserver = new FTransObserver() {
        @Override
        public void onSuccess(FileTransferParam param, int errorCode) {
            presenter.updateClass(mClasID, 5, param.getRealUploadfileId());
        }

        @Override
        public void onFailure(FileTransferParam param, int errorCode) {
            dismissProgress();
            ToastUtils.showMessage(R.string.uploading_failed);
        }

        @Override
        public void onProgress(FileTransferParam param, long progress, long size) {

        }

        @Override
        public void onCancel(FileTransferParam param, int resultCode) {

        }

        @Override
        public void onOtherEvent(FileTransferParam param, int eventCode) {

        }
    };

    /**
     * Opens a wait dialog, derives the file id and the local path from the cropped picture's name
     * through YFileHelper, and starts the upload with uploadObserver receiving the outcome; the
     * "2" and 1 arguments go to the transfer manager as they stand.
     */
    private void getFileParam() {
        showProgress("请稍等...");
        String cropPicName = getCropPicName();
        String fileIdByName = YFileHelper.getFileIdByName(cropPicName);
        String path = YFileHelper.getPathByName(cropPicName);
        YueyunClient.getFTransManager().upload(fileIdByName, "2", 1, path, uploadObserver);
    }

    @Override
    public void showError(int resultCode) {
        // Presenter errors are shown as a toast built from the result code.
        showErrorToast(resultCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(UpdateClassContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleUpdateClass() {
        // After any successful update, the logo included, the class is fetched again, so the
        // screen shows the values returned by the presenter rather than what the user entered.
        ToastUtils.showMessage("修改成功");
        presenter.reqGetClassEntity(mClasID);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter when the screen goes away.
        presenter.recycle();

    }

    @Override
    public void handleClassEntity(ClassEntity classEntity) {
        // The cached flags are refreshed first because the open and audit dialogs pick their
        // prompt and the value they send from them; for example, once mIsopen becomes 1, the next
        // tap shows the other prompt and sends "2".
        mAudit = classEntity.getIsAudit();
        mIsopen = classEntity.getClassOpen();
        mTvClassName.setText(classEntity.getClassName());
        mIvIsOpen.setImageResource(classEntity.getClassOpen() == 1 ? R.drawable.banshou_create_on : R.drawable.banshou_create_off);
        mIvIsAudit.setImageResource(classEntity.getIsAudit() == 1 ? R.drawable.banshou_create_off : R.drawable.banshou_create_on);
        Glide.with(this).load(TextUtils.isEmpty(classEntity.getClassLogo()) ? "" : OkHttpUtils.getPhotoUrlZoom + classEntity.getClassLogo()).error(R.drawable.banshou_icon_class_head_default).into(mIvClassLogo);

    }

    private void showUpdateClassLogoDialog() {
        // Builds a two-item menu: item1 picks a gallery photo and crops it, and item2 shoots with
        // the camera. Shooting needs both camera and external storage permission up front; if
        // either is missing, a request is made and permissionListener takes the photo once the
        // request succeeds.
        DialogUtil.showMenuDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.item1)
                    choosePhotoAndCrop();
                else if (v.getId() == R.id.item2) {
                    if (AndPermission.hasPermission(ClassHomeSettingActivity.this, Manifest.permission.CAMERA)
                            && AndPermission.hasPermission(ClassHomeSettingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        takePhotoAndCrop();
                    else reqCameraPermission();
                }

            }
        }, true, new String[]{getString(R.string.get_photo_choose), getString(R.string.paizhao)});
    }

    private void showUpdateOpenDialog() {
        // Sends code 4 with the opposite of the current open flag: a current value of 1 sends "2",
        // and anything else sends "1". Only the sure button sends the update.
        if (mIsopen == 1) {
            DialogUtil.showTwoButtonDialog(ClassHomeSettingActivity.this, new DialogUtil.DialogParams(null, getString(R.string.update_no_open), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.dialog_sure_btn)
                        presenter.updateClass(mClasID, 4, "2");
                }
            }));
        } else {
            DialogUtil.showTwoButtonDialog(ClassHomeSettingActivity.this, new DialogUtil.DialogParams(null, getString(R.string.update_open), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.dialog_sure_btn)
                        presenter.updateClass(mClasID, 4, "1");
                }
            }));
        }
    }

    private void showUpdateAuditDialog() {
        // Same toggle as the open dialog, but with code 3 and the audit flag: a current value of 1
        // sends "2", and anything else sends "1", again only on the sure button.
        if (mAudit == 1) {
            DialogUtil.showTwoButtonDialog(ClassHomeSettingActivity.this, new DialogUtil.DialogParams(null, getString(R.string.update_audit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.dialog_sure_btn)
                        presenter.updateClass(mClasID, 3, "2");
                }
            }));
        } else {
            DialogUtil.showTwoButtonDialog(ClassHomeSettingActivity.this, new DialogUtil.DialogParams(null, getString(R.string.update_no_audit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.dialog_sure_btn)
                        presenter.updateClass(mClasID, 3, "1");
                }
            }));
        }
    }

    private void showUpdateClassNameDialog() {
        // The dialog hands back the entered text as the clicked view's tag. A blank or
        // whitespace-only name is refused with a toast; otherwise the trimmed name is sent with
        // code 2. The 32 is passed to the dialog unchanged.
        DialogUtil.showInputDialog(ClassHomeSettingActivity.this, getString(R.string.writer_new_class_name), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(v.getTag().toString().trim())) {
                    ToastUtils.showMessage(R.string.class_name_null);
                    return;
                }
                presenter.updateClass(mClasID, 2, v.getTag().toString().trim());


            }
        }, 32);
    }


    /**
     * Receives permission results forwarded by onRequestPermissionsResult; only the camera request
     * code leads to an action.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            switch (requestCode) {
                case REQ_CODE_PERMISSION_CAMERA: {
                    /**
                     *  拍照权限已获取，拍照并裁剪
                     */
                    takePhotoAndCrop();
                    break;
                }
                default:
                    break;
            }
        }

        // If any denied permission was denied for good, a settings dialog opens under
        // REQUEST_CODE_SETTING; otherwise a denied camera request simply ends with no photo taken.
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 是否有不再提示并拒绝的权限。
            if (AndPermission.hasAlwaysDeniedPermission(ClassHomeSettingActivity.this, deniedPermissions)) {
                // 打开权限设置页
                AndPermission.defaultSettingDialog(ClassHomeSettingActivity.this, REQUEST_CODE_SETTING).show();
            } else {

                switch (requestCode) {
                    case REQ_CODE_PERMISSION_CAMERA: {
                        break;

                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Requests camera and storage together under REQ_CODE_PERMISSION_CAMERA, so one callback in
     * permissionListener covers both; when a rationale is due, AndPermission's rationale dialog is
     * shown first.
     */
    private void reqCameraPermission() {
        AndPermission.with(this)
                .requestCode(REQ_CODE_PERMISSION_CAMERA)
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否开启权限
                        AndPermission.rationaleDialog(ClassHomeSettingActivity.this, rationale).show();
                    }
                })
                .send();
    }

    /**
     * Without this forwarding, permissionListener would never see the outcome and no photo would
     * follow a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        /**
         * 权限申请结果交给AndPermission
         */
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }
}
