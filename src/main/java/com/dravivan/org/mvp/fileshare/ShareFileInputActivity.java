/*
 * Lets the user type text, saves it as a .txt file named after the current time, and returns that
 * name to the caller as the activity result. Callers start it for a result with one of the
 * actionLunch methods. The title bar's right action saves the file under a path built from the
 * ORG_ID and ORG_SHARE_FILE_DIR_ID extras. The left action and the back key ask for confirmation
 * before leaving when text has been entered.
 */
package com.dravivan.org.mvp.fileshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

import java.io.File;

/**
 * ShareFileInputActivity
 *
 * @description 共享文件创建文本文件页面
 */

public class ShareFileInputActivity extends BaseActivity implements View.OnClickListener {


    private TitleModule titleModule;

    private EditText editView;

    public static void actionLunch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ShareFileInputActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void actionLunch(Activity activity, int requestCode, String orgId, String dirId) {
        Intent intent = new Intent(activity, ShareFileInputActivity.class);
        // These two keys are read back in complete() to build the folder path the file is written
        // into.
        intent.putExtra("ORG_ID", orgId).putExtra("ORG_SHARE_FILE_DIR_ID", dirId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharefileinput_layout);
        initTitle();
        editView = (EditText) findViewById(R.id.txt_edit);
    }

    private void initTitle() {
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.str_sharefile_title));
        titleModule.setActionRightText(getString(R.string.app_comple));
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        // Both title actions report to this activity's onClick, which tells them apart by view id.
        titleModule.setEvent(this);
    }

    private void complete() {

        // The file name is the formatted current time plus ".txt". The same string is put in the
        // result, so the caller can locate the file.
        String tmpName = DateUtil.formatYMDHMS(DateUtil.currentTime()) + ".txt";
        String txtContent = editView.getText().toString();
        // The path is orgId, then dirId, then the file name, joined with the platform file
        // separator.
        String path = getIntent().getStringExtra("ORG_ID")
                + File.separator + getIntent().getStringExtra("ORG_SHARE_FILE_DIR_ID")
                + File.separator + tmpName;
        // String.getBytes() with no argument encodes the text in the platform's default charset.
        YFileHelper.createWriteFileContent(path, txtContent.getBytes());

        // Reusing the launching intent means the result also carries the original org and
        // directory extras alongside the file name.
        Intent intent = getIntent();
        intent.putExtra("ORG_SHARE_FILE_FILE_NAME", tmpName);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_img_event_layout) {
            onBackPressed();
        } else if (view.getId() == R.id.right_txt_event_layout) {
            complete();
        }
    }

    @Override
    public void onBackPressed() {
        // With text entered, exiting needs confirmation. Only the sure button calls the superclass
        // back handling, which skips this override so the dialog is not shown again.
        if (!TextUtils.isEmpty(editView.getText().toString())) {
            DialogUtil.DialogParams dialogParams = new DialogUtil.DialogParams(null, getString(R.string.str_exit_input_file), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.dialog_sure_btn) {
                        ShareFileInputActivity.super.onBackPressed();
                    }
                }
            });
            DialogUtil.showTwoButtonDialog(this, dialogParams);
        } else {
            super.onBackPressed();
        }
    }
}
