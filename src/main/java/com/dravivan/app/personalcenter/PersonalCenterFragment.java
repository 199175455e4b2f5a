/*
 * Builds the personal-center tab: a personal header, a menu of entries that open other screens by
 * class name through ActivityRouter, a QR scanner entry, and red-dot tips for new circle posts and
 * app updates. The header fragments are looked up in the activity's manager first and then in the
 * child manager. The contact header is hidden and the personal header shown. The user's extra info
 * is requested only until a flag in per-user SharedPreferences records a successful reply. The
 * circle listener is registered in onResume and removed in onPause, and each resume refreshes the
 * header and tips.
 */
package com.dravivan.app.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.newzxing.android.CaptureActivity;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.zbar.scan.QRCodeResultHelper;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleNewNotify;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

public class PersonalCenterFragment extends BaseFragment
        implements View.OnClickListener {

    private static final String TAG = PersonalCenterFragment.class.getSimpleName();

    private View viewQRcode;
    private View viewSet;//设置
    private View viewOrg;
    private View viewCreateApp;//创建应用
    private View viewCreateOrg;//创建机构号
    private View viewShare;
    private View viewShareTip;
    private View viewNewVersionTip;
    private View newFunc;
    private View workPlatform;
    private View viewClass;
    private View viewFoot;
    private View viewDiary;
    private View viewActive;
    private View viewChildren;

    private RelativeLayout viewMyCollection;//我的收藏
    private RelativeLayout viewMyTopic;//我的主题
    private RelativeLayout viewMyLeaveMsg;//我的留言


    private PersonalHeaderFragment fragmentPersonalHeader;

    //头部用户信息
    private ContactHeaderFragment fragmentHeader;

    private PersonalHeaderFragmentNew fragmentPersonalHeaderNew;
    private TitleModule titleModule;
    private static final String MAIN_ACTIVITY_NAME = "com.dravivan.app.main.MainActivity";

    /**
     * Handles the reply to the reqUserExtraInfo call sent from initData; replies with other
     * function ids are ignored. On success it writes the per-user flag so later visits skip the
     * request, then refreshes the header. On failure the flag stays unset, so the next initData
     * asks again.
     */
    private INotifyCallBack mCallback = new INotifyCallBack<UIData>() {

        @Override
        public void notifyCallBack(UIData uiData) {
            // Stops here when isInvalid() is true; the success path below relies on getActivity().
            if (isInvalid()) {
                return;
            }

            // 用户扩展信息的响应
            if (uiData.getFuncId() == FriendDefine.FUNC_EXTRA_INFO) {
                if (uiData.isRspSuccess()) {

                    SharedPreferences sp = getActivity().
                            getSharedPreferences(YueyunClient.getSelfId() + "EXTRA", Activity.MODE_PRIVATE);
                    sp.edit().putBoolean(String.valueOf(YueyunClient.getSelfId()), true).apply();
                    updateUserInfo();
                } else {
                    showErrorToast(uiData.getErrorCode());
                }
            }
        }
    };
    /**
     * Registered in onResume and removed in onPause, so new-circle notices refresh the red dot
     * only while the fragment is resumed.
     */
    private INotifyCallBack<CircleNewNotify> mNewCircleNotify = new INotifyCallBack<CircleNewNotify>() {

        @Override
        public void notifyCallBack(CircleNewNotify data) {
            if (isInvalid()) {
                return;
            }
            updateCircleTip();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_center_yueyun, container, false);

        titleModule = new TitleModule(view.findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.personal_center));

        // The activity's manager is tried first, then this fragment's child manager. Both headers
        // must be found, because the code below uses them without null checks.
        fragmentHeader = (ContactHeaderFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_contact_header);

        fragmentPersonalHeader = (PersonalHeaderFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_personal_header);

        if (fragmentHeader == null) {
            fragmentHeader = (ContactHeaderFragment) getChildFragmentManager()
                    .findFragmentById(R.id.fragment_contact_header);
        }

        if (fragmentPersonalHeader == null) {
            fragmentPersonalHeader = (PersonalHeaderFragment) getChildFragmentManager()
                    .findFragmentById(R.id.fragment_personal_header);
        }


        view.findViewById(R.id.title_container).setVisibility(View.GONE);
        // With the title bar hidden, on API 19 and above the root is padded by the status bar
        // height so the content starts below the status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            view.findViewById(R.id.root_layout).setPadding(0, getStatusBarHeight(), 0, 0);
        }

        // Only the personal header is shown; the contact header stays hidden, although its click
        // handler is still set below.
        getFragmentManager().beginTransaction().hide(fragmentHeader).commit();
        getFragmentManager().beginTransaction().show(fragmentPersonalHeader).commit();

        fragmentHeader.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityRouter.jump(getActivity(), "com.dravivan.im.contact.PersonalInfoActivity");
            }
        });

        viewQRcode = view.findViewById(R.id.qrcode);
        viewQRcode.setOnClickListener(this);
        viewQRcode.setVisibility(View.VISIBLE);

        viewSet = view.findViewById(R.id.my_set);
        viewSet.setOnClickListener(this);

        viewOrg = view.findViewById(R.id.my_org);
        viewOrg.setOnClickListener(this);

        //创建应用
        viewCreateApp = view.findViewById(R.id.create_app);
        viewNewVersionTip = view.findViewById(R.id.new_version_tip);
        viewCreateApp.setVisibility(View.VISIBLE);
        viewCreateApp.setOnClickListener(this);

        viewShare = view.findViewById(R.id.my_share);
        viewShare.setOnClickListener(this);
        viewShareTip = view.findViewById(R.id.share_tip);

        newFunc = view.findViewById(R.id.my_set1);
        newFunc.setOnClickListener(this);

        workPlatform = view.findViewById(R.id.my_set2);
        workPlatform.setOnClickListener(this);

        viewClass = ResourceUtil.findViewById(view, R.id.my_classes);
        viewClass.setOnClickListener(this);

        viewFoot = ResourceUtil.findViewById(view, R.id.my_foot);
        viewFoot.setOnClickListener(this);

        viewDiary = ResourceUtil.findViewById(view, R.id.my_diary);
        viewDiary.setOnClickListener(this);

        viewActive = ResourceUtil.findViewById(view, R.id.my_active);
        viewActive.setOnClickListener(this);

        viewChildren = ResourceUtil.findViewById(view, R.id.my_children);
        viewChildren.setOnClickListener(this);

        viewCreateOrg = view.findViewById(R.id.create_org);
        viewCreateOrg.setOnClickListener(this);

        // The organisation entries are hidden; a GONE view receives no clicks, so their cases in
        // onClick are not reached while hidden.
        viewOrg.setVisibility(View.GONE);
        viewCreateOrg.setVisibility(View.GONE);

        // initData may send the extra-info request before updateView fills the header from the
        // cached self info.
        initData();
        updateView();

        return view;
    }

    private void updateUserInfo() {
        UserEntity myInfo = YueyunClient.getAuthService().getSelfInfo();
        fragmentPersonalHeader.updateHeaderView(myInfo);
    }

    private void initData() {
        // Example: for self id 1234 the flag is stored in the preferences file "1234EXTRA" under
        // the key "1234", and the request is sent only while that flag is false.
        int myId = YueyunClient.getSelfId();
        SharedPreferences sp = getActivity().
                getSharedPreferences(myId + "EXTRA", Activity.MODE_PRIVATE);
        boolean hasExtraInfo = sp.getBoolean(String.valueOf(myId), false);
        if (!hasExtraInfo) {
            YueyunClient.getFriendService().reqUserExtraInfo(myId, mCallback);
        }

    }

    private void updateView() {
        UserEntity myInfo = YueyunClient.getAuthService().getSelfInfo();
        if (fragmentHeader != null) {
            fragmentHeader.updateHeaderView(myInfo, false);
        }
        updateCircleTip();

        boolean update = YueyunClient.getAuthService()
                .hasUpdate();
        if (viewNewVersionTip != null) {
            // INVISIBLE rather than GONE, so the tip keeps its space in the row.
            viewNewVersionTip.setVisibility(update ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void updateCircleTip() {
        boolean hasUnread = YueyunClient.getCircleService()
                .hasCircleRedPoint();

        if (viewShareTip != null) {
            viewShareTip.setVisibility(hasUnread ? View.VISIBLE : View.INVISIBLE);
        }

        // Broadcasts an intent whose action is the main activity's class name, through the
        // application context, on every call whether or not the dot changed.
        getActivity().getApplicationContext().sendBroadcast(new Intent(MAIN_ACTIVITY_NAME));
    }

    @Override
    public void onResume() {
        // updateView runs before super.onResume, and updateUserInfo runs after the circle listener
        // is registered, so the header and tips refresh on every return to the fragment.
        updateView();
        super.onResume();
        YueyunClient.getCircleService().registNewCircleNotify(mNewCircleNotify);
        updateUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        YueyunClient.getCircleService().unRegistNewCircleNotify(mNewCircleNotify);
    }

    @Override
    public void onClick(View v) {
        // Each id is tested with its own if; view ids are distinct, so at most one jump runs per
        // click.
        if (v.getId() == R.id.my_share) {
            //我的朋友圈
            ActivityRouter.jump(getActivity(), "com.dravivan.circle.circlenew.mvp.circlemain.CircleMainActivity");
        }
        if (v.getId() == R.id.my_set) {
            //设置
            ActivityRouter.jump(getActivity(), "com.dravivan.app.settings.SettingsActivity");
        }
        if (v.getId() == R.id.my_org) {
            //我的机构
            ActivityRouter.jump(getActivity(), "com.dravivan.org.orglist.OrgListUI");
        }
        if (v.getId() == R.id.selflayout) {
            //个人信息
            ActivityRouter.jump(getActivity(), "com.dravivan.im.contact.PersonalInfoActivity");
        }
        if (v.getId() == R.id.qrcode) {
            //扫一扫
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            // Request code 201 starts the scanner; onActivityResult does not check it.
            startActivityForResult(intent, 201);
        }
        if (v.getId() == R.id.create_org) {
            //创建机构号
            ActivityRouter.jump(getActivity(), "com.dravivan.org.mvp.createorg.CreateOrgActivity");

        }

        if (v.getId() == R.id.create_app) {
            try {
                Bundle bundle = new Bundle();
                // AboutActivity receives type 1 in its bundle; any exception from the jump is
                // logged and the click goes no further.
                bundle.putInt("type", 1);
                ActivityRouter.jump(getActivity(), "com.dravivan.app.settings.AboutActivity", bundle);
            } catch (Exception e) {
                YLog.e(e);
            }
        }

        if (v.getId() == R.id.my_collection) {
            //我的收藏
            ActivityRouter.jump(getActivity(), "com.dravivan.circle.circlenew.mvp.collection.MyCollectionActivity");
        }
        if (v.getId() == R.id.my_leave_msg) {
            //我的留言
            ActivityRouter.jump(getActivity(), "com.dravivan.org.mvp.leavemsg.MyLeaveMsgActivity");
        } else if (v.getId() == R.id.my_topic) {
            ActivityRouter.jump(getActivity(), "com.dravivan.org.mvp.mypubcontent.MyPubContentActivity");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-null result data is handed to QRCodeResultHelper, whatever the request or result
        // code.
        if (null != data) {
            QRCodeResultHelper.onQRCodeResult(data);
        }
    }


}
