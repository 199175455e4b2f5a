/*
 * Builds the dialog once at construction, and only show() displays it. Its positive button calls
 * openSetting, which leaves the result to come back under mRequestCode once the user returns from
 * settings. Callers may swap the negative button before showing it.
 */
package com.dravivan.commonlibs.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.dravivan.commonlibs.R;

/**
 * Tells the user that a permission was refused for good and offers the app's system settings
 * page, opened for result with the given request code.
 */
public class SettingDialog {
    private final AlertDialog.Builder mBuilder;
    private final Activity mActivity;
    /**
     * May be null, in which case the activity starts the settings page and gets its result.
     */
    private final Fragment mFragment;
    private final int mRequestCode;

    SettingDialog(Activity activity, Fragment fragment, int requestCode) {
        mActivity = activity;
        mFragment = fragment;
        mRequestCode = requestCode;
        // Not cancelable, so back and outside taps do nothing, and only the two buttons close the
        // dialog.
        mBuilder = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(R.string.common_permission_title)
                .setMessage(R.string.common_permission_setting_message)
                .setPositiveButton(R.string.common_permission_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSetting();
                    }
                })
                .setNegativeButton(R.string.common_dialog_cancel, null);
    }

    /**
     * Replaces the cancel button's text and action.
     */
    public SettingDialog setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(textRes, listener);
        return this;
    }

    public void show() {
        // A finishing activity's window can no longer host a dialog, so nothing is shown then.
        if (!mActivity.isFinishing()) {
            mBuilder.show();
        }
    }

    private void openSetting() {
        // A "package:" URI with this app's package name selects its own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mActivity.getPackageName(), null));
        // A fragment is preferred, so its onActivityResult receives mRequestCode.
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, mRequestCode);
        } else {
            mActivity.startActivityForResult(intent, mRequestCode);
        }
    }
}
