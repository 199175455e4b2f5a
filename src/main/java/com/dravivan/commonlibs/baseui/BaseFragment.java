package com.dravivan.commonlibs.baseui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.dialog.DialogHelper;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;

/**
 * Base for the app's fragments, the counterpart of {@link BaseActivity}: progress, tip and alert
 * dialogs on the hosting activity, error toasts, and a validity check for callbacks that arrive
 * after the fragment left. The dialog calls may come from any thread: off the main thread they
 * are posted to it.
 */
public class BaseFragment extends Fragment {
    protected DialogHelper mDialogHelper = new DialogHelper();

    /**
     * True when a callback should no longer touch this fragment: it is not added or detached,
     * or its activity is gone or finishing.
     */
    public boolean isInvalid() {
        FragmentActivity activity = getActivity();
        return activity == null || activity.isFinishing() || !isAdded() || isDetached();
    }

    public void showProgress(String message) {
        showProgress(message, null);
    }

    public void showProgress(int msgRes) {
        if (getActivity() != null) {
            showProgress(getString(msgRes));
        }
    }

    public void showProgress(final String message, final DialogInterface.OnCancelListener listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!isInvalid()) {
                    mDialogHelper.showProgress(getActivity(), message, listener);
                }
            }
        });
    }

    public void dismissProgress() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mDialogHelper.dismissProgress();
            }
        });
    }

    /**
     * Toasts the text of errorCode (see ResourceUtil.getErrorString).
     */
    protected void showErrorToast(int errorCode) {
        ToastUtils.showMessage(ResourceUtil.getErrorString(errorCode));
    }

    public void showTip(final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!isInvalid()) {
                    DialogHelper.showTip(getActivity(), msg);
                }
            }
        });
    }

    protected void showAlertTip(String tipMsg, DialogListener confirmListener, DialogListener cancelListener) {
        showAlertTip(tipMsg, confirmListener, cancelListener, true);
    }

    /**
     * The alert with a sure and a cancel button; returns the dialog shown (its buttons are
     * dialog_sure_btn and dialog_cancel_btn), null when the fragment is no longer on screen.
     */
    protected Dialog showAlertTip(String tipMsg, DialogListener confirmListener, DialogListener cancelListener, boolean cancelable) {
        if (isInvalid()) {
            return null;
        }
        return mDialogHelper.showAlertTip(getActivity(), tipMsg, confirmListener, cancelListener, cancelable);
    }

    protected void showAlertConfirmTip(String tipMsg, DialogListener confirmListener) {
        showAlertConfirmTip(tipMsg, confirmListener, true);
    }

    protected void showAlertConfirmTip(String tipMsg, DialogListener confirmListener, boolean cancelable) {
        if (!isInvalid()) {
            mDialogHelper.showAlertConfirmTip(getActivity(), tipMsg, confirmListener, cancelable);
        }
    }

    /**
     * A plain list of items on the hosting activity; a tap reports the position to itemClick.
     */
    public void showMemu(String[] items, DialogInterface.OnClickListener itemClick) {
        if (!isInvalid()) {
            mDialogHelper.showMemu(getActivity(), items, itemClick);
        }
    }

    /**
     * As showMemu with the items of the string-array resource itemIds.
     */
    public void showMemu(int itemIds, DialogInterface.OnClickListener itemClick) {
        if (!isInvalid()) {
            mDialogHelper.showMemu(getActivity(), itemIds, itemClick);
        }
    }

    /**
     * Height of the system status bar in pixels, 0 when unknown.
     */
    public int getStatusBarHeight() {
        Context context = getActivity();
        if (context == null) {
            return 0;
        }
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public int dp2px(int dp) {
        return mDialogHelper.dp2px(getActivity(), dp);
    }

    public void hideSoftKeyboard() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HandlerUtil.getMainHandler().post(runnable);
        }
    }
}
