/*
 * Feedback screen: the trimmed text of one field is sent through the auth service, with the
 * activity as the reply callback. The progress dialog opened on submit is closed in
 * notifyCallBack. That callback shows the error for a failed reply and closes the screen only when
 * the reply has the feedback function id.
 */
package com.dravivan.app.personalcenter;

import android.content.Context;
import android.content.Intent;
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
 * 意见反馈
 */
public class IdeaFeedBackActivity extends BaseActivity implements View.OnClickListener, INotifyCallBack<UIData> {

    private EditText mEtIdea;

    public static void jump(Context context) {
        Intent intent = new Intent(context, IdeaFeedBackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea_feed_back);
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleModule.setActionTitle("意见反馈");
        mEtIdea = (EditText) findViewById(R.id.et_idea);
        findViewById(R.id.commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.commit) {
            String ideaString = mEtIdea.getText().toString().trim();
            // Whitespace-only input is rejected as well, because trimming leaves it empty.
            if (TextUtils.isEmpty(ideaString)) {
                ToastUtils.showMessage("请输入内容");
            } else {
                showProgress("请稍等...");
                YueyunClient.getAuthService().reqIdeaFeedBck(ideaString, this);
            }
        }
    }

    @Override
    public void notifyCallBack(UIData data) {
        dismissProgress();
        // Errors go to showErrorToast with their code, and the screen stays open so the text can
        // be sent again.
        if (data.isRspError()) {
            showErrorToast(data.getErrorCode());
        } else {
            // function id of the feedback submission response
            if (data.getFuncId() == 268435468) {
                ToastUtils.showMessage("我们会认真读取你的宝贵意见");
                finish();
            }
        }
    }
}
