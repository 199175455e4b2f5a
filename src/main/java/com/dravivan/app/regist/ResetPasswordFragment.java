/*
 * The phone field gates both buttons: each click first checks the number, then either asks for a
 * code or sends the code with the new password. Both requests answer to this fragment's
 * notifyCallBack, which tells them apart by function id. A successful code answer starts the
 * countdown on the get-code text, and a successful reset answer closes the host activity.
 */
package com.dravivan.app.regist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;

/**
 * Forgotten password: a code is sent to the registered phone, then the new password is set.
 */
public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener, INotifyCallBack<UIData> {
    /** Code for a password reset; registration asks with 2. */
    private static final int CODE_TYPE_RESET = 1;

    private EditText mEtPhone;
    private EditText mEtCode;
    private EditText mEtPwd;
    private TextView mTvGetCode;
    private CountDownTimerUtils mCountDownTimerUtils;

    /**
     * The page parameter is stored in the arguments under "param", which the fragment keeps across
     * recreation.
     */
    public static ResetPasswordFragment newInstance(String param) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param", param);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        TitleModule titleModule = new TitleModule(view.findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.reset_password_title));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mEtPhone = (EditText) view.findViewById(R.id.et_reset_phone);
        mEtCode = (EditText) view.findViewById(R.id.et_reset_code);
        mEtPwd = (EditText) view.findViewById(R.id.et_reset_pwd);
        mTvGetCode = (TextView) view.findViewById(R.id.tv_reset_get_code);
        // 2 * 60 * 1000 = 120000 ms counted in 1000 ms steps, so the text starts at "120s" and
        // returns to its own label when the countdown ends.
        mCountDownTimerUtils = new CountDownTimerUtils(mTvGetCode, 2 * 60 * 1000L, 1000L);
        mTvGetCode.setOnClickListener(this);
        view.findViewById(R.id.bt_reset).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops a running countdown along with the view, so the timer no longer updates the old
        // text view.
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The number is checked before the clicked view's id, so an invalid number blocks both the
        // code request and the reset.
        String phone = mEtPhone.getText().toString().trim();
        if (!StringCommonUtil.isMobileNO1(phone)) {
            ToastUtils.showMessage(getString(R.string.str_pls_ent_phone));
            return;
        }
        if (v.getId() == R.id.tv_reset_get_code) {
            // Asks for a code of the reset kind. The countdown starts only when the answer
            // succeeds, not on the tap itself.
            YueyunClient.getAuthService().reqGetCode(YueyunConfigs.PRODUCT_ID, YueyunConfigs.APP_MAIN_VERSION,
                    YueyunConfigs.APP_SUB_VERSION, CODE_TYPE_RESET, phone, this);
        } else if (v.getId() == R.id.bt_reset) {
            String code = mEtCode.getText().toString().trim();
            String pwd = mEtPwd.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showMessage(getString(R.string.str_code));
                return;
            }
            // The length is measured after trimming, so "12345" is refused and "123456" is
            // accepted.
            if (pwd.length() < 6) {
                ToastUtils.showMessage(getString(R.string.edit_psdlen_len));
                return;
            }
            // Only the reset shows this progress dialog; notifyCallBack closes it whenever any
            // answer arrives.
            showProgress(getString(R.string.reset_password_wait));
            YueyunClient.getAuthService().reqResetPassword(phone, code, pwd, this);
        }
    }

    @Override
    public void notifyCallBack(UIData uiData) {
        // Answers for which isInvalid is true are dropped before any view is touched.
        if (isInvalid()) {
            return;
        }
        dismissProgress();
        // A nonzero error code shows its message and stops there, so after a failed code request
        // the get-code text stays usable.
        if (uiData.getErrorCode() != 0) {
            showTip(ResourceUtil.getErrorString(uiData.getErrorCode()));
        } else if (uiData.getFuncId() == 268435460) {
            mCountDownTimerUtils.start();
        } else if (uiData.getFuncId() == 268435463) {
            ToastUtils.showMessage(getString(R.string.reset_password_done));
            getActivity().finish();
        }
    }
}
