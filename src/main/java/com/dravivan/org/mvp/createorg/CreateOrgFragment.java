/*
 * Form for creating an organization from a logo, a title and a subject. The logo is chosen from
 * the gallery or taken with the camera, then cropped; the camera is used only once camera and
 * storage permissions are granted. doSend validates the fields and uploads the cropped file. On
 * upload success, the presenter is asked to create the organization with the uploaded file id. The
 * presenter reports back through showError, or through handleCreate, which closes the screen;
 * leaving with any input filled asks for confirmation first.
 */
package com.dravivan.org.mvp.createorg;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.image.photo.PhotoFragment;
import com.dravivan.commonlibs.permission.AndPermission;
import com.dravivan.commonlibs.permission.PermissionListener;
import com.dravivan.commonlibs.permission.Rationale;
import com.dravivan.commonlibs.permission.RationaleListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransObserver;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.List;

public class CreateOrgFragment extends PhotoFragment implements CreateOrgContract.View, View.OnClickListener {
    private static final String TAG = CreateOrgFragment.class.getSimpleName();

    /**
     * Request code given to the settings dialog shown when a permission is permanently denied.
     */
    private static final int REQUEST_CODE_SETTING = 300;
    /**
     * Request code that permissionListener matches to start the camera once permission is granted.
     */
    private static final int REQ_CODE_PERMISSION_CAMERA = 1002;
    private View mRootView;
    private EditText mTitle;
    private EditText mContant;
    /**
     * Title and content saved by doSend and read again by the upload observer after the
     * asynchronous upload finishes.
     */
    private String mStrTitle;
    private String mStrContent;
    /**
     * Name of the cropped logo file; it stays empty until a crop completes, and while empty it
     * blocks doSend.
     */
    private String picPath;
    private ImageView mImgLogo;
    private DisplayImageOptions displayImageOptions;
    private CreateOrgContract.Presenter presenter;

    /**
     * Only onSuccess continues the flow. onFailure closes the progress with a tip; the other upload
     * events take no action.
     */
    private FTransObserver uploadObserver = new FTransObserver() {

        @Override
        public void onSuccess(FileTransferParam param, int flag) {
            if (presenter == null) {
                return;
            }
            // The id the upload actually assigned is passed as the logo argument.
            presenter.reqCreateOrganize(param.getRealUploadfileId(), mStrTitle, mStrContent);
        }

        @Override
        public void onProgress(FileTransferParam param, long currentSize, long totalSize) {
        }

        @Override
        public void onFailure(FileTransferParam param, int error) {
            // As in onSuccess, a screen already destroyed is left alone.
            if (presenter == null) {
                return;
            }
            // The flow stops here on failure; the presenter is not called.
            dismissProgress();
            showTip(getString(R.string.upload_failed_try_later));
        }

        @Override
        public void onCancel(FileTransferParam param, int flag) {
        }

        @Override
        public void onOtherEvent(FileTransferParam param, int type) {
        }
    };

