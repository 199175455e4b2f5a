/*
 * Entry screen for joining a class: it shows a paged list of recommended classes and offers routes
 * to create a class, scan a class QR code, search, or dial a support number fetched over HTTP. The
 * presenter delivers recommendation pages to handleRecommendClassList, which replaces the list
 * contents, while a "next" button asks for the following page. Adding a recommended class opens
 * one of the child-binding screens depending on whether the user already has related users. Result
 * codes coming back from those screens close this one as well.
 */
package com.dravivan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivan.activity.createclass.CreateNewClassActivity;
import com.dravivan.adapter.RecommendClassAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.newzxing.android.CaptureActivity;
import com.dravivan.commonlibs.permission.AndPermission;
import com.dravivan.commonlibs.permission.PermissionNo;
import com.dravivan.commonlibs.permission.PermissionYes;
import com.dravivan.commonlibs.permission.Rationale;
import com.dravivan.commonlibs.permission.RationaleListener;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.SearchModule;
import com.dravivan.commonlibs.zbar.scan.QRCodeResultHelper;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.sdklib.yueyunsdk.classes.entities.RecommendClassEntity;
import com.dravivan.view.RecommendClassContract;
import com.dravivan.view.RecommendClassPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加班级界面
 */
public class AddClassActivity extends BaseActivity implements View.OnClickListener, RecommendClassContract.View, RecommendClassAdapter.OnAddClassClickListener, AdapterView.OnItemClickListener {

