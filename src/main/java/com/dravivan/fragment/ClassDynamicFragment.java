/*
 * This is the class-dynamics page. A title bar has a QR-scan button that checks the camera
 * permission, requests it through AndPermission if needed, and then starts the scanner for result
 * 201. The scan result is passed to QRCodeResultHelper. On creation the fragment attaches a
 * MyAboutUserPresenter and asks it for the user's related people. When showDialog finds no
 * first-visit marker for the current user, it builds a recommended-class dialog and asks the
 * presenter for page 1. The dialog appears once handleRecommendClassList delivers a non-empty
 * page. From the dialog, the user can open a class, join one, or page forward.
 */
package com.dravivan.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.activity.AddChildActivity;
import com.dravivan.activity.AddChildTwoActivity;
import com.dravivan.activity.ClassHomeActivity;
import com.dravivan.adapter.RecommendClassAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.newzxing.android.CaptureActivity;
import com.dravivan.commonlibs.permission.AndPermission;
import com.dravivan.commonlibs.permission.PermissionListener;
import com.dravivan.commonlibs.permission.Rationale;
import com.dravivan.commonlibs.permission.RationaleListener;
import com.dravivan.commonlibs.utils.SPUtils;
import com.dravivan.commonlibs.zbar.scan.QRCodeResultHelper;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.sdklib.yueyunsdk.classes.entities.RecommendClassEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.view.MyAboutUserContract;
import com.dravivan.view.MyAboutUserPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级页面
 */
public class ClassDynamicFragment extends BaseFragment implements View.OnClickListener, MyAboutUserContract.View, RecommendClassAdapter.OnAddClassClickListener, AdapterView.OnItemClickListener {

    private RecommendClassAdapter mRecommendClassAdapter;
    private Dialog mAddClassDialog;
    /**
     * This one list instance is given to RecommendClassAdapter. handleRecommendClassList replaces
     * its contents in place, and onClick reads its first entry's page number to request the next
     * page.
     */
    private List<RecommendClassEntity> mRecommendClassEntities = new ArrayList<>();
    /**
     * This field is assigned only through setPresenter. It becomes null again if the presenter
     * clears it on recycle.
     */
    private MyAboutUserContract.Presenter mPresenter;
    private ListView mListView;

