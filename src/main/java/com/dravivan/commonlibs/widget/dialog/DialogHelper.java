package com.dravivan.commonlibs.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dravivan.commonlibs.R;

/**
 * Tip, confirm and progress dialogs for one screen. It keeps one progress dialog, reused by
 * later showProgress calls until dismissProgress.
 */
public class DialogHelper {
    private ProgressDialog mProgressDialog;

    /**
     * Message with cancel and sure. Each button closes the dialog, then calls its listener, if
     * any. cancelable: whether back closes the dialog (without calling a listener).
     */
    public Dialog showAlertTip(Context context, String tipMsg, final DialogListener confirmListener,
                             final DialogListener cancelListener, boolean cancelable) {
        final Dialog dialog = DialogUtil.createDialog(context, R.layout.common_dialog_alert);
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.common_dialog_content)).setText(tipMsg);
        dialog.findViewById(R.id.dialog_cancel_btn).setOnClickListener(click(dialog, cancelListener));
        dialog.findViewById(R.id.dialog_sure_btn).setOnClickListener(click(dialog, confirmListener));
        DialogUtil.show(context, dialog);
        return dialog;
    }

    /**
     * Message with a single sure button, which closes the dialog and calls the listener, if any.
     */
    public void showAlertConfirmTip(Context context, String tipMsg, DialogListener confirmListener) {
        showAlertConfirmTip(context, tipMsg, confirmListener, true);
    }

    public void showAlertConfirmTip(Context context, String tipMsg, DialogListener confirmListener, boolean cancelable) {
        final Dialog dialog = DialogUtil.createDialog(context, R.layout.common_dialog_alert);
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.common_dialog_content)).setText(tipMsg);
        dialog.findViewById(R.id.dialog_cancel_btn).setVisibility(View.GONE);
        dialog.findViewById(R.id.common_dialog_button_divider).setVisibility(View.GONE);
        dialog.findViewById(R.id.dialog_sure_btn).setOnClickListener(click(dialog, confirmListener));
        DialogUtil.show(context, dialog);
    }

    /**
     * A spinner with message, not closed by touching outside; back closes it.
     */
    public void showProgress(Context context, String message) {
        showProgress(context, message, null);
    }

    /**
     * As showProgress(context, message); listener hears when back closes it.
     */
    public void showProgress(Context context, String message, DialogInterface.OnCancelListener listener) {
        if (!DialogUtil.canShow(context)) {
            return;
        }
        if (mProgressDialog == null || mProgressDialog.getContext() == null
                || DialogUtil.findActivity(mProgressDialog.getContext()) != DialogUtil.findActivity(context)) {
            dismissProgress();
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(message == null ? context.getString(R.string.common_progress_wait) : message);
        mProgressDialog.setOnCancelListener(listener);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window is already gone with its activity.
            }
        }
    }

    public int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A titled tip with one sure button that just closes it.
     */
    public static void showTip(Context context, String msg) {
        if (!DialogUtil.canShow(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.common_dialog_tip)
                .setMessage(msg)
                .setPositiveButton(R.string.common_dialog_sure, null)
                .show();
    }

    /**
     * A plain list of items; a tap closes it and reports the position to itemClick.
     */
    public void showMemu(Context context, String[] items, DialogInterface.OnClickListener itemClick) {
        if (!DialogUtil.canShow(context)) {
            return;
        }
        new AlertDialog.Builder(context).setItems(items, itemClick).show();
    }

    /**
     * As showMemu with the items of the string-array resource itemIds.
     */
    public void showMemu(Context context, int itemIds, DialogInterface.OnClickListener itemClick) {
        showMemu(context, context.getResources().getStringArray(itemIds), itemClick);
    }

    private static View.OnClickListener click(final Dialog dialog, final DialogListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDialogClick(v);
                }
            }
        };
    }
}
