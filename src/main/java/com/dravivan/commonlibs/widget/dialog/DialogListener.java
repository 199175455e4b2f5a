package com.dravivan.commonlibs.widget.dialog;

import android.view.View;

/**
 * A button of a DialogHelper dialog was pressed; the dialog is already dismissed.
 */
public interface DialogListener {
    /**
     * @param view the pressed button
     */
    void onDialogClick(View view);
}
