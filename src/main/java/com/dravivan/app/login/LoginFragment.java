/*
 * Login screen that takes an account and password, or a tourist sign-in, and sends the request
 * through the auth service. It opens the main screen once the login reply succeeds. A shared
 * isLogin flag blocks a second request until notifyCallBack clears it. Separately, a notifier
 * registered in onCreateView and removed in onDestroyView watches login notifications; on error
 * code 261 it fetches upgrade info and shows an update dialog. Other buttons open the password
 * reset or registration page, or fetch a phone number over HTTP and open the dialer with it.
 */
package com.dravivan.app.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.app.main.MainActivity;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.auth.AuthService;
import com.dravivan.sdklib.yueyunsdk.auth.entities.LoginRecord;
import com.dravivan.sdklib.yueyunsdk.auth.entities.VersionInfo;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

public class LoginFragment extends BaseFragment implements View.OnClickListener ,INotifyCallBack<UIData> {
    private static final String TAG = LoginFragment.class.getSimpleName();
    private EditText etUserAccount;
    private EditText etPassword;
    private boolean isLogin = false;

    private Dialog updateDialog;
    /**
     * Handles the phone-number request from the call button: the auth service extracts the number
     * from the response body and the dialer opens with that number filled in; a failed request
     * only shows a toast.
     */
    private OkHttpUtils.ResultCallback<String> mResultCallbackTwo = new OkHttpUtils.ResultCallback<String>() {
        @Override
        public void onSuccess(String response) {
            String phoneNumber = YueyunClient.getAuthService().getPhoneNumber(response);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneNumber);
            intent.setData(data);
            startActivity(intent);
        }

        @Override
        public void onFailure(Exception e) {
            ToastUtils.showMessage("网络异常...");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // The kindergarten and Rd configurations get a customised layout and every other product
        // uses the standard one; both layouts must hold every view id looked up below.
        if (YueyunConfigs.isKindergarten() || YueyunConfigs.isRd()) {
            view = inflater.inflate(R.layout.frag_common_login_green_customization, container, false);
        } else {
            view = inflater.inflate(R.layout.frag_common_login_green, container,
                    false);
        }
        // Registered here and removed in onDestroyView, so the upgrade listener lives only as long
        // as the view.
        YueyunClient.getAuthService().registNotifiers(mNotifier, AuthService.NOTIFY_LOGIN);
        View btnLogin = view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        etUserAccount = (EditText)view.findViewById(R.id.et_user_name);
        etPassword = (EditText)view.findViewById(R.id.et_password);
        TextView textView = (TextView) view.findViewById(R.id.mis_pwd);
        textView.setOnClickListener(this);
        View tourLogin = view.findViewById(R.id.touristLtogin);
        tourLogin.setOnClickListener(this);
        View regist = view.findViewById(R.id.btn_regist);
        regist.setOnClickListener(this);
        View callPhone = view.findViewById(R.id.tv_call_phone);
        callPhone.setOnClickListener(this);
        // The Yl product hides the registration button; the other buttons stay as they are.
        if(ProductConfig.isYl()){
            regist.setVisibility(View.GONE);
        }
        // An account passed by the launching activity fills the field and moves focus to the
        // password. loadData runs before this, so a passed account replaces the last login
        // record.
        loadData();
        String account = getActivity().getIntent().getStringExtra("LOGIN_ACCOUNT");
        if (!TextUtils.isEmpty(account)) {
            etUserAccount.setText(account);
            etPassword.setText("");
            etPassword.requestFocus();
        }
        return view;
    }
    /**
     * Fills the account field with the last recorded login, and the password field is left as it
     * is.
     */
    private void loadData() {
        LoginRecord lastLoginUser = YueyunClient.getAuthService().queryLastLoginUser();
        YLog.d("last login user:"+lastLoginUser.toString());
        etUserAccount.setText(lastLoginUser.getAccount());
    }
    private void doLogin() {
        String userName = etUserAccount.getText().toString();
        String passWord = etPassword.getText().toString();
        // An empty account or password stops here with a toast and no request, and isLogin is left
        // untouched.
        if(TextUtils.isEmpty(userName)||TextUtils.isEmpty(passWord)){
            ToastUtils.showMessage("请输入账号或密码...");
            return;
        }
        // isLogin is set before the request and cleared only in notifyCallBack, so repeated taps
        // while waiting send a single request.
        if(!isLogin) {
            isLogin = true;

            showProgress(getActivity().getString(R.string.login_wait), null);
            // This fragment is the callback, so the reply arrives in notifyCallBack.
            YueyunClient.getAuthService().reqLogin(userName, passWord, true, true, this);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_login){
            doLogin();
        }else if(v.getId() == R.id.mis_pwd) {
            // Reset and registration open the same activity; the two differ only in VIEW_TYPE (1
            // versus 4) and IS_REGIST (false versus true).
            Bundle params = new Bundle();
            params.putInt("VIEW_TYPE", 1);
            params.putString("VIEW_PARAM", null);
            params.putBoolean("IS_REGIST", false);
            ActivityRouter.jump(getActivity(), "com.dravivan.app.regist.RegistAndResetPasswordActivity", params);
        }else if(v.getId()==R.id.btn_regist){
            Bundle params = new Bundle();
            params.putInt("VIEW_TYPE", 4);
            params.putString("VIEW_PARAM", null);
            params.putBoolean("IS_REGIST", true);
            ActivityRouter.jump(getActivity(), "com.dravivan.app.regist.RegistAndResetPasswordActivity", params);
        }else if(v.getId()==R.id.tv_call_phone){
            OkHttpUtils.get(OkHttpUtils.getPhoneNumber,mResultCallbackTwo);
        } else if (v.getId() == R.id.touristLtogin) {
            // Tourist login shares the isLogin guard, so it cannot overlap a normal login.
            if(!isLogin){
                isLogin = true;
                showProgress("请稍等");
                YueyunClient.getAuthService().reqTouristLogin(this);
            }
        }

    }
    /**登录成功跳转 */
    private void jumpToMainActivity() {
        Intent toMainTab = new Intent(getActivity(), MainActivity.class);
        startActivity(toMainTab);
        // Finishing the activity removes the login screen from the back stack, so Back from the
        // main screen does not return here; the transition override follows so that it applies to
        // this switch.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);

    }

