/*
 * Collects the fields for a new class and submits them through the add-class presenter. School,
 * grade and class name each come from a child screen started for a result, and onActivityResult
 * writes them into text views. The enrollment year comes from a popup picker, and two toggle icons
 * hold the audit and open flags. The title's right action reads the text views back, validates
 * them and calls createClass. The presenter answers through handleCreateClass or showError, and
 * both close the progress dialog opened before the call.
 */
package com.dravivan.activity.createclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SchoolEntity;
import com.dravivan.utils.view.ChangeDatePopwindow;
import com.dravivan.view.AddClassContract;
import com.dravivan.view.AddClassPresenter;

import java.util.List;

public class CreateNewClassActivity extends BaseActivity implements View.OnClickListener ,AddClassContract.View{

    private TextView mTvSchoolName;

    private String mSchoolName;
    public static final String SCHOOL_NAME = "SCHOOL_NAME";
    private RelativeLayout mRlEnrollmentYear;
    private TextView mTvEnrollmentYear;
    private TextView mTvGradleName;
    /**
     * Defaults to -1 when no school ID arrives in the launch intent or in a school result. It is
     * sent to createClass as it is, because validation checks only the school name shown on
     * screen.
     */
    private int mSchoolID;
    public final static String SCHOOL_ID = "SCHOOL_ID";
    private TextView mTvClassName;
    private ImageView mIvIsAudit;
    /**
     * The flags start with open on and audit off. initView sets only the open icon, so the audit
     * icon shows the layout's own image until it is first toggled.
     */
    private boolean isAudit = false;
    private ImageView mIvIsOpen;
    private AddClassContract.Presenter presenter;
    private boolean isOpen = true;
    /**
     * Opens the screen with no school chosen, so mSchoolName stays null and the school text keeps
     * its layout value.
     */
    public static void actionLuanch(Activity activity) {
        Intent intent = new Intent(activity.getBaseContext(), CreateNewClassActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Prefills the school, using the same extra keys that onCreate and the school result branch
     * read.
     */
    public static void actionLuanch(Activity activity,String schoolName, int schoolID) {
        Intent intent = new Intent(activity.getBaseContext(), CreateNewClassActivity.class);
        intent.putExtra(SCHOOL_NAME, schoolName);
        intent.putExtra(SCHOOL_ID, schoolID);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_class);
        // the presenter registers itself through setPresenter
        new AddClassPresenter(this);
        mSchoolName = getIntent().getStringExtra(SCHOOL_NAME);
        mSchoolID = getIntent().getIntExtra(SCHOOL_ID,-1);
        // initView runs after the extras are read because it copies mSchoolName into the school
        // text.
        initView();

    }

    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, true, false);
        titleModule.setActionTitle("创建班级");
        titleModule.setActionRightText("完成");
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right "完成" action is routed to onClick, which recognises it by the
        // right_txt_event_layout ID.
        titleModule.setRightEvent(this);
        findViewById(R.id.ll_select_school).setOnClickListener(this);
        findViewById(R.id.rl_class).setOnClickListener(this);
        mRlEnrollmentYear = (RelativeLayout) findViewById(R.id.rl_enrollment_year);
        mRlEnrollmentYear.setOnClickListener(this);
        mTvEnrollmentYear = (TextView) findViewById(R.id.tv_enrollment_year);
        findViewById(R.id.rl_writer_class_name).setOnClickListener(this);
        mTvGradleName = (TextView) findViewById(R.id.tv_gradle_name);
        mTvSchoolName = (TextView) findViewById(R.id.tv_school_name);
        mTvClassName = (TextView) findViewById(R.id.tv_class_name);
        mIvIsOpen = (ImageView) findViewById(R.id.iv_is_open);
        mIvIsAudit = (ImageView) findViewById(R.id.iv_is_audit);
        // The "on" icon depends on the kindergarten config, while both toggles use the same "off"
        // icon in either mode.
        mIvIsOpen.setImageResource(YueyunConfigs.isKindergarten() ? R.drawable.kindergarten_create_on : R.drawable.xuehao_create_on);
        if (!TextUtils.isEmpty(mSchoolName)) {
            mTvSchoolName.setText(mSchoolName);
        }
        mIvIsOpen.setOnClickListener(this);
        mIvIsAudit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_select_school) {
            SelectSchoolActivity.actionLuanch(this);
        } else if (v.getId() == R.id.rl_enrollment_year) {
            selectDate();
        } else if (v.getId() == R.id.rl_class) {
            SelectGradeActivity.actionLuanch(this);
        } else if (v.getId() == R.id.rl_writer_class_name) {
            WriterClassNameActivity.actionLuanch(this);
        } else if (v.getId() == R.id.iv_is_open) {
            // Flips the flag, then picks the icon from the new value.
            isOpen = !isOpen ? true : false;
            if (isOpen) {
                if (YueyunConfigs.isKindergarten()) {
                    mIvIsOpen.setImageResource(R.drawable.kindergarten_create_on);
                } else {
                    mIvIsOpen.setImageResource(R.drawable.xuehao_create_on);
                }
            } else {
                mIvIsOpen.setImageResource(R.drawable.xuehao_create_off);
            }
        } else if (v.getId() == R.id.iv_is_audit) {
            isAudit = !isAudit ? true : false;
            if (isAudit) {
                if (YueyunConfigs.isKindergarten()) {
                    mIvIsAudit.setImageResource(R.drawable.kindergarten_create_on);
                } else {
                    mIvIsAudit.setImageResource(R.drawable.xuehao_create_on);
                }
            } else {
                mIvIsAudit.setImageResource(R.drawable.xuehao_create_off);
            }
        } else if (v.getId() == R.id.right_txt_event_layout) {
            // Each field is read back from its text view rather than from separate state, so what
            // is on screen is what gets submitted.
            String schoolName = mTvSchoolName.getText().toString().trim();
            String enrollmentYear = mTvEnrollmentYear.getText().toString().trim();
            String gradleName = mTvGradleName.getText().toString().trim();
            String className = mTvClassName.getText().toString().trim();

            // Fields are checked in the order school, year, grade, class. Empty text or the
            // please_select placeholder counts as missing, and only the first missing field is
            // reported before returning.
            if (TextUtils.isEmpty(schoolName) || schoolName.equals(getString(R.string.please_select))) {
                ToastUtils.showMessage(getString(R.string.school_name_no));
                return;
            }
            if (TextUtils.isEmpty(enrollmentYear) || enrollmentYear.equals(getString(R.string.please_select))) {
                ToastUtils.showMessage(getString(R.string.enrollment_year_no));
                return;
            }
            if (TextUtils.isEmpty(gradleName) || gradleName.equals(getString(R.string.please_select))) {
                ToastUtils.showMessage(getString(R.string.gradle_name_no));
                return;
            }
            if (TextUtils.isEmpty(className) || className.equals(getString(R.string.please_select))) {
                ToastUtils.showMessage(getString(R.string.class_name_no));
                return;
            }
            // The dialog stays up until handleCreateClass or showError dismisses it.
            showProgress(getString(R.string.please_writ));
            // The flags go out as integers: audit on sends 2 and off sends 1, while open on sends
            // 1 and off sends 2. With the starting values the call sends audit 1 and open 1.
            presenter.createClass(mSchoolID,enrollmentYear,gradleName,className,isAudit ? 2 : 1,isOpen ? 1 : 2);
        }
    }
    /**
     * Shows the year-month popup anchored to the bottom of the enrollment row and returns at once.
     * The chosen value arrives later through the listener.
     */
    private String[] selectDate() {

        String[] dates = new String[10];
        ChangeDatePopwindow mChangeBirthDialog = new ChangeDatePopwindow(this);
        // 设置日期的显示
        mChangeBirthDialog.showAtLocation(mRlEnrollmentYear,
                Gravity.BOTTOM, 0, 0);
        mChangeBirthDialog.setBirthdayListener(new ChangeDatePopwindow.OnBirthListener() {
            @Override
            public void onClick(String year, String month) {
                // The year and month are joined with a hyphen, and the submit step reads this text
                // back as the enrollment year.
                CreateNewClassActivity.this.mTvEnrollmentYear.setText(year+"-"+month);
            }
        });
        return dates;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // A result is handled only when its intent is non-null, and resultCode is never
            // checked, so each branch relies on its extras alone. The grade picker is matched by
            // SelectGradeActivity.REQUEST_GRADE and must return its text under "GRADLE".
            if (requestCode == SelectGradeActivity.REQUEST_GRADE) {
                String gradle = data.getStringExtra("GRADLE");
                mTvGradleName.setText(gradle);
            } else if (requestCode == WriterClassNameActivity.REQUEST_CLASS_NAME) {
                String className = data.getStringExtra(WriterClassNameActivity.CLASS_NAME);
                mTvClassName.setText(className);

            } else if(requestCode == SelectSchoolActivity.SELECT_REQUEST){
                // The ID is overwritten even when the name is empty, and it falls back to -1 if
                // the extra is missing. The school text changes only for a non-empty name.
                mSchoolName = data.getStringExtra(SCHOOL_NAME);
                mSchoolID = data.getIntExtra(SCHOOL_ID,-1);
                if (!TextUtils.isEmpty(mSchoolName)) {
                    mTvSchoolName.setText(mSchoolName);
                }
            }
        }
    }
    @Override
    public void showError(int errorCode) {
        dismissProgress();
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(AddClassContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleSearchClass(List<ClassEntity> classEntityList) {

    }

    @Override
    public void handleSearchSchool(List<SchoolEntity> schoolEntities) {

    }

    @Override
    public void handleAddSchool(int schoolID) {

    }

    @Override
    public void handleCreateClass(ClassEntity classEntity) {
        // Closes the dialog opened at submit, then sets result code 1001 with no data and closes
        // the screen.
        dismissProgress();
        ToastUtils.showMessage("班级创建成功");
        setResult(1001);
        finish();
    }

    @Override
    protected void onDestroy() {
        // presenter is set during onCreate, when the presenter's constructor calls setPresenter,
        // and this call relies on that having happened.
        super.onDestroy();
        presenter.recycle();
    }
}
