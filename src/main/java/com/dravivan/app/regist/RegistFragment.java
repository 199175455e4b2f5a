/*
 * Drives a sign-up form in which the user first requests a verification code for a phone number
 * and then submits name, phone, code and password. getCode checks the phone format and asks the
 * auth service whether the number may register. notifyCallBack handles that reply: it starts a
 * two-minute countdown on the code button, requests the code, and later stores the code that the
 * delivery reply returns. Submission is accepted only when the phone field still equals the number
 * used for the code and the typed code numerically equals the stored one. The fragment stays
 * registered as a notifier from onCreate until onDestroy, and flag keeps code requests from
 * overlapping.
 */
package com.dravivan.app.regist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.UserProtocolActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;

/**
 * Receives UIData replies both as the notifier registered in onCreate and as the callback passed
 * to each auth request, so notifyCallBack tells them apart only by function id.
 */
public class RegistFragment extends BaseFragment implements View.OnClickListener, INotifyCallBack<UIData> {


    private TextView mTvGetCode;
    private TextView mBtRegist;
    private ImageView mIvLast;
    private ImageView mIvLogo;
    private ImageView mIvSelect;
    /**
     * Phone number captured when a code was requested; submission is refused unless the phone
     * field still equals it, so a code fetched for one number cannot be used with another.
     */
    private String mPhoneNum;
    /**
     * Code string taken from the delivery reply; it stays null until that reply arrives, and while
     * it is null every submit fails the code check.
     */
    private String mCode;
    private CountDownTimerUtils mMCountDownTimerUtils;
    private RelativeLayout mRlPwd;
    private EditText mEtWriterName;
    private EditText mEtWriterPhone;
    private EditText mEtWriterCode;
    private EditText mEtWriterPwd;
    /**
     * True while the password is shown as plain text; each tap on the password row flips it and
     * swaps the icon.
     */
    private boolean isHide = false;
    /**
     * Blocks overlapping code requests: cleared when a request starts, and set again on an invalid
     * phone number, a failed phone check or the code delivery reply.
     */
    private boolean flag = true;