    @Override
    public void notifyCallBack(UIData uiData) {
        // The progress indicator and the isLogin guard are cleared before the isInvalid check, so
        // a new attempt is possible even when the reply is otherwise ignored.
        dismissProgress();
        isLogin = false;
        if(!isInvalid()) {
            // A response error shows a toast for its code whatever the function id. Otherwise only
            // function id 301989889 is handled: success opens the main screen, and any other
            // result shows the error string for its code.
            if(uiData.isRspError()){
                showErrorToast(uiData.getErrorCode());
            }else{
                switch(uiData.getFuncId()){
                    // 登录
                    case 301989889:
                        if (uiData.isRspSuccess()) {
                            jumpToMainActivity();
                        }else{
                            ToastUtils.showMessage(ResourceUtil.getErrorString(uiData.getErrorCode()));
                        }
                        break;
                    default:break;

                }
            }


        }

    }

    /**
     * 显示更新版本的Dialog
     *
     * @param updateDesc 更新描述
     *
     * @param isForceUpdate 是否强制更新true：强制更新 false:不强制更新
     *
     * @param onClickListener 点击确定btn的监听器
     *
     * @param onKeyListener 监听返回按钮同步
     */
    public void showUpdateVersionDialog(String updateDesc, boolean isForceUpdate, View.OnClickListener onClickListener
            , DialogInterface.OnKeyListener onKeyListener) {
        // Any dialog already shown is closed first, so at most one update dialog exists at a time.
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        String title;
        String content = updateDesc;
        if (isForceUpdate) {
            title = getString(R.string.version_update_force);
        } else {
            title = getString(R.string.version_update_option);
        }
        DialogUtil.DialogParams dialogParams = new DialogUtil.DialogParams(title, content, onClickListener);
        dialogParams.setKeyListener(onKeyListener);
        updateDialog = DialogUtil.showUpdateVersionDialog(getActivity(), dialogParams);
        // A forced update makes the dialog non-cancelable, so Back and outside taps cannot close
        // it; the cancel button is hidden for both kinds of update.
        if(isForceUpdate){
            updateDialog.setCancelable(false);
        }
        TextView tvSure = (TextView) updateDialog.findViewById(R.id.dialog_sure_btn);
        TextView tvCancel = (TextView) updateDialog.findViewById(R.id.tv_cancel);
        tvCancel.setVisibility(View.GONE);
        tvSure.setText(getString(R.string.update_action_tip));
    }

    INotifyCallBack mNotifier = new INotifyCallBack() {
        public void notifyCallBack(Object paramObject) {
            UIData data = (UIData) paramObject;
            switch (data.getFuncId()) {
                // 版本升级通知
                case AuthService.NOTIFY_LOGIN:
                    // The notification data is read as an Integer error code, and only 261 is
                    // acted on.
                    int errorCode = (Integer) data.getData();
                    if (errorCode == 261) {
                        VersionInfo versionInfo = YueyunClient.getAuthService().getIsUpgrade();
                        showDialog(versionInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showDialog(final VersionInfo isUpgrade) {
        // A null VersionInfo shows nothing. The confirm button opens the upgrade URL in a viewing
        // activity and closes the dialog. The key listener returns false, so it consumes no key
        // events and the dialog's default handling applies.
        if (isUpgrade != null) {
            showUpdateVersionDialog(isUpgrade.getUpgradeDesc(), isUpgrade.forceUpdate(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(isUpgrade.getUpgradeUrl());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                    updateDialog.dismiss();
                }
            }, new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return false;
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView; the dialog is also closed so that it does not
        // outlive the view.
        YueyunClient.getAuthService().unRegistNotifiers(mNotifier, AuthService.NOTIFY_LOGIN);
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }
}
