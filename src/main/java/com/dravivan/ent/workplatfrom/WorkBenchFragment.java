/*
 * Shows a work-bench screen for the signed-in user's current enterprise. The screen has a grid of
 * attendance, demand, sign-in and file actions, plus entries for organisations, approvals,
 * contacts and switching enterprise. The current enterprise id and name are kept per user in a
 * private SharedPreferences file. They are read in onCreate and again on enterprise notifications,
 * and written when the enterprise switcher returns a result. Punch and sign actions follow one
 * chain: a location-permission check, then an asynchronous locate, usually a confirm dialog, then
 * an enterprise-service request whose reply reaches mCallback and is dispatched by
 * callBackInUiImpl. Notifiers registered in onCreateView are removed in onDestroy.
 */
package com.dravivan.ent.workplatfrom;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.location.ThirdLocation;
import com.dravivan.commonlibs.location.ThirdLocationListener;
import com.dravivan.commonlibs.location.ThirdMapManager;
import com.dravivan.commonlibs.permission.AndPermission;
import com.dravivan.commonlibs.permission.PermissionListener;
import com.dravivan.commonlibs.permission.Rationale;
import com.dravivan.commonlibs.permission.RationaleListener;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogHelper;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.commonlibs.zbar.scan.QRCodeResultHelper;
import com.dravivan.ent.DepartmentActivity;
import com.dravivan.ent.EnterpriseActivity;
import com.dravivan.ent.R;
import com.dravivan.ent.attendance.AttendanceStatisticsActivity;
import com.dravivan.ent.attendance.MyAttendanceActivity;
import com.dravivan.ent.attendance.OtherPeopleAttendanceActivity;
import com.dravivan.ent.demand.DemandActivity;
import com.dravivan.ent.demand.IApprovedActivity;
import com.dravivan.ent.demand.ILaunchedActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.ent.EntDefine;
import com.dravivan.sdklib.yueyunsdk.ent.entities.AttendancePunchEntry;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EntInfo;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for the fixed layout entries and as the notifier registered for
 * EntDefine.NOTIFY_ENT_PUSH. Grid clicks and dialog buttons use separate listener objects.
 */
public class WorkBenchFragment extends BaseFragment implements View.OnClickListener, INotifyCallBack {
    /**
     * Name of the private preferences file. Each key constant below is prefixed with the user id
     * before use. For example, user 42 stores its enterprise id under
     * "42SHARE_CURRENT_ENTERPRISE_ID", so accounts sharing a device keep separate choices.
     */
    private static final String SHARE_FILE_CURRENT_ENTERPRISE = "SHARE_FILE_CURRENT_ENTERPRISE";
    private static final String SHARE_CURRENT_ENTERPRISE_ID = "SHARE_CURRENT_ENTERPRISE_ID";
    private static final String SHARE_CURRENT_ENTERPRISE_NAME = "SHARE_CURRENT_ENTERPRISE_NAME";
    private static final String SHARE_ENTERPRISE_LONGITUDE = "SHARE_ENTERPRISE_LONGITUDE";
    private static final String SHARE_ENTERPRISE_LATITUDE = "SHARE_ENTERPRISE_LATITUDE";

    /**
     * Request code for EnterpriseActivity. onActivityResult treats every other request code as a
     * QR-code result.
     */
    private static final int REQ_SWITCH_ENTERPRISE = 12;
    /**
     * Passed to the permission settings dialog when location is denied for good. The result for
     * this code is not 12, so onActivityResult sends it to its default branch.
     */
    private static final int REQUEST_CODE_SETTING = 300;
    private TitleModule titlemodule;
    /**
     * Own user id, read in onCreate before updateEnterprise runs, because every preference key is
     * built from it. It is also used to load the head thumbnail.
     */
    private int mUserId;
    /**
     * An empty string means no enterprise is chosen. onClick and ItemClickListener refuse
     * enterprise actions in that case, and updateTip does nothing.
     */
    private String mCurrentEnterpriseId;
    private String mCurrentEnterpriseName;
    private int mIsCurrentEnterpriseManager;
    /**
     * Filled from the switcher result and persisted. The punch methods read the persisted float
     * values from preferences, not these fields.
     */
    private float mCurrentEnterpriseLongtitude;
    private float mCurrentEnterpriseLatitude;
    private ImageView ilaunchedNew;
    private TextView enterprise_contacts;
    private View switch_enterprise;
    /**
     * Last location stored by punchOffWorkForTest. It is null until that method receives a fix,
     * and punchOnWork, punchOffWork and computeDistance dereference it.
     */
    ThirdLocation rmLocation;
    private ImageView myApprovalNew;
    private ImageView enterprise_new;
    EditText et_search;
    Button btn_search;

