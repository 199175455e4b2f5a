/*
 * Collects a new school's name and type, attaches the device's current coordinates, and adds the
 * school through AddClassPresenter. The type is chosen in a dialog built once in initDialog; each
 * row click there updates the check icons, the type value in picthUp and the label in mTvType. The
 * title's "完成" button checks the name and label, shows progress and calls getLocation. getLocation
 * lets through at most one submission every 10 seconds, waits for a location fix, and sends the
 * name, a "longitude,latitude" string and picthUp. A successful reply in handleAddSchool returns
 * SCHOOL_NAME and SCHOOL_ID to the caller with result code ADD_RESPONSE and closes the screen.
 */
package com.dravivan.activity.createclass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.location.ThirdLocation;
import com.dravivan.commonlibs.location.ThirdLocationListener;
import com.dravivan.commonlibs.location.ThirdMapManager;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SchoolEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.dravivan.view.AddClassContract;
import com.dravivan.view.AddClassPresenter;

import java.util.List;

/**
 * ============================================================
 * 描述：创建学校
 * ============================================================
 */

public class AddSchoolActivity extends BaseActivity implements View.OnClickListener, AddClassContract.View {
    private static final int ADD_SCHOOL_RESULT_OK = 100;

    private LinearLayout     mRootLayout;

    private static final String SCHOOLENTITY = "SCHOOLENTITY";

    //所选的类型
    private ImageView mIvType1;
    private ImageView mIvType2;
    private ImageView mIvType3;
    private ImageView mIvType4;
    private ImageView mIvType5;

    /**
     * The type values 1, 2, 4, 8 and 16 are distinct bits. picthUp holds the chosen one, stays -1
     * until a dialog row is clicked, and is sent unchanged to addSchool.
     */
    private int schoolType1 = 1, schoolType2 = 2, schoolType3 = 4, schoolType4 = 8, schoolType5 = 16, picthUp = -1;

    /**
     * Started for a result with ADD_REQUEST; on success the caller receives ADD_RESPONSE as the
     * result code, not RESULT_OK, along with the name and ID extras.
     */
    public static void actionLuanch(Activity activity) {

        activity.startActivityForResult(new Intent(activity.getBaseContext(),
                AddSchoolActivity.class), ADD_REQUEST);
    }

    /**
     * The result code set by handleAddSchool, which callers compare against in their result
     * handling.
     */
    public static final int ADD_RESPONSE = 1008;
    public static final int ADD_REQUEST  = 1009;


