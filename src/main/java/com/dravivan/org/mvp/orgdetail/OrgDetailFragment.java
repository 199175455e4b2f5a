/*
 * Shows one organization's detail page and drives its actions. Data comes from the presenter in
 * two ways: synchronous calls such as getOrgDetailAutoReq and isSubed, and the
 * OrgDetailContract.View callbacks below. Those callbacks refresh the header, the member grid and
 * the subscribe button. The ⋮ menu is chosen from the viewer's role (creator, subscriber, member,
 * both or neither) and from whether this org is the user's stored default org. A pending
 * notification for this org swaps the subscribe button for agree/reject buttons. A separate
 * location-permission path leads to a sign request carrying the device position.
 */
package com.dravivan.org.mvp.orgdetail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.location.ThirdLocation;
import com.dravivan.commonlibs.location.ThirdLocationListener;
import com.dravivan.commonlibs.location.ThirdMapManager;
import com.dravivan.commonlibs.permission.AndPermission;
import com.dravivan.commonlibs.permission.PermissionListener;
import com.dravivan.commonlibs.permission.Rationale;
import com.dravivan.commonlibs.permission.RationaleListener;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.Foreground;
import com.dravivan.commonlibs.widget.ExpandTextView;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogHelper;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentlist.OrgArticalListActivity;
import com.dravivan.org.mvp.leavemsg.OrgLeaveMsgActivity;
import com.dravivan.org.mvp.newcontentpub.OrgArticalEditActivity;
import com.dravivan.org.mvp.orguserlist.InviteOrgMemberActivity;
import com.dravivan.org.mvp.orguserlist.OrgMemberListActivity;
import com.dravivan.org.orgdetail.OrgIntroduceEditActivity;
import com.dravivan.org.orgdetail.OrgSignDateChooseActivity;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.org.entities.ApplyEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.NotifyEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgMemberEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgUserChangeNotify;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业详情
 */

