/*
 * Lets the user find classes by typed code and join one, scan a QR code to add a class, or dial a
 * phone number fetched over HTTP. onCreate registers three listeners: EventBus, the class
 * user-change notify and the friend user-changed notifier. onDestroy unregisters the same three,
 * and each of them only redraws the list. A search clears and refills mData, which was handed to
 * the adapter in initView, then notifies the adapter. Item clicks route to the add-child screens
 * or the class home.
 */
package com.dravivan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.adapter.ClassListAdapter;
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
import com.dravivan.commonlibs.widget.DivItemDecoration;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.zbar.scan.QRCodeResultHelper;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.UINotify;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassDefine;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassUserInfoChange;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SyncClassEvent;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchClassActivity extends BaseActivity implements View.OnClickListener, ClassListAdapter.OnClassListItemClickListener {

    private ClassListAdapter mClassListAdapter;
    private SuperRecyclerView mRecyclerView;
    private static final int REQ_CODE_PERMISSION_CAMERA = 100;
    /**
     * Written only by the search callback, which clears and refills it before notifying the
     * adapter.
     */
    private ArrayList<ClassEntity> mData = new ArrayList<>();
    private LinearLayout mLlQrAddClass;
    private LinearLayout mLlNoClass;
    private EditText mEtSearchClass;
    /**
     * Request code for the settings dialog shown after a permanent camera denial; onActivityResult
     * does not check it.
     */
    private static final int REQ_CODE_PERMISSION_SETTING = 300;
    public static void actionLuanch(Activity activity){
        // Started for a result with request code 1002, so the caller gets onActivityResult when
        // this screen finishes.
        activity.startActivityForResult(new Intent(activity.getBaseContext(), SearchClassActivity.class),1002);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_class);
        // Each registration here has a matching unregister in onDestroy; removing one side leaves
        // a listener pointing at a destroyed activity.
        EventBus.getDefault().register(this);
        YueyunClient.getClassSercice().registClassUserChangeNotify(infoChangeNotify);
        YueyunClient.getFriendService().registNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);
        initView();
    }

    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle("搜索班级");
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecyclerView = (SuperRecyclerView) findViewById(R.id.recyclerView);
        ((SimpleItemAnimator) mRecyclerView.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DivItemDecoration(2, false));
        // -1 is MATCH_PARENT, so the load-more progress row spans the full width.
        mRecyclerView.getMoreProgressView().getLayoutParams().width = -1;
        mClassListAdapter = new ClassListAdapter(this);
        mClassListAdapter.setData(mData, 1);
        mClassListAdapter.setOnClassListItemClickListener(this);
        mRecyclerView.setAdapter(mClassListAdapter);

        mLlQrAddClass = (LinearLayout) findViewById(R.id.llQrAddClass);
        TextView mTvAddClass = (TextView) findViewById(R.id.tvAddClass);
        mLlNoClass = (LinearLayout) findViewById(R.id.llNoClass);
        mEtSearchClass = (EditText) findViewById(R.id.etSearchClass);

        findViewById(R.id.tvSearchClass).setOnClickListener(this);
        findViewById(R.id.tv_call_phone).setOnClickListener(this);
        mTvAddClass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvSearchClass) {
            hideSoftKeyboards();
            String inputClassCode = mEtSearchClass.getText().toString().trim();
            // The code is trimmed first, so input of only spaces shows the empty-input toast and
            // sends no request.
            if (!TextUtils.isEmpty(inputClassCode)) {
                // The QR add row is hidden once a search is sent, and nothing in this class shows
                // it again.
                mLlQrAddClass.setVisibility(View.GONE);
                YueyunClient.getClassSercice().searchClass(inputClassCode, callback);
            } else {
                ToastUtils.showMessage("搜索内容不能为空噢");
            }
        } else if (v.getId() == R.id.iv_finsh) {
            finish();
        }else if(v.getId() == R.id.tv_call_phone){
            // Fetches the phone number asynchronously; mResultCallbackTwo opens the dialer when it
            // arrives.
            OkHttpUtils.get(OkHttpUtils.getPhoneNumber,mResultCallbackTwo);
        }else if (v.getId() == R.id.tvAddClass) {
            // 扫描二维码新添班级
            if (AndPermission.hasPermission(this, Manifest.permission.CAMERA)) {
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 201);
            } else {
                reqCameraPermission();
            }
        }
    }
    // 获取电话号码后打开拨号界面
    private OkHttpUtils.ResultCallback<String> mResultCallbackTwo = new OkHttpUtils.ResultCallback<String>() {
        @Override
        public void onSuccess(String response) {
            // The auth service extracts the number from the raw response. ACTION_DIAL only
            // prefills the dialer and places no call, so no call permission is needed.
            String phoneNumber = YueyunClient.getAuthService().getPhoneNumber(response);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:"+phoneNumber);
            intent.setData(data);
            startActivity(intent);
        }

        @Override
        public void onFailure(Exception e) {

        }
    };

    @Override
    public void onAddClassClick(int classID) {
        // The list is passed in empty and its size is read afterward. Zero entries opens
        // AddChildActivity; any other count opens AddChildTwoActivity.
        List<MyAboutUser> aboutUsers = new ArrayList<>();
        YueyunClient.getClassSercice().queryMyAboutUser(aboutUsers);

        if(aboutUsers.size() == 0){
            AddChildActivity.actionLuanch(this,classID);
        }else{
            AddChildTwoActivity.actionLuanch(this,classID);
        }


    }

    @Override
    public void onListItemClick(int classID) {
        ClassHomeActivity.actionLuanch(this,classID);
    }

    @Override
    public void onClassNumberClick(int classID) {

    }

    @Override
    public void onClassNotifyClick(int classID, String className) {

    }

    @Override
    public void onClassAblumClick(int classID, String className) {

    }

    private INotifyCallBack callback = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData data) {
            // An error code shows a toast and leaves the current list untouched. On success only
            // the class-search funcId is handled.
            int funcId = data.getFuncId();
            int error = data.getErrorCode();
            if (0 != error) {
                showErrorToast(error);

            } else {
                // class search result
                if (funcId == ClassDefine.FUNC_ID_CMD_XH_SEA_CLS) {
                    List<ClassEntity> searchClassList = (List<ClassEntity>) data.getData();
                    // Clearing first makes each search replace the previous results instead of
                    // appending to them.
                    mData.clear();
                    // A null result is treated like an empty one: the list ends up empty, and the
                    // toast and no-class layout are shown.
                    if(searchClassList != null){
                        mData.addAll(searchClassList);
                    }
                    if (mData.isEmpty()) {
                        ToastUtils.showMessage("没有查询到班级噢...");
                        mLlNoClass.setVisibility(View.VISIBLE);
                    }else {
                        mLlNoClass.setVisibility(View.GONE);
                    }
                    mClassListAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        YueyunClient.getClassSercice().unRegistClassUserChangeNotify(infoChangeNotify);
        YueyunClient.getFriendService().unRegistNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);

    }

    private INotifyCallBack<ClassUserInfoChange> infoChangeNotify = new INotifyCallBack<ClassUserInfoChange>() {
        @Override
        public void notifyCallBack(ClassUserInfoChange data) {
            // Only redraws the current rows; mData is not reloaded.
            mClassListAdapter.notifyDataSetChanged();
        }
    };

    private UINotify<UIData> mNotify = new UINotify<UIData>() {
        @Override
        public void notify(UIData uiData) {
            // The notifier may deliver other funcIds, so only the user-changed one triggers a
            // redraw.
            if (uiData.getFuncId() == FriendDefine.NOTIFY_USER_CHANGED) {
                mClassListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, where the adapter may be touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncClassEvent event) {
        mClassListAdapter.notifyDataSetChanged();
    }
    private void reqCameraPermission() {
        // When the system asks for a rationale, a dialog is shown. The outcome reaches the
        // annotated handlers through onRequestPermissionsResult.
        AndPermission.with(this)
                .requestCode(REQ_CODE_PERMISSION_CAMERA)
                .permission(Manifest.permission.CAMERA)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        AndPermission.rationaleDialog(SearchClassActivity.this, rationale).show();
                    }
                })
                .send();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwarding is what lets AndPermission call the @PermissionYes/@PermissionNo methods for
        // REQ_CODE_PERMISSION_CAMERA.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionYes(REQ_CODE_PERMISSION_CAMERA)
    private void getLocationYes(List<String> grantedPermissions) {
        // Runs when camera permission is granted and opens the scanner with the same request code
        // 201 as the direct path in onClick.
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, 201);
    }

    @PermissionNo(REQ_CODE_PERMISSION_CAMERA)
    private void getLocationNo(List<String> deniedPermissions) {
        // A one-time denial does nothing. Only a permanent denial offers the settings dialog.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, REQ_CODE_PERMISSION_SETTING)
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 二维码识别的结果
        if (null != data) {
            // Neither requestCode nor resultCode is checked, so any result that carries an Intent
            // is passed to QRCodeResultHelper.
            QRCodeResultHelper.onQRCodeResult(data);
        }
    }
}
