/*
 * Collects the current password and a new one typed twice and checks them on the device. Only then
 * does it send one change request to the auth service, with this activity as the callback. The
 * sending flag blocks a second request while one is in flight and is cleared when the reply
 * arrives, whatever the outcome. A successful reply sets the relogin result before finishing, so
 * the opener receives it. A failure leaves the screen open with an error toast so the user can try
 * again.
 */
package com.dravivan.im.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;

/**
 * Change my password: the old one and the new one twice. When the server has taken it the user
 * must log in again: the screen ends with result {@link #RESULT_RELOGIN} (11), and
 * SettingsActivity, which opened it for result, logs out.
 */
public class EdiePsdActivity extends BaseActivity implements INotifyCallBack<UIData> {
    public static final int RESULT_RELOGIN = 11;
    /**
     * Applies to the new password only; the old password is only checked for being non-empty.
     */
    private static final int MIN_LEN = 6;

    private EditText etOld, etNew, etConfirm;
    /**
     * True from the moment a request goes out until notifyCallBack runs; submit ignores taps in
     * between.
     */
    private boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        TitleModule title = new TitleModule(findViewById(R.id.title_container));
        title.setActionTitle(getString(R.string.pwd_title));
        title.showActionLeftIcon(true);
        title.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etOld = (EditText) findViewById(R.id.et_old_pwd);
        etNew = (EditText) findViewById(R.id.et_new_pwd);
        etConfirm = (EditText) findViewById(R.id.et_confirm_pwd);
        findViewById(R.id.btn_submit_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        if (sending) {
            return;
        }
        String old = etOld.getText().toString();
        String pwd = etNew.getText().toString();
        String confirm = etConfirm.getText().toString();
        // The checks run in this order and only the first failure is shown. For example, old
        // "abc123" and new "abc12" fail on length before the confirm text is compared. The
        // same-as-old check comes last, so it only fires on a new password that is long enough and
        // confirmed.
        if (TextUtils.isEmpty(old) || TextUtils.isEmpty(pwd)) {
            ToastUtils.showMessage(getString(R.string.pwd_empty));
        } else if (pwd.length() < MIN_LEN) {
            ToastUtils.showMessage(getString(R.string.pwd_too_short));
        } else if (!pwd.equals(confirm)) {
            ToastUtils.showMessage(getString(R.string.pwd_not_same));
        } else if (pwd.equals(old)) {
            ToastUtils.showMessage(getString(R.string.pwd_same_as_old));
        } else {
            sending = true;
            showProgress(getString(R.string.pwd_title));
            YueyunClient.getAuthService().reqModifyPassword(old, pwd, this);
        }
    }

    @Override
    public void notifyCallBack(UIData data) {
        // Cleared first so that after a failed reply the submit button can send again.
        sending = false;
        dismissProgress();
        if (data.isRspSuccess()) {
            ToastUtils.showMessage(getString(R.string.pwd_changed));
            // Set before finish so the result reaches the screen that started this one.
            setResult(RESULT_RELOGIN);
            finish();
        } else {
            showErrorToast(data.getErrorCode());
        }
    }
}
