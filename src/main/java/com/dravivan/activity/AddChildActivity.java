/*
 * Screen for binding a new child to a class: the user types the child's name, picks the parent's
 * role from a bottom popup and confirms. The class ID arrives in the launching Intent, and
 * confirmation is validated locally before the presenter sends the bind request. On a successful
 * bind the screen returns result code 1005 and closes, which the screens that launched it watch
 * for. The presenter it uses arrives through setPresenter and is recycled in onDestroy.
 */
package com.dravivan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.utils.view.SelectRolewindow;
import com.dravivan.view.AddChildContract;
import com.dravivan.view.AddChildPresenter;

/***
 * 添加孩子
 */
public class AddChildActivity extends BaseActivity implements View.OnClickListener, AddChildContract.View {
    private EditText mEdBabyName;
    private TextView mEdRelativeName;
    /**
     * Assigned only in setPresenter; onClick and onDestroy call through it, so they depend on
     * setPresenter having run.
     */
    private AddChildContract.Presenter mPresenter;
    private int mClassId;

    /**
     * Started for a result with request code 1003; the class ID travels as the CLASS_ID extra.
     */
    public static void actionLuanch(Activity activity, int classID) {
        activity.startActivityForResult(new Intent(activity.getBaseContext(), AddChildActivity.class).putExtra("CLASS_ID", classID),
                1003);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_child);
        // Falls back to -1 when the launcher did not put a CLASS_ID extra.
        mClassId = getIntent().getIntExtra("CLASS_ID", -1);
        new AddChildPresenter(this);
        initView();
    }

    private void initView() {
        TitleModule mbtnModule = new TitleModule(findViewById(R.id.title_container));
        mbtnModule.initActionMode(true, false,
                true, false, false);
        mbtnModule.setActionTitle("绑定孩子");
        mbtnModule.showActionLeftIcon(true);
        mbtnModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEdBabyName = (EditText) findViewById(R.id.ed_baby_name);
        mEdRelativeName = (TextView) findViewById(R.id.ed_relative_name);
        mEdRelativeName.setOnClickListener(this);

        TextView btnFinsh = (TextView) findViewById(R.id.btn_finsh);
        btnFinsh.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_finsh) {
            String midEdBabyName = mEdBabyName.getText().toString().trim();
            String midEdRelativeName = mEdRelativeName.getText().toString().trim();
            // The role field is a TextView whose text starts as the placeholder prompt, so
            // matching that exact string treats an unchosen role as empty.
            if (TextUtils.isEmpty(midEdBabyName) || TextUtils.isEmpty(midEdRelativeName)||"请输入家长角色".equals(midEdRelativeName)) {
                ToastUtils.showMessage("孩子姓名或家长姓名不能为空哦");
                return;
            }
            // The progress dialog stays up until handlebindingNewStudent dismisses it.
            showProgress("请稍等...");
            mPresenter.reqbindingNewStudent(mClassId, midEdBabyName, midEdRelativeName);
        } else if (v.getId() == R.id.ed_relative_name) {//选择家长角色
            // Hides the keyboard first so the role popup is not covered while the name field still
            // has focus.
            hideSoftKeyboards();
            selectDate();
        }
    }

    @Override
    public void showError(int errorCode) {
        ToastUtils.showMessage("绑定失败");
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(AddChildContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void handlebindingNewStudent(int type) {
        dismissProgress();
        // Type 1 means the bind awaits approval; any other value is shown as an immediate success.
        ToastUtils.showMessage(type == 1 ? "请等待审核" : "绑定成功");
        // Code 1005 is what AddChildTwoActivity and AddClassActivity check in onActivityResult to
        // close themselves as well.
        setResult(1005);
        finish();
    }

    @Override
    public void handlebindingStudent(int type) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.recycle();
    }


    /**
     * 快速选择关系
     */
    private String[] selectDate() {
        String[] date = new String[10];
        // Opens a bottom-anchored role chooser; the picked role text replaces the field's content,
        // which then passes the placeholder check in onClick.
        SelectRolewindow mChangeBirthDialog = new SelectRolewindow(this);
        mChangeBirthDialog.showAtLocation(mEdRelativeName, Gravity.BOTTOM, 0, 0);
        mChangeBirthDialog.setBirthdayListener(new SelectRolewindow.OnBirthListener() {
            @Override
            public void onClick(String number) {
                mEdRelativeName.setText(number);
            }
        });
        return date;
    }
}