    /**
     * Department sync time from the switcher result, persisted under a literal key rather than one
     * of the constants above.
     */
    private long mDepartmentSyncTime;
    private TextView tvLatitude;
    private TextView tvLongitude;
    private TextView tvIsLocationSuccess;
    /**
     * Becomes true only when updateLoaction sees a fix with both coordinates non-zero. It gates
     * punchOnWork, punchOffWork and punchOffWorkForTest.
     */
    private boolean isLocation = false;
    /**
     * Reply handler for reqSign and reqAttendancePunch. It closes the progress indicator before
     * dispatching error code, service id and function id to callBackInUiImpl.
     */
    private INotifyCallBack mCallback = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object param) {
            // Replies can arrive after the fragment is no longer usable. This guard keeps them
            // away from views and getActivity().
            if(isInvalid())
                return;
            UIData uiData = (UIData) param;
            dismissProgress();
            // 网络请求应答回调
            callBackInUiImpl(uiData.getData(), uiData.getMid(), uiData.getFuncId(), uiData.getErrorCode());
        }
    };
    /**
     * Handles enterprise-service notifications. Demand notifications refresh the badges through
     * updateTip. Enterprise change and list notifications reload the stored id and name; they do
     * not refresh the badges.
     */
    private INotifyCallBack mNotify = new INotifyCallBack() {

        @Override
        public void notifyCallBack(Object param) {
            if(isInvalid())
                return;
            UIData uiData = (UIData) param;
            int serviceId = uiData.getMid();
            int notifyId = uiData.getFuncId();
            // Notifications from any service other than EntDefine.MID_ENT are ignored.
            if(serviceId == EntDefine.MID_ENT) {
                // 企业收到通知回调
                if(notifyId == EntDefine.NOTIFY_DEMAND_NEW) {
                    updateTip();
                } else if(notifyId == EntDefine.NOTIFY_DEMAND_HANDLED) {
                    updateTip();
                } else if(notifyId == EntDefine.NOTIFY_ENT_CHANGE){
                    updateEnterprise();
                } else if(notifyId == EntDefine.NOTIFY_ENT_LIST) {
                    updateEnterprise();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before updateEnterprise, which builds its preference keys from mUserId.
        mUserId = YueyunClient.getAuthService().getSelfId();
        updateEnterprise();
    }

    /**
     * Reloads id and name from preferences, defaulting to empty strings when nothing has been
     * stored for this user. Coordinates stay in preferences and are read where needed.
     */
    private void updateEnterprise(){
        mCurrentEnterpriseId = getShareCurEnterprise().getString(mUserId+SHARE_CURRENT_ENTERPRISE_ID, "");
        mCurrentEnterpriseName = getShareCurEnterprise().getString(mUserId+SHARE_CURRENT_ENTERPRISE_NAME, "");
    }

    private SharedPreferences getShareCurEnterprise(){
        // Needs an attached activity, because getActivity() supplies the Context for the
        // preferences file.
        return getActivity().getSharedPreferences(SHARE_FILE_CURRENT_ENTERPRISE, Context.MODE_PRIVATE);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_work_bench, container, false);
        initTitleView(rootView);
        initView(rootView);
        // Registration is repeated on each onCreateView, while removal happens only in onDestroy.
        registNotify();
        return rootView;
    }

    /**
     * Three notification ids go to mNotify. NOTIFY_ENT_PUSH goes to this fragment's own
     * notifyCallBack.
     */
    private void registNotify() {
        YueyunClient.getEntService().registNotifier(EntDefine.NOTIFY_DEMAND_NEW, mNotify);
        YueyunClient.getEntService().registNotifier(EntDefine.NOTIFY_DEMAND_HANDLED, mNotify);
        YueyunClient.getEntService().registNotifier(EntDefine.NOTIFY_ENT_LIST, mNotify);
        YueyunClient.getEntService().registNotifier(EntDefine.NOTIFY_ENT_PUSH, this);
    }

    private void initView(View rootView) {
        rootView.findViewById(R.id.my_org_layout).setOnClickListener(this);
        rootView.findViewById(R.id.create_org_layout).setOnClickListener(this);
        rootView.findViewById(R.id.i_launched_layout).setOnClickListener(this);
        rootView.findViewById(R.id.i_approved_layout).setOnClickListener(this);

        // Grid positions are interpreted by the switch in ItemClickListener, so the adapter's item
        // order must match that switch.
        GridView gridView = (GridView) rootView.findViewById(R.id.gv_work_platform);
        gridView.setOnItemClickListener(new ItemClickListener());
        mWorkBenchAdapter = new WorkBenchAdapter(getActivity());
        gridView.setAdapter(mWorkBenchAdapter);

        tvIsLocationSuccess = (TextView) rootView.findViewById(R.id.is_location_success);
        tvLatitude = (TextView) rootView.findViewById(R.id.latitude);
        tvLongitude = (TextView) rootView.findViewById(R.id.longitude);

        ilaunchedNew = (ImageView) rootView.findViewById(R.id.img_ilaunched_new);
        myApprovalNew = (ImageView) rootView.findViewById(R.id.img_myapproval_new);
        enterprise_contacts = (TextView) rootView.findViewById(R.id.enterprise_contacts);
        enterprise_contacts.setOnClickListener(this);
        switch_enterprise = rootView.findViewById(R.id.switch_enterprise);
        switch_enterprise.setOnClickListener(this);
        enterprise_new = (ImageView)rootView.findViewById(R.id.enterprise_new);
        et_search = (EditText)rootView.findViewById(R.id.et_search);
        btn_search = (Button) rootView.findViewById(R.id.btn_search);
        // Trims the query and shows a toast instead of searching when it is empty. The matching
        // users are only written to the log.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String match = et_search.getText().toString().trim();
                if(TextUtils.isEmpty(match)){
                    ToastUtils.showMessage(R.string.search_key_error);
                    return;
                }
                INotifyCallBack callBack = new INotifyCallBack() {
                    @Override
                    public void notifyCallBack(Object param) {
                        // Same guard as mCallback: search replies arriving after the fragment is
                        // gone are dropped.
                        if(isInvalid())
                            return;
                        UIData uiData = (UIData)param;
                        // Unchecked cast: it assumes the search reply carries a List<UserEntity>.
                        // A null list would fail in the loop below.
                        List<UserEntity> userEntityList = (List<UserEntity>)uiData.getData();
                        for(UserEntity userEntity:userEntityList){
                            YLog.d(userEntity.toString());
                        }
                    }
                };
                // Searches with the typed text and an empty second argument. The reply goes to the
                // anonymous callback above, not to mCallback.
                YueyunClient.getEntService().reqSearchUserInfo(match,"",callBack);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the badges on every resume, so counts changed on other screens show when the
        // user returns.
        updateTip();
        YueyunClient.getAuthService().getSelfName();
        headView.displayThumbHead(mUserId);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes all four registrations made in registNotify, with the same ids and listeners, so
        // the service stops calling into this fragment.
        unregistNotify();
    }

    private void unregistNotify() {
        YueyunClient.getEntService().unRegistNotifier(EntDefine.NOTIFY_DEMAND_NEW, mNotify);
        YueyunClient.getEntService().unRegistNotifier(EntDefine.NOTIFY_DEMAND_HANDLED, mNotify);
        YueyunClient.getEntService().unRegistNotifier(EntDefine.NOTIFY_ENT_LIST, mNotify);
        YueyunClient.getEntService().unRegistNotifier(EntDefine.NOTIFY_ENT_PUSH, this);
    }

    private HeadView headView;

    /**
     * Sets up the title bar. Tapping the head image routes by class name to the personal info
     * screen. The back icon finishes the host activity and plays the slide-right-out animation.
     */
    private void initTitleView(View rootView) {
        titlemodule = new TitleModule(rootView.findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.work_paltfrom));

        YueyunClient.getAuthService().getSelfName();
        headView = (HeadView) rootView.findViewById(R.id.head_view);
        headView.displayThumbHead(mUserId);
        headView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                ActivityRouter.jump(getActivity(),"com.dravivan.im.contact.PersonalInfoActivity");
            }
        });
        titlemodule.setActionLeftIcon(R.drawable.icon_back);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                // Called right after finish() so the exit uses this animation instead of the
                // default transition.
                getActivity().overridePendingTransition(0,R.anim.push_right_out);
            }
        });
    }

    /**
     * Both the approval badge and the launched badge follow the unread count of the current
     * enterprise. A count of 0 hides a badge; any other value shows it.
     */
    private void updateTip(){
        if(!TextUtils.isEmpty(mCurrentEnterpriseId)) {
            if(YueyunClient.getEntService().queryNotReadCount(mCurrentEnterpriseId) == 0) {
                myApprovalNew.setVisibility(View.GONE);
            } else {
                myApprovalNew.setVisibility(View.VISIBLE);
            }
            if(YueyunClient.getEntService().queryNotReadCount(mCurrentEnterpriseId) == 0) {
                ilaunchedNew.setVisibility(View.GONE);
            } else {
                ilaunchedNew.setVisibility(View.VISIBLE);
            }
            // enterprise_new marks unread items in enterprises other than the current one, as
            // computed by hasNewTip.
            if(hasNewTip()){
                enterprise_new.setVisibility(View.VISIBLE);
            } else {
                enterprise_new.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With fewer than two enterprises there is no other enterprise to check, so it returns false
     * early. Otherwise it scans every enterprise except the current one. Example: current A with 0
     * unread and B with 3 unread gives true; A alone with 5 unread gives false.
     */
    private boolean hasNewTip(){
        if(YueyunClient.getEntService().queryEnterpriseCount()<2) return false;
        boolean flag = false;
        List<EntInfo> enterpriseNames = new ArrayList<>();
        YueyunClient.getEntService().queryEnterprises(enterpriseNames);
        for (int i=0;i<enterpriseNames.size();i++) {
            if (!enterpriseNames.get(i).getEntId().equals(mCurrentEnterpriseId)){
                if (YueyunClient.getEntService().queryNotReadCount(enterpriseNames.get(i).getEntId()) > 0){
                    flag = true;
                }
                if (YueyunClient.getEntService().queryNotReadCount(enterpriseNames.get(i).getEntId()) > 0){
                    flag = true;
                }
            }
        }
        return flag;
    }


    @Override
    public void onClick(View view) {
        // The three navigation checks come before the empty-enterprise check, so organisations and
        // the switcher work without a chosen enterprise.
        if(view.getId() == R.id.my_org_layout) {
            ActivityRouter.jump(getActivity(), "com.dravivan.org.orglist.OrgListUI");
            return;
        }
        if(view.getId() == R.id.create_org_layout) {
            ActivityRouter.jump(getActivity(), "com.dravivan.org.mvp.createorg.CreateOrgActivity");
            return ;
        }
        if(view.getId() == R.id.switch_enterprise){
            startActivityForResult(new Intent(getActivity(), EnterpriseActivity.class), REQ_SWITCH_ENTERPRISE);
            return;
        }
        // Every branch after this needs an enterprise id, so a missing one shows the no-enterprise
        // alert instead of opening a screen.
        if(TextUtils.isEmpty(mCurrentEnterpriseId)){
            showAlertConfirmTip(getString(R.string.no_enterprise), null);
            return;
        }
        if(view.getId() == R.id.i_launched_layout) {
            //我发起的
            ILaunchedActivity.actionLuanch(getActivity(),mCurrentEnterpriseId);
            return;
        }
        if(view.getId() == R.id.i_approved_layout) {
            //待我审批
            IApprovedActivity.actionLuanch(getActivity(), mCurrentEnterpriseId);
            return;
        }
        if(view.getId() == R.id.enterprise_contacts){
            DepartmentActivity.actionLuanch(getActivity(), mCurrentEnterpriseId);
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_SWITCH_ENTERPRISE:
                // A null Intent, as when the switcher closes without a selection, leaves the
                // current enterprise and the stored values unchanged.
                if(data != null){
                    mCurrentEnterpriseId = data.getStringExtra("enterprise_id");
                    mCurrentEnterpriseName = data.getStringExtra("enterprise_name");
                    // Missing extras fall back to 0. Coordinates of 0 would later be treated as
                    // the enterprise location by the distance check.
                    mCurrentEnterpriseLatitude = data.getFloatExtra("enterprise_latitude", 0.0f);
                    mCurrentEnterpriseLongtitude = data.getFloatExtra("enterprise_longitude", 0.0f);
                    mIsCurrentEnterpriseManager = data.getIntExtra("is_enterprise_manager", 0);
                    mDepartmentSyncTime = data.getLongExtra("department_synctime", 0);
                    // Stores each value under the user-prefixed keys so updateEnterprise and the
                    // punch methods read them back. apply() writes in the background.
                    getShareCurEnterprise().edit()
                            .putString(mUserId +SHARE_CURRENT_ENTERPRISE_ID, mCurrentEnterpriseId)
                            .putString(mUserId +SHARE_CURRENT_ENTERPRISE_NAME, mCurrentEnterpriseName)
                            .putFloat(mUserId +SHARE_ENTERPRISE_LONGITUDE, mCurrentEnterpriseLongtitude)
                            .putFloat(mUserId +SHARE_ENTERPRISE_LATITUDE, mCurrentEnterpriseLatitude)
                            .putLong(mUserId +"SHARE_CURRENT_ENTERPRISE_DEPARTMENT_SYNCTIME", mDepartmentSyncTime)
                            .apply();
                }
                break;
            default:
                // Every other request code, including REQUEST_CODE_SETTING, is passed on to the
                // QR-code result helper.
                QRCodeResultHelper.onQRCodeResult(data);
                break;
        }
    }

    @Override
    public void notifyCallBack(Object param) {
        if(isInvalid())
            return;
        UIData uiData = (UIData) param;
        uiData.getFuncId();
    }

    /**
     * Gets a fresh fix, then asks for confirmation, then calls reqSign with a "latitude,longitude"
     * string such as "22.5,113.9" and the address. A null location or an empty address shows the
     * no-location alert and sends nothing.
     */
    private void sign() {
        ThirdMapManager.getInstance().locate(new ThirdLocationListener() {
            @Override
            public void onReceive(ThirdLocation loc) {
                if (loc != null) {
                    String address = loc.getAddress();
                    if (TextUtils.isEmpty(address)) {
                        new DialogHelper().showAlertConfirmTip(getActivity(), getActivity().getString(R.string.no_location), null);
                        return;
                    }
                    // Commas in the address are replaced by spaces for the formatted string below.
                    // reqSign itself receives loc.getAddress() unchanged.
                    address = address.replace(",", " ");
                    String.format(Locale.getDefault(), "%s,%f,%f", address,loc.getLatitude(), loc.getLongitude());

                    showAlertTip(getString(R.string.is_sure_sign), new DialogListener() {
                        @Override
                        public void onDialogClick(View v) {
                            // Latitude comes first in the position string. The reply is handled by
                            // mCallback.
                            YueyunClient.getEntService().reqSign(mCurrentEnterpriseId,loc.getLatitude() + "," + loc.getLongitude(), loc.getAddress(), mCallback);
                        }
                    },new DialogListener() {
                        @Override
                        public void onDialogClick(View v) {

                        }
                    });
                } else {
                    new DialogHelper().showAlertConfirmTip(getActivity(), getActivity().getString(R.string.no_location), null);
                }
            }
        });
    }

    /**
     * Opens DemandActivity with a demand type and the current enterprise id. Grid positions 3 to 8
     * pass types 1, 2, 3, 5, 6 and 4, in that order.
     */
    private void startActivity(int demandType) {
        Intent intent = new Intent(getActivity(),DemandActivity.class);
        intent.putExtra("demand_type",demandType)
                .putExtra("enterprise_id",mCurrentEnterpriseId);
        getActivity().startActivity(intent);
    }

    /**
     * Needs a successful fix (isLocation) and a non-null rmLocation. After confirmation it
     * compares the distance to the stored enterprise point with 1000. Example: 640 sends punch
     * type 2; 1250 shows the scope tip with 1250 filled in.
     */
    private void punchOffWork() {
        if(!isLocation) {
            showAlertTip(getString(R.string.location_not_success), null, null);
            return;
        }

        float enterpriseLongitude = 0.0f;
        float enterpriseLatitude = 0.0f;

        enterpriseLongitude = getShareCurEnterprise().getFloat(mUserId+SHARE_ENTERPRISE_LONGITUDE, 0f);
        enterpriseLatitude = getShareCurEnterprise().getFloat(mUserId+SHARE_ENTERPRISE_LATITUDE, 0f);

        showAlertTip(getString(R.string.is_sure_punch_off_work), new DialogListener() {
            @Override
            public void onDialogClick(View v) {
                float enterpriseLongitude = 0.0f;
                float enterpriseLatitude = 0.0f;
                enterpriseLongitude = getShareCurEnterprise().getFloat(mUserId +SHARE_ENTERPRISE_LONGITUDE, 0f);
                enterpriseLatitude = getShareCurEnterprise().getFloat(mUserId +SHARE_ENTERPRISE_LATITUDE, 0f);
                // DistanceUtil reports metres, so the limit is 1000 metres. The cast to int drops
                // the fraction, so 999.7 counts as 999 and passes.
                int punchScopeRange = 1000;
                int distance = (int) computeDistance(enterpriseLongitude, enterpriseLatitude, rmLocation);
                if(distance < punchScopeRange) {
                    AttendancePunchEntry punchEntry = new AttendancePunchEntry();
                    punchEntry.setEnterPriseId(mCurrentEnterpriseId);
                    punchEntry.setPunchType(2);
                    punchEntry.setLatitude((float)rmLocation.getLatitude());
                    punchEntry.setLongitude((float)rmLocation.getLongitude());
                    punchEntry.setDeviceId(getDeviceId());
                    YueyunClient.getEntService().reqAttendancePunch(punchEntry, mCallback);
                } else {
                    showAlertConfirmTip(String.format(getString(R.string.punch_socpe_tip), distance), null);
                }
            }
        },new DialogListener() {
            @Override
            public void onDialogClick(View v) {

            }
        });

    }

    /**
     * Works like punchOffWork with punch type 1, except that the distance is computed only when
     * ProductConfig.isXianda() returns true.
     */
    private void punchOnWork() {
        if(!isLocation) {
            showAlertTip(getString(R.string.location_not_success), null, null);
            return;
        }
        showAlertTip(getString(R.string.is_sure_punch_on_work), new DialogListener() {
            @Override
            public void onDialogClick(View v) {
                float enterpriseLongitude = 0.0f;
                float enterpriseLatitude = 0.0f;
                enterpriseLongitude = getShareCurEnterprise().getFloat(mUserId +SHARE_ENTERPRISE_LONGITUDE, 0f);
                enterpriseLatitude = getShareCurEnterprise().getFloat(mUserId +SHARE_ENTERPRISE_LATITUDE, 0f);
                // When that check is skipped, distance stays 0, which is below 1000, so the punch
                // is always sent.
                int distance = 0;
                if(ProductConfig.isXianda()) {
                    distance = (int)computeDistance(enterpriseLongitude, enterpriseLatitude, rmLocation);
                }
                int punchScopeRange = 1000;
                if(distance < punchScopeRange) {
                    AttendancePunchEntry punchEntry = new AttendancePunchEntry();
                    punchEntry.setEnterPriseId(mCurrentEnterpriseId);
                    punchEntry.setPunchType(1);
                    punchEntry.setLatitude((float)rmLocation.getLatitude());
                    punchEntry.setLongitude((float)rmLocation.getLongitude());
                    punchEntry.setDeviceId(getDeviceId());
                    YueyunClient.getEntService().reqAttendancePunch(punchEntry, mCallback);
                } else {
                    showAlertConfirmTip(String.format(getString(R.string.punch_socpe_tip), distance), null);
                }
            }
        },new DialogListener() {
            @Override
            public void onDialogClick(View v) {

            }
        });
    }

    /**
     * Each code identifies which action asked for location permission, so listener can resume that
     * same action after a grant.
     */
    private static final int REQ_CODE_PERMISSION_LOCATION_ON_WORK = 1001;
    private static final int REQ_CODE_PERMISSION_LOCATION_OFF_WORK = 1002;
    private static final int REQ_CODE_PERMISSION_LOCATION_SIGN = 1003;

    /**
     * Asks for fine location only. The rationale callback shows AndPermission's own dialog when
     * the system wants the reason explained first.
     */
    private void reqLocationPermission(int requestCode) {
        AndPermission.with(this)
                .requestCode(requestCode)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(getActivity(), rationale).show();
                    }
                })
                .send();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system result to AndPermission, which calls listener's onSucceed or
        // onFailed with the same request code.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, listener);
    }

    /**
     * On a grant, runs the action that triggered the request: on-work punch, off-work punch or
     * sign. Unknown codes do nothing.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            switch (requestCode) {
                case REQ_CODE_PERMISSION_LOCATION_ON_WORK:
                    punchOnWorkForTest();
                    break;
                case REQ_CODE_PERMISSION_LOCATION_OFF_WORK:
                    punchOffWorkForTest();
                    break;
                case REQ_CODE_PERMISSION_LOCATION_SIGN:
                    sign();
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {

            // The settings dialog appears only when the denial is permanent. An ordinary denial
            // leaves the user on the grid with no message.
            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                AndPermission.defaultSettingDialog(getActivity(), REQUEST_CODE_SETTING).show();
            }
        }
    };

    /**
     * Parameters come in longitude-then-latitude order, while LatLng takes latitude first, so
     * callers must keep that order. The enterprise point is converted from GPS coordinates by
     * CoordinateConverter; the device location is used as received. Returns the distance in
     * metres.
     */
    double computeDistance(double longitude1, double lantitude1, ThirdLocation rmLocation) {
        LatLng latLng0 = new LatLng(lantitude1,longitude1);
        YLog.d("YKBTAG", "转换前的公司坐标：" + latLng0.toString());
        CoordinateConverter converter = new CoordinateConverter();
        // Only the enterprise point is converted, so both points end up compared in the
        // converter's output system.
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latLng0);
        latLng0 = converter.convert();
        YLog.d("YKBTAG", "转换后的公司坐标：" + latLng0.toString());

        YLog.d("YKBTAG", "("+rmLocation.getLatitude()+","+rmLocation.getLongitude()+")");
        LatLng latLng1 = new LatLng(rmLocation.getLatitude(), rmLocation.getLongitude());
        YLog.d("YKBTAG", "客户端的坐标：" + latLng1.toString());
        double distance = DistanceUtil.getDistance(latLng0, latLng1);
        YLog.d("YKBTAG", "distance: " + distance);
        return distance;
    }

    /**
     * Returns the two-digit month in the default time zone, for example "03" for March.
     */
    private String parseMonth(long time) {
        Date date = new Date(time);
        SimpleDateFormat df = new SimpleDateFormat("MM");
        return df.format(date);
    }

    /**
     * Formats yyyyMMdd and parses it, giving year*10000 + month*100 + day. Two days from the same
     * time zone therefore compare numerically in calendar order.
     */
    private int parseDay(long time) {
        Date date = new Date(time);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String dayStr = df.format(date);
        return Integer.parseInt(dayStr);
    }

    /**
     * 下班打卡
     */
    private void punchOffWorkForTest() {
        ThirdMapManager.getInstance().locate(new ThirdLocationListener() {
            @Override public void onReceive(ThirdLocation loc) {
                if (loc != null) {
                    rmLocation = loc;
                    updateLoaction(loc);
                }
                // Covers both a null fix and a fix that never set isLocation, such as one with a
                // zero coordinate before any earlier success.
                if(loc == null || !isLocation) {
                    showAlertTip("尚未定位成功，请稍后...", null, null);
                    return;
                }
                // The enterprise id comes from the service's mapping for this user, not from
                // mCurrentEnterpriseId.
                String enterpriseId = YueyunClient.getEntService().getEnterpriseId(mUserId);
                AttendancePunchEntry punchEntry = new AttendancePunchEntry();
                punchEntry.setEnterPriseId(enterpriseId);
                punchEntry.setPunchType(2);
                punchEntry.setLatitude((float)rmLocation.getLatitude());
                punchEntry.setLongitude((float)rmLocation.getLongitude());
                punchEntry.setDeviceId(getDeviceId());
                // One timestamp feeds time, day and month, so the three fields always describe the
                // same instant.
                long timestamp = System.currentTimeMillis();
                punchEntry.setTime(timestamp);
                punchEntry.setDay(parseDay(timestamp));
                punchEntry.setMonth(parseMonth(timestamp));
                YueyunClient.getEntService().reqAttendancePunch(punchEntry, mCallback);
            }
        });
    }

    /**
     * Locates, requires a non-empty address, asks for confirmation, then sends punch type 1 for
     * mCurrentEnterpriseId. This fix is not stored in rmLocation or shown by updateLoaction.
     */
    private void punchOnWorkForTest() {
        ThirdMapManager.getInstance().locate(new ThirdLocationListener() {
            @Override public void onReceive(ThirdLocation loc) {
            if (loc != null) {
                String address = loc.getAddress();
                if (TextUtils.isEmpty(address)) {
                    new DialogHelper().showAlertConfirmTip(getActivity(), getActivity().getString(R.string.no_location), null);
                    return;
                }
                address = address.replace(",", " ");
                String.format(Locale.getDefault(), "%s,%f,%f", address,loc.getLatitude(), loc.getLongitude());

                showAlertTip(getString(R.string.is_sure_punch_on_work), new DialogListener() {
                    @Override
                    public void onDialogClick(View v) {
                        // Unlike the off-work variant, this entry gets no time, day or month
                        // fields.
                        AttendancePunchEntry punchEntry = new AttendancePunchEntry();
                        punchEntry.setEnterPriseId(mCurrentEnterpriseId);
                        punchEntry.setPunchType(1);
                        punchEntry.setLatitude((float) loc.getLatitude());
                        punchEntry.setLongitude((float) loc.getLongitude());
                        punchEntry.setDeviceId(getDeviceId());
                        YueyunClient.getEntService().reqAttendancePunch(punchEntry, mCallback);
                    }
                }, new DialogListener() {
                    @Override
                    public void onDialogClick(View v) {

                    }
                });
            } else {
                new DialogHelper().showAlertConfirmTip(getActivity(), getActivity().getString(R.string.no_location), null);
            }
        }
        });
    }

    /**
     * TelephonyManager.getDeviceId needs the phone-state permission on the platform. Concatenating
     * with "" turns a null result into the text "null".
     */
    public String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        return  "" + tm.getDeviceId();
    }

    /**
     * Any non-zero error code goes to doError and stops there. Otherwise the result object is
     * handled by function id, and unknown ids are ignored.
     */
    protected void callBackInUiImpl(Object object, int mid, int funcId, int errorDesc) {
        if(errorDesc != 0){
            doError(errorDesc);
            return;
        }
        switch (funcId) {
            case 855638034:
                // A non-null result also refreshes the badges before the message is shown as a
                // long toast.
                if(object != null) {
                    updateTip();
                    Toast.makeText(getActivity(), (String)object, Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(getActivity(), (String)object, Toast.LENGTH_LONG).show();
                break;
            case 855638035:
                Toast.makeText(getActivity(), (String)object, Toast.LENGTH_LONG).show();
                break;
            case 855638023:
                if(object != null) {
                    // For a punch reply, status 0, 1 and 2 each choose one alert string. Any other
                    // status shows nothing, and a null object shows the no-effective-data alert.
                    AttendancePunchEntry punchEntry = (AttendancePunchEntry) object;
                    if(punchEntry.getPunchStatus() == 0) {
                        // 打卡正常
                        showAlertConfirmTip(getString(R.string.punch_status_normal), null);
                    } else if(punchEntry.getPunchStatus() == 1) {
                        // 迟到
                        showAlertConfirmTip(getString(R.string.punch_status_late), null);
                    } else if(punchEntry.getPunchStatus() == 2) {
                        // 早退
                        showAlertConfirmTip(getString(R.string.punch_status_leave_early), null);
                    }
                } else {
                    showAlertConfirmTip(getString(R.string.not_effect_data), null);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Converts the numeric error code to a message through ResourceUtil and shows it in a confirm
     * dialog.
     */
    private void doError(int errorCode) {

        String errorStr = ResourceUtil.getErrorString(errorCode);
        showAlertConfirmTip(errorStr, null);
    }

    private void updateLoaction(ThirdLocation loc) {
        if(null != loc) {
            // A fix with zero longitude or zero latitude counts as no fix. It leaves isLocation
            // and the three text views as they were.
            if(loc.getLongitude() == 0.0f || loc.getLatitude() == 0.0f) {
                return;
            }
            // Sets isLocation and shows both coordinates with the location-success text.
            isLocation = true;
            tvLatitude.setText(String.valueOf(loc.getLatitude()));
            tvLongitude.setText(String.valueOf(loc.getLongitude()));
            tvIsLocationSuccess.setText("定位成功，可以打卡");
        } else {
            isLocation = false;
            tvLatitude.setText(String.valueOf(loc.getLatitude()));
            tvLongitude.setText(String.valueOf(loc.getLongitude()));
            tvIsLocationSuccess.setText("定位失败，不可以打卡");
        }
    }

    private WorkBenchAdapter mWorkBenchAdapter;

    /**
     * Every grid item needs an enterprise id. Positions 0, 1 and 9 first check fine-location
     * permission; if it is missing they request it with their own code and resume through
     * listener.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(TextUtils.isEmpty(mCurrentEnterpriseId)){
                showAlertConfirmTip(getString(R.string.no_enterprise), null);
                return;
            }
            switch (position) {
                case 0:
                    // Position 0 is the on-work punch.
                    if (!AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        reqLocationPermission(REQ_CODE_PERMISSION_LOCATION_ON_WORK);
                    } else {
                        punchOnWorkForTest();
                    }
                    break;
                case 1:
                    // Position 1 is the off-work punch.
                    if (!AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        reqLocationPermission(REQ_CODE_PERMISSION_LOCATION_OFF_WORK);
                    } else {
                        punchOffWorkForTest();
                    }
                    break;
                case 2:
                    // Position 2 opens a menu built from R.array.attendance_menu, and taps on it
                    // go to mAttendanceListener.
                    DialogUtil.showMenuDialog(getActivity(),new DialogUtil.DialogParams(mAttendanceListener,getResources().getStringArray(R.array.attendance_menu)),true);
                    break;
                case 3:
                    startActivity(1);
                    break;
                case 4:
                    startActivity(2);
                    break;
                case 5:
                    startActivity(3);
                    break;
                case 6:
                    startActivity(5);
                    break;
                case 7:
                    startActivity(6);
                    break;
                case 8:
                    startActivity(4);
                    break;
                case 9:
                    if (!AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        reqLocationPermission(REQ_CODE_PERMISSION_LOCATION_SIGN);
                    } else {
                        sign();
                    }
                    break;
                case 10:
                    // Position 10 passes the enterprise under the key "ENTERPRISEID" to the
                    // sign-date chooser, routed by class name.
                    Bundle extendBundle = new Bundle();
                    extendBundle.putString("ENTERPRISEID", mCurrentEnterpriseId);
                    ActivityRouter.jump(getActivity(), "com.dravivan.org.orgdetail.OrgSignDateChooseActivity", extendBundle);
                    break;
                case 11:
                    // Position 11 opens the shared-file list with the enterprise id and the user's
                    // own id.
                    Bundle bundle = new Bundle();
                    bundle.putString("enterpriseId",mCurrentEnterpriseId);
                    bundle.putInt("selfId",mUserId);
                    ActivityRouter.jump(getActivity(), "com.dravivan.filesharing.ShareFileListActiviity",bundle);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps the menu dialog's item1, item2 and item3 ids to the three attendance screens, each
     * opened for the current enterprise.
     */
    private View.OnClickListener mAttendanceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.item1) {
                MyAttendanceActivity.actionLuanch(getActivity(), mCurrentEnterpriseId);
            } else if(v.getId() == R.id.item2) {
                OtherPeopleAttendanceActivity.actionLuanch(getActivity(), mCurrentEnterpriseId);
            } else if(v.getId() == R.id.item3) {
                AttendanceStatisticsActivity.actionLuanch(getActivity(),mCurrentEnterpriseId);
            }
        }
    };
}