public class OrgDetailFragment extends BaseFragment implements View.OnClickListener,
        OrgDetailContract.View{
    private static final String TAG = OrgDetailFragment.class.getSimpleName();

    private ImageView mImgLogo;
    private TextView mTitle;
    private TextView mAuth;
    private ExpandTextView mContant;
    private GridView mGridView;
    private LinearLayout mLinOrgMember;
    private Button mButAdd;
    private RelativeLayout mRelOrgShowHistory;

    /**
     * Container of the agree/reject buttons; it is shown only when a pending notification was
     * found for this org at startup.
     */
    private View orgAgreeLayout;

    private View mRootView;
    /**
     * Adapter of the member grid; it is created once in initViews and fed by showUsers.
     */
    private UserHeaderAdapter mUserImgAdapter;
    /**
     * Org id read from the host activity's "ORG_ID" extra; nearly every presenter request and
     * launched screen is keyed by it.
     */
    private String mOrgId;
    /**
     * Starts as an empty entity and is replaced by the presenter's result on load and refresh.
     * Because that result is null-checked everywhere, it may be null after loading.
     */
    private OrgEntity mEntry = new OrgEntity();
    /**
     * Pending notification for this org returned by queryApplyNotify; processOrgAgree reads its
     * apply entry when agree or reject is tapped.
     */
    private NotifyEntry milepostEntity;
    private DisplayImageOptions options;
    /**
     * True only when getIncomingData found a notification. initViews then hides the subscribe
     * button and the right title icon and shows the agree/reject layout.
     */
    private boolean isAgree = false;

    private int selfId;

    /**
     * Extra keys read by the content editor; publishContent sends the fixed type 81 under PUB_TYPE
     * and the org id under WORK_ID.
     */
    public static final String PUB_TYPE = "PUB_TYPE";
    public static final String WORK_ID = "strWorkId";

    /**
     * Members shown in the grid; it is replaced wholesale by handleGetOrgUsers and never merged.
     */
    private List<OrgMemberEntry> mUsers = new ArrayList<OrgMemberEntry>();
    private PullToRefreshScrollView ptrScrollview;
    private RelativeLayout mRelOrgLeaveMsg;       // 留言
    private TitleModule titlemodule;
    private OrgDetailContract.Presenter presenter;   // 企业详情的处理者
    /**
     * Set when a disband notice for this org arrives while the activity is not in the foreground,
     * so that onResume can close the screen instead of showing a dialog.
     */
    private boolean orgNotExist;          // 企业是否存在
    /**
     * Request codes: 1001 tags the location permission request matched in permissionListener, and
     * 300 is passed to the settings dialog when the permission is permanently denied.
     */
    private static final int REQ_CODE_PERMISSION_LOCATION = 1001;
    private static final int REQUEST_CODE_SETTING = 300;
    /**
     * Last location received in locationClick; its coordinates and address feed the sign request.
     */
    protected ThirdLocation rmLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 为控制器设置Fragment
        new OrgDetailPresenter(this);
        // The presenter field is assigned only through setPresenter, and getIncomingData already
        // calls presenter.queryApplyNotify, so the presenter construction above must come first.
        getIncomingData();      // 获取传入的参数

        mRootView = inflater.inflate(R.layout.org_detail_yueyun, container, false);
        // The title must exist before initViews, which calls titlemodule.showActionRightIcon when
        // isAgree is set.
        initTitle(mRootView);                          // 初始化标题
        initViews();
        // Round image options must be ready before loadUserFromDB, because viewData passes them to
        // the logo loader.
        options = new DisplayImageOptions();
        options.setShowRound(true);
        // Stored for isDefaultOrg, which builds its preference key from this id.
        selfId = presenter.getSelfId();

        // Loads the entity and renders it, then starts the member query; the members arrive later
        // through handleGetOrgUsers.
        loadUserFromDB();
        return mRootView;
    }

    /**
     * 获取传入的参数
     */
    private void getIncomingData(){
        mOrgId = getActivity().getIntent().getStringExtra("ORG_ID");
        // A non-null notification means the viewer has an outstanding invitation or application
        // for this org, which switches the page into agree/reject mode.
        NotifyEntry entry = presenter.queryApplyNotify(mOrgId);
        if (entry != null) {
            milepostEntity = entry;
            isAgree = true;
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        YLog.d(getClass().getSimpleName(), "onCreateView..");
        // 设置点击事件监听器
        mRootView.findViewById(R.id.img_org_code).setOnClickListener(mOnClickListener);
        mImgLogo = (ImageView) mRootView.findViewById(R.id.img_org_logo);
        mImgLogo.setOnClickListener(mOnClickListener);
        mTitle = (TextView) mRootView.findViewById(R.id.txt_org_title);
        mAuth = (TextView) mRootView.findViewById(R.id.txt_org_auth);
        mContant = (ExpandTextView) mRootView.findViewById(R.id.txt_org_subject);
        mGridView = (GridView) mRootView.findViewById(R.id.img_org_users);
        mLinOrgMember = (LinearLayout) mRootView.findViewById(R.id.lin_org_member);
        mButAdd = (Button) mRootView.findViewById(R.id.but_org_sub);
        orgAgreeLayout = mRootView.findViewById(R.id.org_layout);
        // Both buttons share mOnClickListener; its final else branch hands them to
        // processOrgAgree.
        orgAgreeLayout.findViewById(R.id.btn_argee).setOnClickListener(mOnClickListener);
        orgAgreeLayout.findViewById(R.id.btn_reject).setOnClickListener(mOnClickListener);
        mRelOrgShowHistory = (RelativeLayout) mRootView.findViewById(R.id.rel_org_show_history);
        mRelOrgLeaveMsg = (RelativeLayout) mRootView.findViewById(R.id.org_leave_msg);
        // The adapter is created here but attached to the grid only in showUsers.
        mUserImgAdapter = new UserHeaderAdapter(getActivity());
        mLinOrgMember.setOnClickListener(mOnClickListener);
        mRootView.findViewById(R.id.iv_org_mber_picture).setOnClickListener(mOnClickListener);
        mRelOrgShowHistory.setOnClickListener(mOnClickListener);
        mRelOrgLeaveMsg.setOnClickListener(mOnClickListener);

        ptrScrollview = (PullToRefreshScrollView) mRootView.findViewById(R.id.ptr_scrollview);
        ptrScrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                // Refresh re-reads the entity synchronously, redraws the header and ends the pull
                // animation in the same call. completeRefresh also exists for presenter-driven
                // endings.
                mEntry = presenter.getOrgDetailAutoReq(mOrgId);
                viewData();
                ptrScrollview.onRefreshComplete();
            }
        });
        mButAdd.setOnClickListener(mOnClickListener);
        if (ProductConfig.isGreenUI()) {
        }
        // Agree mode overrides the normal subscribe button and hides the menu icon, so showMenu is
        // not reachable from the title while a notification is pending.
        if(isAgree){
            mButAdd.setVisibility(View.GONE);
            orgAgreeLayout.setVisibility(View.VISIBLE);
            titlemodule.showActionRightIcon(false);
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle(View rootView) {
        titlemodule = new TitleModule(rootView.findViewById(R.id.title_cont));
        titlemodule.setActionTitle(getString(R.string.org_label_title));
        titlemodule.setActionLeftIcon(R.drawable.icon_back);
        titlemodule.setActionRightIcon(R.drawable.more);
        // One listener serves both title icons and tells them apart by view id: the right icon
        // opens the role menu and the left icon closes the host activity.
        titlemodule.setEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.right_img_event_layout) {
                    showMenu();           // 点击了更多
                }else if(v.getId() == R.id.left_img_event_layout){
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * 销毁时清理数据
     */
    @Override
    public void onDestroy() {

        // Recycle runs before the presenter is cleared and before super.onDestroy, so the
        // presenter releases its resources while the fragment still references it.
        presenter.recycle();    // 调用控制器的清理方法
        setPresenter(null);     // 将控制器置空
        super.onDestroy();
    }

    private String obtainSubject(String sub) {

        // Trims leading and trailing whitespace only when there is text; for example " hello "
        // becomes "hello". viewData already maps a null subject to an empty string before calling
        // this.
        return !TextUtils.isEmpty(sub) ? sub.trim() : sub;
    }

    /**
     * 显示企业信息
     */
    private void viewData() {
        // An entry without a logo id leaves the logo untouched but still shows the rest.
        if (mEntry == null){
            return;
        }
        // The org's logo id is used directly as the image key for the thumbnail loader.
        if (!TextUtils.isEmpty(mEntry.getLogoId())) {
            YImageLoader.getInstance().displayThumbImage(mEntry.getLogoId(), mImgLogo, options);
        }
        mTitle.setText(mEntry.getOrgName());
        // An empty auth value hides the label entirely; the un-auth text is set but not visible.
        // Any non-empty value shows the authenticated label.
        if (TextUtils.isEmpty(mEntry.getAuth())) {
            mAuth.setText(R.string.org_un_auth);
            mAuth.setVisibility(View.GONE);
        } else {
            mAuth.setText(R.string.org_auth);
            mAuth.setVisibility(View.VISIBLE);
        }
        mContant.setText(obtainSubject(TextUtils.isEmpty(mEntry.getSubject()) ? "" : mEntry.getSubject()));
    }

    /**
     * 显示企业成员
     */
    private void showUsers() {
        // With no members the whole member row is hidden; otherwise the adapter receives the
        // current list.
        if (mUsers.isEmpty()) {
            mLinOrgMember.setVisibility(View.GONE);
        }else {
            mLinOrgMember.setVisibility(View.VISIBLE);
            mUserImgAdapter.setData(mUsers);
        }
        // The adapter is re-attached on every call, which makes the grid rebuild its cells from
        // the adapter's current data.
        mGridView.setAdapter(mUserImgAdapter);
    }

    /**
     * 是否订阅企业
     */
    public boolean isSubed() {
        // Both role checks are answered by the presenter from the org id, not from mEntry, so they
        // work even when the entity failed to load.
        return presenter.isSubed(mOrgId);
    }

    /**
     * 是否加入企业
     */
    public boolean isUser() {
        return presenter.isJoined(mOrgId);
    }

    /**
     * 更新菜单
     */
    private void updateMenus() {
        // A pending notification hides the subscribe button regardless of role. Otherwise the
        // button shows only for viewers who are neither creator nor subscriber. With a null entity
        // its visibility is left as it was.
        if (milepostEntity != null) {
            mButAdd.setVisibility(View.GONE);
        } else {
            if (mEntry != null) {
                if (isCreator() || isSubed()) {
                    mButAdd.setVisibility(View.GONE);
                } else {
                    mButAdd.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 显示菜单
     */
    public void showMenu() {
        // The creator check comes first and uses a position-based DialogInterface listener through
        // the base class. The other branches use view-id listeners through DialogUtil. Subscriber
        // and member is checked before either alone, and each of those picks a shorter menu when
        // this org is the stored default.
        if (mEntry != null && isCreator()) {
            super.showMemu(R.array.org_detail_menu_creater, mCreatorListener);
        } else if (isSubed() && isUser()) {
            if (isDefaultOrg()) {
                DialogUtil.showMenuDialog(getActivity(),
                        new DialogUtil.DialogParams(mSubUserListenerYueyun, getResources().getStringArray(R.array.org_detail_menu_sub_user_yueyun)), true);
            } else {
                DialogUtil.showMenuDialog(getActivity(),
                        new DialogUtil.DialogParams(mSubUserListener, getResources().getStringArray(R.array.org_detail_menu_sub_user)), true);
            }
        } else if (isSubed()) {
            if (isDefaultOrg()) {
                DialogUtil.showMenuDialog(getActivity(),
                        new DialogUtil.DialogParams(mSubListenerYueyun, getResources().getStringArray(R.array.org_detail_menu_sub_yueyun)), true);
            } else {
                DialogUtil.showMenuDialog(getActivity(),
                        new DialogUtil.DialogParams(mSubListener, getResources().getStringArray(R.array.org_detail_menu_sub)), true);
            }
        } else if (isUser()) {
            if (isDefaultOrg()) {
                DialogUtil.showMenuDialog(getActivity(),
                        new DialogUtil.DialogParams(mUserListenerYueyun, getResources().getStringArray(R.array.org_detail_menu_user_yueyun)), true);
            } else {
                DialogUtil.showMenuDialog(getActivity(),
                        new DialogUtil.DialogParams(mUserListener, getResources().getStringArray(R.array.org_detail_menu_user)), true);
            }
        } else {
            // Neither subscriber nor member: the only action offered is subscribing.
            DialogUtil.showMenuDialog(getActivity(),
                    new DialogUtil.DialogParams(mInitListener, getResources().getStringArray(R.array.org_detail_menu_init)), true);
        }
    }

    /**
     * 显示签到
     */
    private void showSign() {
        // Sign-in goes to a date chooser for this org; the location-based sign request lives in
        // locationClick.
        OrgSignDateChooseActivity.actionLuanch(getActivity(), mOrgId);
    }

    /**
     * 发布内容
     */
    private void publishContent() {
        // The org id goes to the editor as the work id with the fixed publish type 81.
        startActivity(new Intent(getActivity(), OrgArticalEditActivity.class).putExtra(PUB_TYPE, 81).putExtra(WORK_ID, mOrgId));
    }

    /**
     * 订阅企业
     */
    private void subOrg() {
        // Each request helper shows a progress message, then fires the presenter request; the
        // result arrives through one of the handle callbacks or showError.
        showProgress(getString(R.string.org_sub_wait));
        presenter.reqSubOrganize(mOrgId);
    }

    /**
     * 取消订阅企业
     */
    private void unSubOrg() {
        showProgress(getString(R.string.org_un_sub_wait));
        presenter.reqUnsubscribeOrganize(mOrgId);
    }

    /**
     * 申请加入企业
     */
    private void applyOrg() {
        // Falls back to the presenter's stored name when the entity is missing, so the apply
        // request still carries a name.
        String orgName = null;
        if (mEntry != null) {
            orgName = mEntry.getOrgName();
        }
        else {
            orgName = presenter.queryOrgName(mOrgId);
        }
        showProgress(getString(R.string.org_apply_wait));
        presenter.reqApplyJoinOrganize(mOrgId, orgName);
    }
    /**
     * Compares the entity's creator id with the client's own id, so a non-null mEntry is required;
     * showMenu checks that before calling it.
     */
    public boolean isCreator() {
        return mEntry.getCreater() == YueyunClient.getSelfId();
    }

    /**
     * 退出企业
     */
    private void quitOrg() {
        showProgress(getString(R.string.org_quit_wait));
        presenter.reqQuitOrganize(mOrgId);
    }
    private boolean isDefaultOrg() {
        // Reads the per-user default org from the "SHARE_FILE_CURRENT_ENTERPRISE" preferences
        // under a key prefixed by the user id; for user 42 the key is "42SHARE_DEFAULT_ORG_ID".
        // mOrgId must be non-null for the equals call.
        String orgId = getActivity().getSharedPreferences("SHARE_FILE_CURRENT_ENTERPRISE", 0).getString(selfId + "SHARE_DEFAULT_ORG_ID", "");
        return mOrgId.equals(orgId);
    }

    /**
     * 删除企业
     */
    private void delOrg() {
        // Sends both id and name, so it relies on mEntry being loaded; it is reached only from the
        // creator menu, which requires a non-null entry.
        showProgress(getString(R.string.org_del_wait));
        presenter.reqDelOrg(mOrgId, mEntry.getOrgName());
    }

    /**
     * 加载企业详情和成员
     */
    private void loadUserFromDB() {
        // The progress message is shown here, but no hide call appears in this method.
        showProgress(getString(R.string.org_detail_wait));
        mEntry = presenter.getOrgDetailAutoReq(mOrgId);
        viewData();
        updateMenus();
        // Fetches part of the member list asynchronously; handleGetOrgUsers receives it.
        presenter.queryPartOrgMembers(mOrgId);
    }

    /**
     * 创建者菜单
     */
    DialogInterface.OnClickListener mCreatorListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The positions match the order of R.array.org_detail_menu_creater: 0 publish, 1 edit
            // introduction, 2 delete, 3 sign. Reordering the array requires changing these cases.
            switch (which) {
                case 0:
                    publishContent();
                    break;
                case 1:
                    OrgIntroduceEditActivity.actionLuanch(getActivity(), mOrgId, mEntry.getSubject());
                    break;
                case 2:
                    // Deletion asks for confirmation first; delOrg runs only from the dialog's
                    // confirm button.
                    showAlertTip(getString(R.string.del_org_tip), new DialogListener() {
                                @Override
                                public void onDialogClick(View view) {
                                    delOrg();
                                }
                            }, null
                    );
                    break;
                case 3:
                    showSign();
                    break;
            }
        }
    };

    /**
     * 未订阅未加入时的菜单
     */
    View.OnClickListener mInitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view-id menus match item1..item4 to entries of their string arrays in order, so
            // each listener must follow its array's layout.
            if (v.getId() == R.id.item1) {
                subOrg();
            }
        }
    };

    /**
     * 订阅和用户的企业菜单
     */
    View.OnClickListener mSubUserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Full menu for a subscribed member: publish, unsubscribe, quit and sign.
            if (v.getId() == R.id.item1) {
                publishContent();
            }
            else if (v.getId() == R.id.item2) {
                unSubOrg();
            }
            else if (v.getId() == R.id.item3) {
                quitOrg();
            }
            else if (v.getId() == R.id.item4) {
                showSign();
            }
        }
    };

    /**
     * 默认企业的订阅和用户菜单
     */
    View.OnClickListener mSubUserListenerYueyun = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the default org, unsubscribe and quit are absent; only publish and sign remain.
            if (v.getId() == R.id.item1) {
                publishContent();
            }
            else if (v.getId() == R.id.item2) {
                showSign();
            }
        }
    };

    /**
     * 订阅人企业菜单
     */
    View.OnClickListener mSubListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item1) {
                unSubOrg();
            }
        }
    };

    /**
     * 默认企业的订阅人菜单
     */
    View.OnClickListener mSubListenerYueyun = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the default org a subscriber who is not a member gets apply-to-join instead of
            // unsubscribe.
            if (v.getId() == R.id.item1) {
                applyOrg();
            }
            else if (v.getId() == R.id.item2) {
                showSign();
            }
        }
    };

    /**
     * 用户企业菜单
     */
    View.OnClickListener mUserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item1) {
                publishContent();
            }
            else if (v.getId() == R.id.item2) {
                subOrg();
            }
            else if (v.getId() == R.id.item3) {
                quitOrg();
            }
            else if (v.getId() == R.id.item4) {
                showSign();
            }
        }
    };

    /**
     * 默认企业的用户菜单
     */
    View.OnClickListener mUserListenerYueyun = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item1) {
                publishContent();
            }
            else if (v.getId() == R.id.item2) {
                subOrg();
            }
            else if (v.getId() == R.id.item3) {
                showSign();
            }
        }
    };

    /**
     * 点击事件处理
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The QR code needs the loaded entity for name and logo, so it does nothing while
            // mEntry is null.
            if ((v.getId() == R.id.img_org_code)) {
                if (mEntry == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The QR content is the subscribe URL prefix followed by the org id.
                bundle.putString("content", YueyunConfigs.QRCODE_SUB_ORG_URL + mOrgId);
                // The bundle key "orgId" carries the logo id here, not the org id.
                bundle.putString("orgId", mEntry.getLogoId());
                bundle.putString("orgName", mEntry.getOrgName());
                // The target screen is launched by class name through ActivityRouter rather than
                // by class reference.
                ActivityRouter.jump(getActivity(), "com.dravivan.app.personalcenter.MyQRCodeActivity", bundle);
                return;
            }

            if ((v.getId() == R.id.tv_org_share_file) ||
                    (v.getId() == R.id.tv_org_refer) ||
                    (v.getId() == R.id.tv_org_sign)){

            }else if (v.getId() == R.id.but_org_sub) {
                // The subscribe button toggles: subscribed viewers unsubscribe, everyone else
                // subscribes.
                if (isSubed()) {
                    unSubOrg();
                }
                else {
                    subOrg();
                }

            }else if (v.getId() == R.id.rel_org_show_history){
                if (mEntry != null) {
                    mEntry.getType();
                }
                // A missing entity sends an empty org name to the article list.
                String orgName;
                if (mEntry == null){
                    orgName = "";
                }else {
                    orgName = mEntry.getOrgName();
                }
                OrgArticalListActivity.actionLuanch(getActivity(), mOrgId, orgName);
                return;
            }else if(v.getId() == R.id.org_leave_msg){
                OrgLeaveMsgActivity.actionLaunch(getActivity(), mOrgId);
            }else if(v.getId() == R.id.lin_org_member){
                // Launched with the fragment as the caller, so any result is delivered to this
                // fragment.
                OrgMemberListActivity.actionLaunch(OrgDetailFragment.this ,mOrgId, null);
            }else if(v.getId() == R.id.iv_org_mber_picture){
                inviteMber();
            }else if(v.getId() == R.id.img_org_logo){
                if(mEntry != null){
                    // The photo viewer gets a one-item list holding the logo id, opened at index
                    // 0.
                    ArrayList<String> data = new ArrayList<>();
                    data.add(mEntry.getLogoId());
                    PhotoDisplayActivity.jumpTcp(getActivity(),0,data,"11");
                }
            }else {
                // Every id not matched above, including the agree and reject buttons, ends here.
                // processOrgAgree ignores anything else.
                processOrgAgree(v);
            }
        }
    };

    /**
     * 邀请企业成员
     */
    private void inviteMber() {
            InviteOrgMemberActivity.actionLaunch(OrgDetailFragment.this, mOrgId);
    }

    /**
     * 处理同意加入企业
     */
    private void processOrgAgree(View v) {
        // Reject sends flag 3 and agree sends flag 2; any other view returns without a request.
        int flag = 2;
        if (v.getId() == R.id.btn_reject) {
            flag = 3;
        } else if (v.getId() == R.id.btn_argee) {
            flag = 2;
        } else {
            return;
        }

        // milepostEntity is set only in agree mode, which is also the only time these buttons are
        // visible.
        ApplyEntry entity = milepostEntity.getApplyEntry();
        int msgType = entity.getType();
        // Only a notification of type 20 produces a request: the notification id, the org and user
        // ids from the apply entry, and the chosen flag.
        if (msgType == 20) {
            presenter.reqAnsInviteOrganize(milepostEntity.getId(), entity.getOrgId(), entity.getUserId(), flag);
        }
    }

    @Override
    public void showError(int error) {
        showErrorToast(error);
    }

    @Override
    public void completeRefresh() {
        // Called by the presenter to end a pull-to-refresh that it finished asynchronously.
        ptrScrollview.onRefreshComplete();
    }

    @Override
    public void setPresenter(OrgDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleApplyAdd() {
        showAlertConfirmTip(getString(R.string.org_apply_ok), null);
    }

    @Override
    public void handleGetLeaveMsgList(String orgId, LeaveMsgListCallback.RefreshType refreshType, List<OrgLeaveMsgEntity> messageList) {

    }

    @Override
    public void handleSubOrg() {
        updateMenus();
    }

    @Override
    public void handleOrgApply() {
        // After a successful answer the screen shows a one-button dialog and closes the activity
        // once it is dismissed.
        DialogUtil.showOneButtonDialog(getActivity(), new DialogUtil.DialogParams(null, getString(R.string.org_anser_ok),
                null, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The fragment may already be detached when the dialog closes, so the activity is
                // null-checked before finish.
                Activity ack = getActivity();
                if (ack != null) {
                    ack.finish();
                }
            }
        }));
    }

    @Override
    public void handleGetOrgUsers(List<OrgMemberEntry> entries) {
        // Null or empty results are ignored, so the previously shown members stay in place.
        if (entries != null && !entries.isEmpty()) {
            mUsers = entries;
            showUsers();
        }
    }

    @Override
    public void handleUserChange() {
        // The list is unchanged, only the adapter redraws, for example to pick up updated avatars
        // or names.
        mUserImgAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleOrgUserChange(OrgUserChangeNotify userChangeNotify) {
        // Any membership change for any org triggers a fresh member query for this one.
        presenter.queryPartOrgMembers(mOrgId);
    }

    @Override
    public void handleMyOrgChange() {
        updateMenus();
    }

    @Override
    public void handleOrgChange(OrgChangeNotify orgChangeNotify) {
        // Only DISBAND and UPDATE notices matching this org are handled; every other type or org
        // id falls through with no effect.
        OrgChangeNotify.Type orgChangeType = orgChangeNotify.getType();
        final OrgEntity entity = orgChangeNotify.getOrgEntity();
        if (orgChangeType == OrgChangeNotify.Type.DISBAND) {
            if (entity.getOrgId().equals(mOrgId)) {

                // When the activity is in front, an alert explains the disband and its confirm
                // button closes the screen.
                if (Foreground.isForeground(getActivity().getLocalClassName())) {
                    mDialogHelper.showAlertConfirmTip(getActivity(), getString(R.string.org_has_been_dismissed),
                            new DialogListener() {
                                @Override
                                public void onDialogClick(View view) {
                                    getActivity().finish();
                                }
                            });
                }else {
                    // In the background the close is deferred; onResume sees the flag and finishes
                    // the activity.
                    orgNotExist = true;
                }
            }
        }

        // An update replaces the entity with the pushed one and redraws the header; the menus are
        // not recomputed here.
        if (orgChangeType == OrgChangeNotify.Type.UPDATE) {
            if (mOrgId.equals(entity.getOrgId())) {
                mEntry = entity;
                viewData();
            }
        }
    }

    @Override
    public void handleOrgArticalListCallback(OrgArticalListCallback orgArticalListCallback) {

    }

    @Override
    public void handleOrgContentPush(OrgArtical orgArtical) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Completes the deferred close after a disband that arrived while the screen was hidden.
        if(orgNotExist){
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.org_share_layout) {
        } else if (id == R.id.org_contact_layout) {
        } else if (id == R.id.org_sign_layout) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are routed to AndPermission, which calls permissionListener with the original
        // request code.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults,
                permissionListener);
    }

    private void reqLocationPermission() {

        // Requests fine location under code 1001. If a rationale is needed, AndPermission's
        // rationale dialog is shown before the request continues.
        AndPermission.with(this)
                .requestCode(REQ_CODE_PERMISSION_LOCATION)
                .permission("android.permission.ACCESS_FINE_LOCATION")
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(getActivity(), rationale).show();
                    }
                })
                .send();
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Only the location request code is acted on: a grant starts the one-shot locate.
            switch (requestCode) {
                case REQ_CODE_PERMISSION_LOCATION:
                    // 请求定位权限成功。
                    locationClick();
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。

            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                // A permanent denial leads to a dialog that sends the user to system settings,
                // using request code 300.
                AndPermission.defaultSettingDialog(getActivity(), REQUEST_CODE_SETTING).show();
            } else {
                switch (requestCode) {
                }
            }
        }
    };

    private void locationClick() {
        // Asks the map manager for a location; the result arrives in onReceive.
        ThirdMapManager.getInstance().locate(new ThirdLocationListener() {
            @Override
            public void onReceive(ThirdLocation thirdLocation) {
                // A null location or one with an empty address shows the same no-location alert
                // and sends nothing.
                if (thirdLocation != null) {
                    rmLocation = thirdLocation;
                    String address = thirdLocation.getAddress();
                    YLog.d("location:" + thirdLocation.getLongitude() + ":" + thirdLocation.getLatitude() + " " + address);
                    if (TextUtils.isEmpty(address)) {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showAlertConfirmTip(getActivity(),
                                getActivity().getString(R.string.no_location), null);
                    } else {
                        // The position is sent as "latitude,longitude", for example "31.2,121.5",
                        // together with the address text.
                        presenter.reqSign(mOrgId, rmLocation.getLatitude() + "," + rmLocation.getLongitude(), rmLocation.getAddress());
                    }

                } else {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showAlertConfirmTip(getActivity(),
                            getActivity().getString(R.string.no_location), null);
                }
            }
        });
    }

}