    /**
     * Stores param under the "param" key in the arguments bundle; nothing in this class reads it
     * back.
     */
    public static RegistFragment newInstance(String param) {
        RegistFragment newFragment = new RegistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param", param);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here pairs with unRegistNotifier in onDestroy, so registration replies reach
        // the fragment for its whole lifetime and not only while its view exists.
        super.onCreate(savedInstanceState);
        //注册结果通知
        YueyunClient.getAuthService().registNotifier(268435462, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YueyunClient.getAuthService().unRegistNotifier(268435462, this);
        // The timer is only created in initView, so it can be null if no view was ever made;
        // cancelling stops a countdown that is still running.
        if (mMCountDownTimerUtils != null) {
            mMCountDownTimerUtils.cancel();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_regist, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        TitleModule titleModule = new TitleModule(view.findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.login_enter_nick_title));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mEtWriterName = (EditText) view.findViewById(R.id.et_writer_name);
        mEtWriterPhone = (EditText) view.findViewById(R.id.et_writer_phone);
        mEtWriterCode = (EditText) view.findViewById(R.id.et_writer_code);
        mEtWriterPwd = (EditText) view.findViewById(R.id.et_writer_pwd);
        mTvGetCode = (TextView) view.findViewById(R.id.tv_get_code);
        mBtRegist = (TextView) view.findViewById(R.id.bt_regist);
        mRlPwd = (RelativeLayout) view.findViewById(R.id.rl_pwd);
        mIvLast = (ImageView) view.findViewById(R.id.iv_last);
        mIvLogo = (ImageView) view.findViewById(R.id.iv_logo);
        mIvSelect = (ImageView) view.findViewById(R.id.iv_select);
        // Countdown on the get-code button: 2 * 60 * 1000 = 120000 ms in total with a 1000 ms
        // tick, which gives 120 ticks.
        mMCountDownTimerUtils = new CountDownTimerUtils(mTvGetCode, 2 * 60 * 1000L, 1000L);


        mTvGetCode.setOnClickListener(this);
        mBtRegist.setOnClickListener(this);
        mRlPwd.setOnClickListener(this);
        view.findViewById(R.id.tv_user_protocol).setOnClickListener(this);

        //logo图片显示
        mIvLogo.setImageResource(R.drawable.banshou_logo);

    }


    @Override
    public void onClick(View v) {
        //获取验证码
        if (v.getId() == R.id.tv_get_code) {

            // Two quick taps send only one phone check, because the first tap clears flag before
            // getCode runs.
            if (flag) {
                flag = false;
                getCode();
            }
        } else if (v.getId() == R.id.bt_regist) {

            //姓名
            String writeNameText = mEtWriterName.getText().toString().trim();
            //手机号
            String writePhoneText = mEtWriterPhone.getText().toString().trim();
            //验证码
            String writeCodeText = mEtWriterCode.getText().toString().trim();
            //密码
            String writeNextPedText = mEtWriterPwd.getText().toString().trim();

            if (TextUtils.isEmpty(writeNameText)) {
                ToastUtils.showMessage(getString(R.string.str_pls_ent_nick));
                return;
            }

            if (TextUtils.isEmpty(writePhoneText)) {
                ToastUtils.showMessage(getString(R.string.str_pls_ent_phone));
                return;
            }

            //手机号需与获取验证码时一致
            if (!writePhoneText.equals(mPhoneNum)) {
                ToastUtils.showMessage(getString(R.string.str_pls_ent_phone_two));
                return;
            }

            //验证码
            boolean codeMatch;
            try {
                // The codes are compared as integers, so leading zeros do not count: "0123" and
                // "123" both parse to 123 and match. Non-numeric text or a value outside the int
                // range throws and is treated as a mismatch.
                codeMatch = !TextUtils.isEmpty(mCode) && !TextUtils.isEmpty(writeCodeText) && (Integer.parseInt(writeCodeText) == Integer.parseInt(mCode));
            } catch (NumberFormatException e) {
                codeMatch = false;
            }
            if (!codeMatch) {
                ToastUtils.showMessage(getString(R.string.str_code));
                return;
            }
            // The empty branch is the pass case: the trimmed password needs at least six
            // characters, so "abc12" (five) shows the length message and stops.
            if (!TextUtils.isEmpty(writeNextPedText) && writeNextPedText.length() >= 6) {

            } else {
                ToastUtils.showMessage(getString(R.string.edit_psdlen_len));
                return;
            }
            // The reply to reqRegist arrives in notifyCallBack, which dismisses this progress
            // dialog and opens the login screen on success.
            showProgress(R.string.regist);
            YueyunClient.getAuthService().reqRegist(writePhoneText, writeNextPedText, writeCodeText, writeNameText, this);
        } else if (v.getId() == R.id.rl_pwd) {
            if (isHide) {
                //是否显示密码
                mIvLast.setImageResource(R.drawable.xuehao_regist_lash);
                mEtWriterPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isHide = false;
            } else {
                mIvLast.setImageResource(R.drawable.xuehao_regist_look);
                mEtWriterPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isHide = true;
            }
        } else if (v.getId() == R.id.tv_user_protocol) {//用户协议
            // Opens the user agreement page at the URL held in OkHttpUtils, using a fixed title.
            UserProtocolActivity.actionLuanch(getActivity(), "用户协议", OkHttpUtils.userProtocolUrl, false,false);
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        //手机号
        mPhoneNum = mEtWriterPhone.getText().toString().trim();

        // No reply will come for a number rejected here, so flag is reset now to let the user try
        // again.
        if (!StringCommonUtil.isMobileNO1(mPhoneNum)) {
            ToastUtils.showMessage(getString(R.string.str_pls_ent_phone));
            flag = true;
            return;
        }
        showProgress("正在检测手机号...");
        // The reply goes to notifyCallBack and takes the phone-check branch there.
        YueyunClient.getAuthService().reqCheckPhoneNumRegist(mPhoneNum, this);
    }

    @Override
    public void notifyCallBack(UIData uiData) {
        // Ends handling early when isInvalid() reports true, before the progress dialog or the
        // activity is touched.
        if (isInvalid()) {
            return;
        }

        dismissProgress();

        //手机号是否可注册
        if (uiData.getFuncId() == 268435461) {

            // On failure the tip is posted to the UI thread and flag is reset so another code
            // request can be made.
            if (uiData.getErrorCode() != 0) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTip(ResourceUtil.getErrorString(uiData.getErrorCode()));
                    }
                });
                flag = true;
            } else if (uiData.getErrorCode() == 0) {
                //按钮进行计时
                mMCountDownTimerUtils.start();
                // The countdown starts before the code request is sent with the saved phone
                // number; that request's reply takes the next branch.
                YueyunClient.getAuthService().reqGetCode(YueyunConfigs.PRODUCT_ID, YueyunConfigs.APP_MAIN_VERSION, YueyunConfigs.APP_SUB_VERSION, 2, mPhoneNum, this);
            }

        } else if (uiData.getFuncId() == 268435460) {
            //验证码下发结果

            if (uiData.getErrorCode() != 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTip(ResourceUtil.getErrorString(uiData.getErrorCode()));
                    }
                });

            }

            // mCode is taken from the reply data even when its error code is nonzero, and flag is
            // reset in both cases.
            mCode = (String) uiData.getData();
            flag = true;

        }

        //注册或登录结果
        if (uiData.getFuncId() == 268435462 || uiData.getFuncId() == 268435457) {
            // This check runs independently of the branches above and covers both listed ids, one
            // of which is the id registered in onCreate; on error only a tip is shown.
            if (uiData.getErrorCode() != 0) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showTip(ResourceUtil.getErrorString(uiData.getErrorCode()));
                    }
                });
            } else {
                dismissProgress();
                ToastUtils.showMessage("注册成功");
                try {
                    // LoginActivity is looked up by name, so if the class is missing the stack
                    // trace is printed and the user stays on this screen.
                    Intent intent = new Intent(getActivity(), Class.forName("com.dravivan.app.login.LoginActivity"));
                    //清除登录界面之上的界面 防止创建多个界面页面
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
