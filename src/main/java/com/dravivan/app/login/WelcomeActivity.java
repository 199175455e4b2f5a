/*
 * Start screen that shows a GIF taken from a server response, asks for basic permissions and then
 * routes to the main screen or the login screen. Once the permission request is handled, mRunnable
 * is posted on the main handler to call jump after 3000 ms. The skip button, a tap on the GIF and
 * certain login notifications remove that runnable first. The GIF's image and link come from an
 * HTTP request; the image is shown from a local file, or downloaded and shown when the download
 * finishes. Login notifications with code 7 or 261 send the user to the login screen with the last
 * account instead.
 */
package com.dravivan.app.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.dravivan.app.R;
import com.dravivan.commonlibs.permission.AndPermission;
import com.dravivan.commonlibs.permission.PermissionNo;
import com.dravivan.commonlibs.permission.PermissionYes;
import com.dravivan.commonlibs.permission.Rationale;
import com.dravivan.commonlibs.permission.RationaleListener;
import com.dravivan.commonlibs.permission.SettingDialog;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.org.UserProtocolActivity;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.UINotify;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.auth.AuthService;
import com.dravivan.sdklib.yueyunsdk.auth.entities.LoginRecord;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransObserver;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FileTransferParam;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    private static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";
    /**
     * 没有权限的请求码。
     */
    private static final int REQ_CODE_BASIC_PERMISSION = 100;
    private static final int REQUEST_CODE_SETTING = 300;
    private static final int REQUEST_CODE_WELCOME = 1000;

    private GifImageView mGif_picture;
    private String mUrl;
    /**
     * Both handled codes act the same way: they toast the error text, cancel the pending jump so
     * it cannot also fire, and open the login screen with the last recorded account before
     * finishing.
     */
    private UINotify mNotify = new UINotify<UIData>() {
        @Override
        public void notify(UIData uiData) {
            if (uiData.getFuncId() == AuthService.NOTIFY_LOGIN) {
                int data = (Integer) uiData.getData();
                if (data == 7) {
                    ToastUtils.showMessage(ResourceUtil.getErrorString(data));
                    HandlerUtil.getMainHandler().removeCallbacks(mRunnable);
                    LoginRecord record = YueyunClient.getAuthService().queryLastLoginUser();
                    YLog.d("account:" + record.getAccount() + " iid:" + record.getIid());
                    LoginActivity.jump(WelcomeActivity.this, record.getAccount());
                    finish();
                } else if (data == 261) {

                    ToastUtils.showMessage(ResourceUtil.getErrorString(data));
                    HandlerUtil.getMainHandler().removeCallbacks(mRunnable);
                    LoginRecord record = YueyunClient.getAuthService().queryLastLoginUser();
                    LoginActivity.jump(WelcomeActivity.this, record.getAccount());
                    finish();
                }

            }
        }
    };
    /**
     * The parsed pair gives the image URL first and the click-through URL second; if the pair is
     * null or either part is empty, nothing is shown and the GIF gets no click listener.
     */
    private OkHttpUtils.ResultCallback<String> mResultCallback = new OkHttpUtils.ResultCallback<String>() {
        @Override
        public void onSuccess(String response) {
            Pair<String,String> advertising = YueyunClient.getAuthService().getAdvertising(response);
            if (advertising == null) {
                return;
            }
            String advertisingUrl = advertising.first;
            mUrl = advertising.second;
            if (TextUtils.isEmpty(advertisingUrl)) {
                return;
            }

            if (TextUtils.isEmpty(mUrl)) {
                return;
            }
            // The local file name is the image URL with .gif appended, so an image already
            // downloaded is reused without a new download.
            String fileName = advertisingUrl+".gif";
            String filePath = YFileHelper.getPathByName(fileName);
            File file = new File(filePath);
            if (!file.exists()) {
                YueyunClient.getFTransManager().download(advertisingUrl,
                        "2", 1,
                        filePath, fileDownloadObserver);
            }else {
                mGif_picture.setImageURI(Uri.fromFile(file));
            }
            // The click listener is set whether the image was cached or is still downloading, so a
            // tap can open the link before the GIF appears.
            mGif_picture.setOnClickListener(WelcomeActivity.this);
        }

        @Override
        public void onFailure(Exception e) {

        }
    };

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            jump();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is started again from the launcher on top of an existing task, it
        // closes at once and leaves the running screens as they are.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        setContentView(R.layout.activity_welcome_layout);
        // Registered before permissions are requested so that login notifications can cancel the
        // delayed jump; it is removed in onDestroy.
        YueyunClient.getAuthService().registNotifier(AuthService.NOTIFY_LOGIN, mNotify);
        mGif_picture = (GifImageView) findViewById(R.id.gif_picture);
        findViewById(R.id.next).setOnClickListener(this);
        OkHttpUtils.get(OkHttpUtils.getAdvertisingString+ YueyunConfigs.PRODUCT_ID, mResultCallback);
        requestBaiscPermission();
        YueyunClient.initPushToken(this, XIAOMI_APP_ID, XIAOMI_APP_KEY);
    }

    private void requestBaiscPermission() {
        // Requests phone state, storage read and write, and coarse and fine location; the results
        // come back through onRequestPermissionsResult to the methods annotated with
        // REQ_CODE_BASIC_PERMISSION.
        AndPermission.with(this)
                .requestCode(REQ_CODE_BASIC_PERMISSION)
                .permission(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(WelcomeActivity.this, rationale).show();
                    }
                })
                .send();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to AndPermission, which dispatches them to getMultiYes or getMultiNo.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionYes(REQ_CODE_BASIC_PERMISSION)
    private void getMultiYes(List<String> grantedPermissions) {
        jumpDelay();
    }

    private void jumpDelay() {
        // jump runs 3000 ms later unless a skip, a GIF tap, a login notification or onDestroy
        // removes the runnable first.
        HandlerUtil.getMainHandler().postDelayed(mRunnable, 3000);
    }


    private void jump() {
        // Only an online, non-tourist session goes to the main screen; a tourist session or no
        // session goes to login, and the welcome screen finishes either way.
        boolean isOnline = YueyunClient.isLoginStatus(this);
        boolean isTouristLogin = YueyunClient.isTouristLogin();
        if (isOnline && !isTouristLogin) {
            ActivityRouter.jump(this, "com.dravivan.app.main.MainActivity");
        } else {
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            startActivity(intent);
        }
        finish();
    }


    @PermissionNo(REQ_CODE_BASIC_PERMISSION)
    private void getMultiNo(List<String> deniedPermissions) {
        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            // The dialog's cancel button and the return from the settings screen
            // (REQUEST_CODE_SETTING in onActivityResult) both lead to the delayed jump, so the app
            // moves on whether or not the permission is then granted. Permissions that are not
            // permanently denied go straight to the delayed jump.
            SettingDialog settingDialog = AndPermission.defaultSettingDialog(this, REQUEST_CODE_SETTING);
            settingDialog.setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    jumpDelay();
                }
            });
            settingDialog.show();

        } else {
            jumpDelay();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SETTING) {
            jumpDelay();
        }else if (requestCode == REQUEST_CODE_WELCOME) {
            // Returning from the GIF's link page skips the delay and routes at once.
            jump();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable stops a pending jump from starting a screen after this one is
        // gone.
        HandlerUtil.getMainHandler().removeCallbacks(mRunnable);
        YueyunClient.getAuthService().unRegistNotifier(AuthService.NOTIFY_LOGIN, mNotify);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            // Skip cancels the timer and routes immediately.
            HandlerUtil.getMainHandler().removeCallbacks(mRunnable);
            jump();
        } else if(v.getId() == R.id.gif_picture) {
            // The timer stays cancelled while the link page is open; routing resumes in
            // onActivityResult when that page returns with REQUEST_CODE_WELCOME.
            HandlerUtil.getMainHandler().removeCallbacks(mRunnable);
            Intent intent = new Intent(this, UserProtocolActivity.class);
            intent.putExtra("URL", mUrl);
            intent.putExtra("TITLE", "");
            startActivityForResult(intent, REQUEST_CODE_WELCOME);
        }

    }

    private FTransObserver fileDownloadObserver = new FTransObserver() {
        @Override
        public void onSuccess(final FileTransferParam param, int state) {
            // The finished task record is removed by file path, and the image update is posted to
            // the UI thread, since views may only be changed there. Failure, progress, cancel and
            // other events are ignored, so a failed download leaves the GIF view as it was.
            YueyunClient.getFTransManager().delelteOneSuccessTask(param.getFilePath());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGif_picture.setImageURI(Uri.fromFile(new File(param.getFilePath())));
                }
            });

        }

        @Override
        public void onFailure(FileTransferParam param, int errorCode) {

        }

        @Override
        public void onProgress(FileTransferParam param, long currentSize, long totalSize) {

        }

        @Override
        public void onCancel(FileTransferParam param, int errorCode) {

        }

        @Override
        public void onOtherEvent(FileTransferParam param, int eventType) {

        }
    };

}