    /**
     * 扫一扫-------------------------------------------
     */
    private static final int REQ_CODE_PERMISSION_CAMERA = 100;
    /**
     * This request code is passed to AndPermission's settings dialog when the camera permission
     * was permanently denied.
     */
    private static final int REQUEST_CODE_SETTING = 300;
    // 回调监听。
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Only the camera request code leads to an action: the scanner opens once the
            // permission is granted.
            switch (requestCode) {
                case REQ_CODE_PERMISSION_CAMERA:
                    openScan();
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // If the user chose never to be asked again, the only remaining way in is the system
            // settings, so the settings dialog is shown. An ordinary denial does nothing.
            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                AndPermission.defaultSettingDialog(getActivity(), REQUEST_CODE_SETTING).show();
            } else {
                switch (requestCode) {
                    case REQ_CODE_PERMISSION_CAMERA:
                        break;
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_class, null);
        // From API 19 on, the root layout is pushed down by the status-bar height so the content
        // starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootView.findViewById(R.id.root_layout).setPadding(0, getStatusBarHeight(), 0, 0);
        }
        // mPresenter is set only through setPresenter. The next line relies on the presenter's
        // construction having called it with this fragment, or mPresenter would still be null.
        new MyAboutUserPresenter(this);
        mPresenter.reqMyAboutUser();
        initView(rootView);
        return rootView;
    }

    /**
     * 初始化控件
     *
     * @param rootView
     */
    private void initView(View rootView) {

        TitleModule titleMoudle = new TitleModule(rootView.findViewById(R.id.title_container));
        titleMoudle.initActionMode(false, false, true, false, true);
        titleMoudle.setActionTitle("班级动态");
        titleMoudle.setActionRightIcon(R.drawable.banshou_icon_mine_list_qr_code);
        // The right header icon starts the scan flow. It scans at once if the camera permission is
        // already held, and otherwise asks for it first.
        titleMoudle.setRightEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AndPermission.hasPermission(ClassDynamicFragment.this.getContext(), Manifest.permission.CAMERA)) {
                    openScan();
                } else {
                    reqCameraPermission();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_next) {
            // This is paging. If the current list came from page 1, page 2 is requested. With an
            // empty list no request is made. The new page replaces the list in
            // handleRecommendClassList.
            if (mRecommendClassEntities.size() > 0) {
                mPresenter.reqRecommendClass(mRecommendClassEntities.get(0).getPage() + 1);
            }
        } else if (v.getId() == R.id.iv_finsh) {
            // iv_finsh and ll_next only get this listener in initAddClassDialog, so
            // mAddClassDialog exists whenever these clicks arrive.
            mAddClassDialog.dismiss();
        }

    }

    /**
     * 打开扫一扫
     */
    private void openScan() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        // The request code 201 must match the check in onActivityResult, which passes the scanned
        // data on.
        startActivityForResult(intent, 201);
    }

    /**
     * 申请相机权限
     */
    private void reqCameraPermission() {
        // The camera request is routed through AndPermission with REQ_CODE_PERMISSION_CAMERA. The
        // user's answer comes back via onRequestPermissionsResult into permissionListener.
        AndPermission.with(this)
                .requestCode(REQ_CODE_PERMISSION_CAMERA)
                .permission(Manifest.permission.CAMERA)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                        // AndPermission calls this when a rationale should be shown before asking
                        // again. The Rationale object is handed to AndPermission's own dialog.
                        AndPermission.rationaleDialog(ClassDynamicFragment.this.getContext(), rationale).show();
                    }
                }).send();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The system's permission answer must be forwarded here, or permissionListener never runs
        // and the scanner never opens after a grant.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }


    @Override
    public void handleReqMyAboutUser() {

    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(MyAboutUserContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released when the fragment is destroyed.
        mPresenter.recycle();
    }

    @Override
    public void handleAuditUserEntityINotifyCallBack() {

    }

    /**
     * 显示推荐班级弹窗
     */
    public void showDialog() {
        //首次进入班级界面时显示
        String help = (String) SPUtils.get(YueyunClient.getAuthService().getSelfId() + "RECOMMEND_CLASS", "");
        // The key is the current user's ID plus "RECOMMEND_CLASS", so each account sees the dialog
        // at most once. Storing the current time makes the value non-empty, which stops the next
        // call from showing it.
        if (TextUtils.isEmpty(help)) {
            initAddClassDialog();
            SPUtils.put(YueyunClient.getAuthService().getSelfId() + "RECOMMEND_CLASS", DateUtil.currentTime() + "");
        }
    }


    private void initAddClassDialog() {
        View view = View.inflate(getActivity(), R.layout.dialog_recommend_class, null);
        // The dialog is created hidden. handleRecommendClassList shows it only after a non-empty
        // page arrives, so a user with no recommendations never sees it.
        mAddClassDialog = new Dialog(getActivity(), R.style.normal_dialog);
        mAddClassDialog.setContentView(view);

        Window window = mAddClassDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        // The dialog window is sized to its content, centred, and not closable by tapping outside,
        // so only iv_finsh dismisses it.
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(wl);
        mAddClassDialog.setCanceledOnTouchOutside(false);

        mListView = (ListView) mAddClassDialog.findViewById(R.id.listView);
        TextView llNext = (TextView) mAddClassDialog.findViewById(R.id.ll_next);
        // Both dialog controls go to this fragment's onClick, which tells them apart by view ID.
        mAddClassDialog.findViewById(R.id.iv_finsh).setOnClickListener(this);
        llNext.setOnClickListener(this);


        //数据显示---班级列表
        mRecommendClassAdapter = new RecommendClassAdapter(getActivity());
        mRecommendClassAdapter.setOnAddClassClickListener(this);
        // The adapter is given mRecommendClassEntities itself. Later refreshes change that list
        // and call notifyDataSetChanged instead of setting new data. The first page (1) is
        // requested right after this setup.
        mRecommendClassAdapter.setData(mRecommendClassEntities);
        mListView.setAdapter(mRecommendClassAdapter);
        mListView.setOnItemClickListener(this);
        /**
         * 拉取------------------------------
         */
        mPresenter.reqRecommendClass(1);
    }


    //-----------------------------对接口--------------------------------------------------

    /**
     * 弹窗列表
     *
     * @param recommendClassEntities
     */
    @Override
    public void handleRecommendClassList(List<RecommendClassEntity> recommendClassEntities) {
        // A null or empty page leaves the current list and dialog untouched. A later empty page
        // therefore keeps showing the previous page instead of clearing it.
        if (recommendClassEntities != null && recommendClassEntities.size() > 0) {
            mRecommendClassEntities.clear();
            mRecommendClassEntities.addAll(recommendClassEntities);
            mRecommendClassAdapter.notifyDataSetChanged();
            // This check keeps paging from calling show() on a dialog that is already open.
            if (!mAddClassDialog.isShowing()) {
                mAddClassDialog.show();
            }
        }
    }


    /**
     * 加入班级
     *
     * @param classID
     * @param className
     */
    @Override
    public void onAddClassClickListener(String classID, String className) {

        // The next screen depends on whether the user already has related people. With none, the
        // first add-child screen opens; otherwise AddChildTwoActivity opens. The classID string
        // must parse as an int, because Integer.parseInt throws otherwise.
        List<MyAboutUser> myAboutUser = mPresenter.getMyAboutUser();
        if (myAboutUser.size() == 0) {
            AddChildActivity.actionLuanch(getActivity(), Integer.parseInt(classID));
        } else {
            AddChildTwoActivity.actionLuanch(getActivity(), Integer.parseInt(classID));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView position indexes the same list the adapter shows, so the tapped row maps
        // directly to its entity.
        RecommendClassEntity recommendClassEntity = mRecommendClassEntities.get(position);
        ClassHomeActivity.actionLuanch(getActivity(), Integer.parseInt(recommendClassEntity.getClassID()));
    }

    /** The scanner (request 201) hands back what it read: a class QR opens that class. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data, such as a cancelled scan, are ignored.
        if (requestCode == 201 && data != null) {
            QRCodeResultHelper.onQRCodeResult(getActivity(), data);
        }
    }
}
