/*
 * Lets the user type a class name and returns it, trimmed, to the caller that started this screen
 * with REQUEST_CLASS_NAME. The left action closes without a result.
 */
package com.dravivan.activity.createclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;

public class WriterClassNameActivity extends BaseActivity {

    private EditText mEtClass;
   public static final int REQUEST_CLASS_NAME = 1003;
    public static final String CLASS_NAME = "CLASS_NAME";
    /**
     * The caller matches this result only by request code and non-null data and never reads this
     * code.
     */
    private static final int RESPONSE_CLASS_NAME = 1002;


    public static void actionLuanch(Activity activity) {
        Intent intent = new Intent(activity.getBaseContext(),WriterClassNameActivity.class);
        activity.startActivityForResult(intent,REQUEST_CLASS_NAME);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writer_class_name);
        initView();
    }

    private void initView() {
        mEtClass = (EditText) findViewById(R.id.et_class);
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, true, false);
        titleModule.setActionTitle("班级名称");
        titleModule.setActionRightText("完成");
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleModule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String etClassString = mEtClass.getText().toString().trim();
                // Blank or whitespace-only input does nothing, and the screen stays open.
                if (!TextUtils.isEmpty(etClassString)) {
                    Intent intent = new Intent();
                    intent.putExtra(CLASS_NAME,etClassString);
                    setResult(RESPONSE_CLASS_NAME,intent);
                    finish();
                }
            }
        });
    }
}