    /**
     * Handles permission results forwarded from onRequestPermissionsResult.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            switch (requestCode) {
                case REQ_CODE_PERMISSION_CAMERA:
                    takePhotoAndCrop();
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // For a permanent denial, offer the settings screen; otherwise a camera denial is
            // dropped silently.
            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                AndPermission.defaultSettingDialog(getActivity(), REQUEST_CODE_SETTING).show();
            } else {
                switch (requestCode) {
                    case REQ_CODE_PERMISSION_CAMERA:
                        break;
                }
            }
        }
    };
    /**
     * Labels for the logo picker menu, filled in by initViews.
     */
    String[] mItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initViews(inflater, container);
        // The presenter's constructor calls setPresenter, so presenter is already set when this
        // line returns.
        new CreateOrgPresenter(this);
        displayImageOptions = new DisplayImageOptions();
        displayImageOptions.setShowRound(true);
        return mRootView;
    }

    private void initViews(LayoutInflater inflater, @Nullable ViewGroup container) {
        mItems = new String[]{getString(R.string.get_photo_choose), getString(R.string.paizhao)};
        YLog.d(this.getClass().getSimpleName(), "onCreateView..");
        // Inflated without attaching; onCreateView returns it so the framework can attach it.
        mRootView = inflater.inflate(R.layout.org_create_yueyun, container, false);
        mImgLogo = (ImageView) mRootView.findViewById(R.id.img_logo);
        mTitle = (EditText) mRootView.findViewById(R.id.org_title);
        mContant = (EditText) mRootView.findViewById(R.id.org_subject);
        mRootView.findViewById(R.id.bt_submit).setOnClickListener(this);

        mImgLogo.setOnClickListener(mListener);

        TextView textView1 = (TextView) mRootView.findViewById(R.id.textView1);
        textView1.setText(R.string.create_propaganda_icon);

        mContant.setHint(R.string.create_propaganda_content);
    }

    /**
     * Fields are checked in order: logo, then title, then content. The first failure shows an
     * alert and stops the send.
     */
    public void doSend() {
        if (TextUtils.isEmpty(picPath)) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_org_logo), null);
            return;
        }

        // The length check uses the value after replaceBlank, while the empty check reads the text
        // field itself.
        mStrTitle = StringCommonUtil.replaceBlank(mTitle.getText().toString());
        if (StringCommonUtil.isTextEmpte(mTitle)) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_propaganda_title), null);
            return;

        }
        if (mStrTitle.length() < 2) {
            showAlertConfirmTip(getResources().getString(R.string.str_org_name_short), null);
            return;
        }

        // Content is kept as typed, without replaceBlank; anything shorter than 2 characters is
        // rejected below.
        mStrContent = mContant.getText().toString();
        if (StringCommonUtil.isTextEmpte(mContant)) {
            showAlertConfirmTip(getResources().getString(R.string.error_tip_input_org_content), null);
            return;
        }

        if (mStrContent.length() < 2) {
            showAlertConfirmTip(getResources().getString(R.string.str_org_subject_short), null);
            return;
        }
        // The progress stays up until the upload fails or the presenter's callback dismisses it.
        showProgress(R.string.pub_wait);

        FileParam mLogoFile = new FileParam();
        // The file id and the path are both derived from the crop file name.
        String fileIdByName = YFileHelper.getFileIdByName(picPath);
        mLogoFile.setFileId(fileIdByName);// 文件ID
        mLogoFile.setFileType(1);// 文件类型
        mLogoFile.setFileName(picPath);
        String path = YFileHelper.getPathByName(mLogoFile.getFileName());
        mLogoFile.setPath(path);// 文件路径

        // Completion is reported to uploadObserver; the create request is sent only from its
        // onSuccess.
        YueyunClient.getFTransManager().upload(mLogoFile.getFileId(), "2",
                mLogoFile.getFileType(), mLogoFile.getPath(), uploadObserver);
    }

    @Override
    protected void onCropComplete() {
        // Stores the crop file name; the image loader is given the file id derived from it, with
        // round display.
        picPath = getCropPicName();
        YImageLoader.getInstance().displayImage(YFileHelper.getFileIdByName(picPath), mImgLogo, this.displayImageOptions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    /**
     * Shared by the logo view and the menu dialog. The logo opens the menu, and the two menu items
     * either choose a photo or take one.
     */
    View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.item1) {
                choosePhotoAndCrop();
            }
            if (view.getId() == R.id.item2) {
                // Both camera and storage permissions are required. If either is missing, both are
                // requested, and permissionListener continues on success.
                if (AndPermission.hasPermission(getActivity(), Manifest.permission.CAMERA)
                        && AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    takePhotoAndCrop();
                } else {
                    reqCameraPermission();
                }
            }
            if (view.getId() == R.id.img_logo) {
                DialogUtil.showMenuDialog(getActivity(), mListener, true, mItems);
            }

            if (view.getId() == R.id.invite_member) {
            }
        }
    };

    private void reqCameraPermission() {
        AndPermission.with(this).requestCode(REQ_CODE_PERMISSION_CAMERA).
                permission(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).
                rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(getContext(), rationale).show();
                    }
                }).
                send();
    }

    /**
     * Back is handled exactly like the title bar's left button.
     */
    public void onBackPressed() {
        onTitleLeftClick(null);
    }

    public void onTitleLeftClick(View v) {
        // With title, content and logo all empty, the screen closes without asking.
        if (TextUtils.isEmpty(mTitle.getText()) && TextUtils.isEmpty(mContant.getText()) && TextUtils.isEmpty(picPath)) {
            getActivity().finish();
            return;
        }
        DialogUtil.showTwoButtonDialog(getActivity(), new DialogUtil.DialogParams(null, getString(R.string.exit_create_org),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only the confirm button finishes the activity.
                        if (view.getId() == R.id.dialog_sure_btn) {
                            getActivity().finish();
                        }
                    }
                }));
    }

    /**
     * Receives nonzero error codes from the presenter's callback.
     */
    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(CreateOrgContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Called by the presenter after a successful create; it shows a tip and closes the activity.
     */
    @Override
    public void handleCreate() {
        showTip(getString(R.string.create_org_ok));
        getActivity().finish();
    }

    /**
     * Detaching the presenter means later presenter callbacks find view null, and the upload
     * observer returns early once presenter is null.
     */
    @Override
    public void onDestroy() {
        presenter.recycle();
        setPresenter(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_submit) {
            doSend();
        }
    }
}
