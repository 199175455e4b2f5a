/*
 * Collects a name and phone number and asks the presenter to invite that person into a class, as a
 * teacher or a parent depending on the launch flag. The flag also picks the title text. On success
 * the presenter calls back handleInviteUserAddClass, which shows a toast and closes the screen,
 * while failures go through showError.
 */
package com.dravivan.activity.classcontent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.view.InviteUserContract;
import com.dravivan.view.InviteUserPresenter;

public class InviteTeacherOrPatriarchActivity extends BaseActivity implements View.OnClickListener ,InviteUserContract.View{

    private EditText mEtName,mEtPhone;

    private int mClassId;

    private InviteUserContract.Presenter mPresenter;

    private boolean mIsTeacher;


    /**
     * The extra keys match those onCreate reads; a launch without CLASS_ID leaves the class id at
     * -1.
     */
    public static void actionLuanch(Activity activity,boolean type,int classID){
        activity.startActivity(new Intent(activity.getBaseContext(), InviteTeacherOrPatriarchActivity.class).putExtra("isTeacher",type).putExtra("CLASS_ID",classID));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_teacher_patriarch);
        Intent intent = getIntent();
        mClassId= intent.getIntExtra("CLASS_ID",-1);
        mIsTeacher= intent.getBooleanExtra("isTeacher",false);
        // mPresenter is assigned only through setPresenter, which onClick and onDestroy rely on.
        new InviteUserPresenter(this);
        initView();
    }

    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true,false,false);
        // The teacher title is shown when the flag is true, the parent title otherwise.
        if(mIsTeacher){
            titleModule.setActionTitle(getString(R.string.invite_teacher));
        }else {
            titleModule.setActionTitle(getString(R.string.invite_patriarch));
        }
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        findViewById(R.id.add_class).setOnClickListener(this);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtName = (EditText) findViewById(R.id.et_name);
    }

    @Override
    public void onClick(View v) {
        // The inviter's own name from the auth service is sent along with the invitee's name and
        // phone.
        if(v.getId()==R.id.add_class){
            String nameString = mEtName.getText().toString().trim();
            String phoneString = mEtPhone.getText().toString().trim();
            // Both fields are trimmed first, so input of only spaces counts as empty and no
            // request is sent.
            if (TextUtils.isEmpty(nameString)||TextUtils.isEmpty(phoneString)) {
                ToastUtils.showMessage("手机号或姓名不能为空");
                return;
            }
            // The role sent follows the launch flag: 2 a teacher, 4 a parent (ClassMemberEntity's types).
            mPresenter.reqInviteUserAddClass(mClassId,nameString,mIsTeacher ? 2 : 4, YueyunClient.getAuthService().getSelfName(),phoneString);
        }
    }

    @Override
    public void handleInviteUserAddClass() {
        // Called by the presenter after the invite succeeds; closes the form.
        ToastUtils.showMessage("邀请成功");
        finish();
    }


    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(InviteUserContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.recycle();
    }
}