    private AddClassContract.Presenter presenter;
    private Dialog  mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_school);

        // presenter is assigned only in setPresenter, which this construction must reach before
        // getLocation or onDestroy use the presenter.
        new AddClassPresenter(this);

        initView();

        // The dialog is built once here and shown again each time the type row is tapped.
        initDialog();
    }

    private void initView() {

        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));

        titleModule.initActionMode(true, false, true, true, false);

        titleModule.setActionTitle("添加学校");
        titleModule.setActionRightText("完成");
        titleModule.showActionLeftIcon(true);

        mRootLayout = (LinearLayout) findViewById(R.id.root_layout);

        // 编辑学校名字
        final EditText etWriterSchoolName = (EditText) findViewById(R.id.et_writer_school_name);

        // Tapping the type row opens the dialog; mTvType then shows the chosen type's label, and
        // that label is the text the done button checks.
        findViewById(R.id.rl_select_school_type).setOnClickListener(this);
        mTvType = (TextView) findViewById(R.id.tv_type);// 所选的类型的textview

        titleModule.setLeftEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        titleModule.setRightEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The name is kept in a field so that handleAddSchool can return it once the
                // server replies.
                mSchoolName = etWriterSchoolName.getText().toString().trim();

                String schoolType = mTvType.getText().toString().trim();// 获取所选文本

                // Both the trimmed name and the type label must be non-empty before anything is
                // sent; a name made only of spaces counts as empty after trimming.
                if (!TextUtils.isEmpty(mSchoolName) && !TextUtils.isEmpty(schoolType)) {

                    //请求网络,将以上信息上传.
                    showProgress(R.string.please);
                    // The progress stays up through the location lookup and the add request; a
                    // failed lookup, a rejected repeat tap or showError dismisses it, and a
                    // successful add closes the screen.
                    getLocation(mSchoolName);
                } else {

                    ToastUtils.showMessage(R.string.add_school_marked_words);
                }
            }
        });
    }

    private void initDialog() {

        mDialog = new Dialog(this, R.style.normal_dialog);
        mDialog.setContentView(R.layout.layout_select_school_type);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // The dialog width is the screen width minus 20 dp on each side; for example, 1080 px at
        // density 3 gives 1080 − 2 × 60 = 960 px.
        float v = getResources().getDisplayMetrics().widthPixels;
        float rowPix = 20 * getResources().getDisplayMetrics().density;
        float dialogWidth = v - (rowPix * 2);
        params.width = Math.round(dialogWidth);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
        // Touching outside closes the dialog and keeps whatever type was last picked.
        mDialog.setCanceledOnTouchOutside(true);

        LinearLayout llType5 = (LinearLayout) mDialog.findViewById(R.id.ll_type5);
        mIvType5 = (ImageView) mDialog.findViewById(R.id.iv_type5);

        LinearLayout llType4 = (LinearLayout) mDialog.findViewById(R.id.ll_type4);
        mIvType4 = (ImageView) mDialog.findViewById(R.id.iv_type4);

        LinearLayout llType3 = (LinearLayout) mDialog.findViewById(R.id.ll_type3);
        mIvType3 = (ImageView) mDialog.findViewById(R.id.iv_type3);

        LinearLayout llType2 = (LinearLayout) mDialog.findViewById(R.id.ll_type2);
        mIvType2 = (ImageView) mDialog.findViewById(R.id.iv_type2);

        LinearLayout llType1 = (LinearLayout) mDialog.findViewById(R.id.ll_type1);
        mIvType1 = (ImageView) mDialog.findViewById(R.id.iv_type1);

        TextView rlCon = (TextView) mDialog.findViewById(R.id.rl_con);

        // The close icon and the confirm text only dismiss the dialog; the selection is already
        // applied when a row is clicked.
        mDialog.findViewById(R.id.iv_finsh).setOnClickListener(this);
        llType5.setOnClickListener(this);
        llType4.setOnClickListener(this);
        llType3.setOnClickListener(this);
        llType2.setOnClickListener(this);
        llType1.setOnClickListener(this);
        rlCon.setOnClickListener(this);
    }

    /**
     * Resets all five check icons so that, after a row click, exactly one shows as selected.
     */
    private void unselected() {

        mIvType5.setImageResource(R.drawable.xuehao_add_school_type_no_sel_icon);
        mIvType4.setImageResource(R.drawable.xuehao_add_school_type_no_sel_icon);
        mIvType3.setImageResource(R.drawable.xuehao_add_school_type_no_sel_icon);
        mIvType2.setImageResource(R.drawable.xuehao_add_school_type_no_sel_icon);
        mIvType1.setImageResource(R.drawable.xuehao_add_school_type_no_sel_icon);
    }

    @Override
    public void onClick(View v) {

        // Each type row clears the icons, marks its own, stores its value in picthUp and writes
        // its label into mTvType; for example, tapping ll_type3 leaves picthUp at 4 with the
        // junior-school label shown.
        if (v.getId() == R.id.rl_select_school_type) {
            mDialog.show();
        } else if (v.getId() == R.id.ll_type5) {
            unselected();
            mIvType5.setImageResource(R.drawable.xuehao_add_school_type_yes_sel_icon_new);
            picthUp = schoolType5;
            mTvType.setText(getString(R.string.rest));
        } else if (v.getId() == R.id.ll_type4) {
            unselected();
            mIvType4.setImageResource(R.drawable.xuehao_add_school_type_yes_sel_icon_new);
            picthUp = schoolType4;
            mTvType.setText(getString(R.string.high_school));
        } else if (v.getId() == R.id.ll_type3) {
            unselected();
            mIvType3.setImageResource(R.drawable.xuehao_add_school_type_yes_sel_icon_new);
            picthUp = schoolType3;
            mTvType.setText(getString(R.string.junior_school));
        } else if (v.getId() == R.id.ll_type2) {
            unselected();
            mIvType2.setImageResource(R.drawable.xuehao_add_school_type_yes_sel_icon_new);
            picthUp = schoolType2;
            mTvType.setText(getString(R.string.primary_school));
        } else if (v.getId() == R.id.ll_type1) {
            unselected();
            mIvType1.setImageResource(R.drawable.xuehao_add_school_type_yes_sel_icon_new);
            picthUp = schoolType1;
            mTvType.setText(getString(R.string.kindergarten));
        } else if (v.getId() == R.id.rl_con) {
            mDialog.dismiss();
        } else if (v.getId() == R.id.iv_finsh) {
            mDialog.dismiss();
        }
    }


    /**
     * Time of the last submission that passed the 10-second gate in getLocation; it starts at 0.
     */
    private long   lastClickTime;
    private String mSchoolName;
    private String mString;
    private TextView mTvType;

    public void getLocation(final String schoolName) {

        // The comparison is strict: after a submission accepted at t, a tap at t+4000 or t+10000
        // is dropped, while one at t+10001 goes through.
        long time = DateUtil.currentTime();
        // 10 秒内只允许提交一次
        if (time - lastClickTime > 10000L) {

            // The time is recorded before the location arrives, so even a lookup that fails blocks
            // a retry for the next 10 seconds.
            lastClickTime = time;

            // The reply comes back asynchronously through onReceive, and the progress shown by the
            // done button stays up until then.
            ThirdMapManager.getInstance().locate(new ThirdLocationListener() {
                @Override
                public void onReceive(ThirdLocation thirdLocation) {

                    // A missing fix or an empty address ends the progress with a toast; the second
                    // block repeats the address test, so only a fix that has an address reaches
                    // addSchool.
                    if (thirdLocation == null || TextUtils.isEmpty(thirdLocation.getAddress())) {
                        dismissProgress();
                        ToastUtils.showMessage("无法获取当前位置，请稍后再试");
                    }
                    if (thirdLocation != null) {

                        YLog.d("location:" + thirdLocation.getLongitude() + ":" + thirdLocation.getLatitude() + " " + thirdLocation.getAddress());
                        String address = thirdLocation.getAddress();
                        if (!TextUtils.isEmpty(address)) {
                            // The coordinates travel as one "longitude,latitude" string, so 113.3
                            // and 23.1 become "113.3,23.1", sent with the type value picked in the
                            // dialog.
                            presenter.addSchool(schoolName, thirdLocation.getLongitude() + "," + thirdLocation.getLatitude(), picthUp);
                        }
                    }
                }
            });

        } else {
            // A second tap within 10 seconds sends nothing, so its progress is closed at once.
            dismissProgress();
        }
    }


    @Override
    public void showError(int errorCode) {

        // Closes the progress started by the done button before the error toast appears.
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
    public void handleSearchClass(List<ClassEntity> data) {
    }

    @Override
    public void handleSearchSchool(List<SchoolEntity> data) {

    }

    @Override
    public void handleAddSchool(int SchoolID) {

        // An ID of -1 sets no result and leaves the screen open; any other ID goes back to the
        // caller with the name typed in the form.
        if (SchoolID != -1) {
            Intent mIntent = new Intent();
            mIntent.putExtra("SCHOOL_NAME", mSchoolName);
            mIntent.putExtra("SCHOOL_ID", SchoolID);
            // 设置结果，并进行传送
            AddSchoolActivity.this.setResult(ADD_RESPONSE, mIntent);
            finish();
        }
    }

    @Override
    public void handleCreateClass(ClassEntity classEntity) {

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        presenter.recycle();
    }
}