    /**
     * Ties the camera request to the methods annotated with this code, which AndPermission calls
     * with the outcome.
     */
    private static final int REQ_CODE_PERMISSION_CAMERA = 100;
    /**
     * Request code passed to the settings dialog shown when camera access was permanently denied.
     */
    private static final int REQ_CODE_PERMISSION_SETTING = 300;
    private RecommendClassAdapter mAdapter;
    private ListView mListview;
    private List<RecommendClassEntity> mData = new ArrayList<RecommendClassEntity>();
    private RecommendClassContract.Presenter mPresenter;
    /**
     * Gate for the next-page button: cleared when a page is requested and set again only when a
     * non-empty page arrives, so taps during a request are ignored and an empty page leaves the
     * button disabled.
     */
    private boolean isClick = true;
    private RelativeLayout mRlRecommendClass;
    private TextView mTvRecommendClass;
    private SearchModule mSearchContainer;

    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity.getBaseContext(), AddClassActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_class);
        new RecommendClassPresenter(this);
        // Recommendations start at page 1; later pages are requested from the "next" button.
        mPresenter.reqRecommendClass(1);
        initView();
    }


    private void initView() {

        ImageView ivFinsh = findViewById(R.id.iv_finsh);
        LinearLayout search_view = findViewById(R.id.search_view);
        mListview = findViewById(R.id.listview);
        LinearLayout ll_next = findViewById(R.id.ll_next);
        ll_next.setOnClickListener(this);
        ivFinsh.setOnClickListener(this);
        search_view.setOnClickListener(this);
        findViewById(R.id.ll_create_new_class).setOnClickListener(this);

        RelativeLayout rdAddClass = findViewById(R.id.rd_shortcut_add_class);
        // The shortcut row is visible only when YueyunConfigs.isRd() returns true.
        if (YueyunConfigs.isRd()){
            rdAddClass.setVisibility(View.VISIBLE);
        }else{
            rdAddClass.setVisibility(View.GONE);
        }

        rdAddClass.setOnClickListener(this);
        findViewById(R.id.ll_scan_add_class).setOnClickListener(this);
        findViewById(R.id.tv_call_phone).setOnClickListener(this);

        mTvRecommendClass = findViewById(R.id.tv_recommend_class);
        mRlRecommendClass = findViewById(R.id.rl_recommend_class);

        ImageView iv_create_new_class = findViewById(R.id.iv_create_new_class);
        // Kindergarten builds use their own artwork for the create-class and scan icons.
        iv_create_new_class.setImageResource(!YueyunConfigs.isKindergarten() ? R.drawable.xuehao_icon_add_class_create : R.drawable.kindergarten_icon_add_class_create);

        ImageView iv_code = findViewById(R.id.iv_code);
        if (YueyunConfigs.isKindergarten()) {
            iv_code.setImageResource(R.drawable.icon_mine_sweep_new);

        } else {
            iv_code.setImageResource(R.drawable.xuehao_icon_mine_sweep1);
        }


        mAdapter = new RecommendClassAdapter(this);
        mAdapter.setType(1);
        mAdapter.setData(mData);
        mAdapter.setOnAddClassClickListener(this);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_create_new_class) {

            Intent intent = new Intent(this, CreateNewClassActivity.class);
            startActivityForResult(intent, 1000);
        } else if (v.getId() == R.id.ll_scan_add_class) {
            // With the camera already granted the scanner opens directly; otherwise the request
            // flow ends in getLocationYes, which opens it the same way.
            if (AndPermission.hasPermission(this, Manifest.permission.CAMERA)) {
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 201);
            } else {
                reqCameraPermission();
            }
        } else if (v.getId() == R.id.tv_call_phone) {
            // The number is fetched each time from the server; mResultCallbackTwo turns the reply
            // into a dial screen.
            OkHttpUtils.get(OkHttpUtils.getPhoneNumber, mResultCallbackTwo);
        } else if (v.getId() == R.id.ll_next) {
            if (mData.size() > 0 && isClick) {
                isClick = false;
                // The next page is one past the page stored on the first shown entry, e.g. entries
                // from page 2 lead to a request for page 3.
                mPresenter.reqRecommendClass(mData.get(0).getPage() + 1);
            }

        } else if (v.getId() == R.id.rd_shortcut_add_class) {
        } else if (v.getId() == R.id.iv_finsh) {
            finish();
        } else if (v.getId() == R.id.search_view) {
            SearchClassActivity.actionLuanch(this);
        }
    }

    private void reqCameraPermission() {
        AndPermission.with(this)
                .requestCode(REQ_CODE_PERMISSION_CAMERA)
                .permission(Manifest.permission.CAMERA)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // Shown when the system asks for an explanation before re-requesting,
                        // letting the user continue or cancel the request.
                        AndPermission.rationaleDialog(AddClassActivity.this, rationale).show();
                    }
                })
                .send();
    }


    @PermissionYes(REQ_CODE_PERMISSION_CAMERA)
    private void getLocationYes(List<String> grantedPermissions) {
        // 申请权限成功。

        Intent intent = new Intent(this, CaptureActivity.class);
        // Request code 201 marks a scanner result in onActivityResult.
        startActivityForResult(intent, 201);
    }

    @PermissionNo(REQ_CODE_PERMISSION_CAMERA)
    private void getLocationNo(List<String> deniedPermissions) {
        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            // 用默认的提示语。
            AndPermission.defaultSettingDialog(this, REQ_CODE_PERMISSION_SETTING).show();
        }
    }


    /**
     * 查询电话号码
     **/
    private OkHttpUtils.ResultCallback<String> mResultCallbackTwo = new OkHttpUtils.ResultCallback<String>() {
        @Override
        public void onSuccess(String response) {
            // The auth service extracts the number from the raw response body.
            String phoneNumber = YueyunClient.getAuthService().getPhoneNumber(response);
            // 跳转到拨号界面，同时传递电话号码
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            startActivity(dialIntent);
        }

        @Override
        public void onFailure(Exception e) {
            ToastUtils.showMessage("网络异常...");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner (request 201) hands back what it read: a class QR opens that class.
        if (requestCode == 201 && data != null) {
            QRCodeResultHelper.onQRCodeResult(this, data);
        }
        // These codes are checked without regard to requestCode: 1005 and 1007 come from the
        // child-binding screens after a bind, and any listed code closes this screen.
        if (resultCode == 1006 || resultCode == 1005 || resultCode == 1007) {
            finish();
        } else if (resultCode == 1001) {
            finish();
        }
    }


    @Override
    public void showError(int errorCode) {
        // On failure the whole recommendation section is hidden rather than left empty.
        mTvRecommendClass.setVisibility(View.GONE);
        mRlRecommendClass.setVisibility(View.GONE);
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(RecommendClassContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void handleRecommendClassList(List<RecommendClassEntity> recommendClassEntities) {
        // A non-empty page replaces the shown entries outright rather than appending, so only one
        // page is visible at a time.
        if (recommendClassEntities != null && recommendClassEntities.size() > 0) {
            mData.clear();
            mData.addAll(recommendClassEntities);
            mAdapter.notifyDataSetChanged();
            isClick = true;
        } else {
            // Null or empty results hide the section, and isClick stays false, so "next" stops
            // requesting.
            mTvRecommendClass.setVisibility(View.GONE);
            mRlRecommendClass.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is nulled after recycle; any click or callback arriving afterwards would
        // find it null.
        mPresenter.recycle();
        mPresenter = null;
    }

    @Override
    public void onAddClassClickListener(String classID, String className) {
        // With no related users the user must enter a new child (AddChildActivity); otherwise they
        // choose among existing ones first (AddChildTwoActivity).
        List<MyAboutUser> myAboutUser = mPresenter.getMyAboutUser();
        if (myAboutUser.size() == 0) {
            //1.如果没有亲友存在
            AddChildActivity.actionLuanch(this, Integer.parseInt(classID));
        } else {
            //2.如果存在亲友
            AddChildTwoActivity.actionLuanch(this, Integer.parseInt(classID));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position indexes mData directly, which matches the adapter's data as long as
        // both hold the same entries.
        RecommendClassEntity recommendClassEntity = mData.get(position);
        ClassHomeActivity.actionLuanch(this, Integer.parseInt(recommendClassEntity.getClassID()));
    }
}
