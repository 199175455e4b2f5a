/*
 * Displays one organization's detail page: a header with logo, name, follower count and subscribe
 * control, above a pull-to-refresh list that shows either the organization's articles or its
 * leave-messages. Two synchronized tab bars switch the list: one is a list header and one is
 * pinned over the top. onCreateView builds the views, then registers the tabs, which triggers the
 * first presenter loads, then selects the article tab. Presenter results arrive through the
 * handle* callbacks, which mutate the two lists shared with the adapters and refresh them. mType
 * decides which list the tab, click, empty-view and refresh code act on.
 */
package com.dravivan.org.mvp.orgdetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.helper.LoginHelper;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.Foreground;
import com.dravivan.commonlibs.utils.SoundUtil;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity;
import com.dravivan.org.mvp.leavemsg.OrgLeaveMessageAdapter;
import com.dravivan.org.mvp.leavemsg.OrgLeaveMsgDetailActivity;
import com.dravivan.org.mvp.newcontentpub.OrgArticalEditActivity;
import com.dravivan.org.mvp.orgdetail.view.NavBean;
import com.dravivan.org.mvp.orgdetail.view.NavListViewScrollListener;
import com.dravivan.org.mvp.orgdetail.view.StickNavHostSubject;
import com.dravivan.org.mvp.orgdetail.view.StickyNavHost;
import com.dravivan.org.mvp.orguserlist.OrgMemberListActivity;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the View of the org-detail contract, receives tab selections from both nav bars, and
 * handles both pull gestures of the list.
 */
public class OrgDetailFragmentxh extends BaseFragment implements StickyNavHost.TabItemClickListener,
        OrgDetailContractxh.View, View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    private static final String TAG = OrgDetailFragmentxh.class.getSimpleName();
    private RelativeLayout mRootLayout;
    private ImageView mHeadView;
    private ImageView mIvBadge;
    private ListView mListView;
    //固定在顶部的导航横栏
    private StickyNavHost mStickyNavHostRoot;
    //列表头部的导航横栏
    private StickyNavHost mStickyNavHostHead;
    private TextView mGroupName;
    private TextView mTxtOrgSubscribeNum;
    private TextView mTvOrgName;
    private ImageView mIvHeadBg;
    private ImageView mAddSubIcon;
    private TextView mTxtOrgSub;
    //导航备用集合
    private SparseArray<Object> mNavs;
    //上拉下拉刷新
    private PullToRefreshListView mMPullToRefreshListView;
    //无内容显示框
    private LinearLayout mLlNoContent;
    private TextView mTvNoContent;
    //适配器
    private OrgArticalListAdapter mOrgArticalListAdapter;
    //数据
    private ArrayList<OrgArtical> mArticalList = new ArrayList<>();
    private List<OrgLeaveMsgEntity> mOrgLeaveMsgList = new ArrayList<>();
    //适配器
    private OrgLeaveMessageAdapter mOrgLeaveMessageAdapter;
    /**
     * Initial capacity of mNavs, which holds exactly two entries, keyed 1 (articles) and 2
     * (messages).
     */
    private static final int NAV_LENGTH = 2;
    private NavListViewScrollListener mScrollListener;
    private StickNavHostSubject mStickNavHostSubject;
    /**
     * Set in initView to the list's header count after both headers are added, so the first
     * adapter row sits at this position.
     */
    private int STICKY_POSITION_IN_HEADER = 0;
    private boolean mTouristLogin;
    //默认加载文章 类型为1
    private int mType;
    //订阅人数
    private int mSub;
    private String mOrgId;
    private OrgEntity mEntry;
    private OrgDetailContractxh.Presenter presenter;
    public static final String PUB_TYPE = "PUB_TYPE";
    public static final String WORK_ID = "strWorkId";
    /**
     * Stays false until the first tab switch finishes; after that, selecting the tab already shown
     * is ignored in onTabItemSelected.
     */
    private boolean tabIsReturn  = false;
    /**
     * Set when a disband notice arrives while this page is not in the foreground; onResume then
     * closes the activity.
     */
    private boolean orgNotExist;




    //更多信息
    View.OnClickListener moreClick =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tourist sessions cannot use the menu, so they are offered a switch to a real login
            // instead.
            if(mTouristLogin) {
                touristLogin();
            } else {
                showMemu();
            }
        }
    };
    //自介
    View.OnClickListener briefClick =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Before the organization entry has loaded, the dialog shows an empty string instead
            // of the subject.
            DialogUtil.showContentOnDialog(getActivity(), new DialogUtil.DialogParams(null, mEntry == null ? "" : mEntry.getSubject(), null));
        }
    };
    //成员
    View.OnClickListener memberClick =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrgMemberListActivity.actionLaunch(getActivity(), mOrgId, null);
        }
    };
    //订阅
    View.OnClickListener orgSubClick =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One button toggles the subscription, choosing the request from the presenter's
            // current subscribed state.
            if (mTouristLogin) {
                touristLogin();
            } else if (isSubed()) {
                unSubOrg();
            } else {
                subOrg();
            }
        }
    };
    /**
     * Maps a list row to an item of the current tab's list. Rows below position 3 are treated as
     * headers; for example, position 3 opens item 0 and position 5 opens item 2.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mType == 1) {//点击文章
                if(mArticalList.size()>0 && position>2){
                    OrgArtical orgArtical = mArticalList.get(position-3);
                    // The article is recorded in browse history before the detail screen opens,
                    // with empty strings for org fields when no entry is loaded.
                    YueyunClient.getOrgService().addBrowHistory(orgArtical.getContentId(), orgArtical.getPubTime());
                    OrgArticleDetailActivity.actionLuanch(getActivity(),orgArtical.getContentId(),orgArtical.getTitle(), mEntry == null ? "" : mEntry.getLogoId(),orgArtical.getUrl(),mEntry == null ? "" : mEntry.getOrgName(),mEntry == null ? "" : mEntry.getOrgId());
                }
            } else if (mType == 2) {//留言点击 跳到详情界面
                if (mOrgLeaveMsgList.size() > 0 && position > 2) {
                    OrgLeaveMsgEntity entity = mOrgLeaveMsgList.get(position - 3);
                    OrgLeaveMsgDetailActivity.actionLuanch(getContext(), entity.getMsgId());
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenter built here must hand itself back through setPresenter before initNavsView
        // runs, because loading data there calls the presenter.
        new OrgDetailPresenterxh(this);
        View view = inflater.inflate(R.layout.org_detail_fragment,container,false);

        mRootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);

        // On API 19 and above the root is padded by the status bar height so the header content
        // starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            mRootLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        mTouristLogin = YueyunClient.isTouristLogin();
        //获取传入的数据
        getIncomingData();
        // The order matters: initView creates the list and both nav bars that initNavsView wires
        // up, and the default tab can only be selected once mNavs and the scroll listener exist.
        initView(view);
        initNavsView();
        initDefaultSelectedNav();
        return view;
    }

    private void getIncomingData() {
        // Reads the org id from the host activity's intent. The callbacks below call equals on it,
        // so the extra is expected to be present.
        mOrgId = getActivity().getIntent().getStringExtra("ORG_ID");
    }

    private void initView(View view) {
        // The progress dialog is dismissed when an article or message list result for this org
        // arrives.
        showProgress("正在加载中...");
        mMPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.act_list);
        mMPullToRefreshListView.setShowIndicator(false);
        // BOTH mode enables pull-down, which reloads the first page, and pull-up, which pages
        // older items, via the two OnRefreshListener2 methods.
        mMPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mMPullToRefreshListView.setOnRefreshListener(this);
        mListView = mMPullToRefreshListView.getRefreshableView();

        //无内容显示
        mLlNoContent = (LinearLayout) view.findViewById(R.id.ll_no_content);
        mTvNoContent = (TextView) view.findViewById(R.id.tv_no_content);
        mStickyNavHostRoot = (StickyNavHost) view.findViewById(R.id.sticky_nav_layout);
        // The pinned bar starts hidden; onTabItemSelected checks its visibility to decide how to
        // restore the scroll position.
        mStickyNavHostRoot.setVisibility(View.INVISIBLE);

        //初始化头部head view
        View testHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_head_view_test_layout, null);
        mListView.addHeaderView(testHeaderView);
        initHeadView(testHeaderView);

        View inflateView = LayoutInflater.from(getActivity()).inflate(R.layout.sticky_nav_host_layout, null);
        mStickyNavHostHead = (StickyNavHost) inflateView.findViewById(R.id.sticky_nav_layout);
        mStickyNavHostHead.setVisibility(View.VISIBLE);
        // The second header is a tab bar. Because headers are added in this order, the tab bar is
        // the last header before the data rows.
        mListView.addHeaderView(mStickyNavHostHead);
        STICKY_POSITION_IN_HEADER = mListView.getHeaderViewsCount();
    }
    //游客登录
    private void touristLogin() {
        // Confirms switching away from the tourist account: the sure button requests logout and,
        // only on a successful response, switches account. Audio playback is stopped right away,
        // whatever the logout result.
        DialogUtil.showTwoButtonDialog(getActivity(), new DialogUtil.DialogParams(null, getString(R.string.touristLogin),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.dialog_sure_btn) {
                    YueyunClient.getAuthService().reqLogout(new UICallback<UIData>() {

                        @Override
                        public void callback(UIData uiData) {
                            if (uiData.isRspSuccess()) {
                                LoginHelper.switchAccount(getActivity(), false);
                            }
                        }
                    });
                    SoundUtil.ins.stopPlay();
                }
            }
        }));
    }

    //获取头部
    private void initHeadView(View testHeaderView) {
        //初始化headView
        mHeadView = (ImageView) testHeaderView.findViewById(R.id.img_org_logo); //组织logo
        mGroupName = (TextView) testHeaderView.findViewById(R.id.group_name); //组织名字
        mTxtOrgSubscribeNum = (TextView) testHeaderView.findViewById(R.id.txt_org_subscribe_num); //订阅
        mTvOrgName = (TextView) testHeaderView.findViewById(R.id.tv_org_name); //组织名字
        mIvHeadBg = (ImageView) testHeaderView.findViewById(R.id.iv_head_bg);//组织背景
        mAddSubIcon = (ImageView) testHeaderView.findViewById(R.id.add_sub_icon); //+ 订阅
        mIvBadge = (ImageView) testHeaderView.findViewById(R.id.iv_badge); //组织标志

        // Both the more button and the subscribe button share the tourist check in their
        // listeners, so tourist sessions reach the login prompt from either one.
        testHeaderView.findViewById(R.id.iv_more).setOnClickListener(moreClick);//更多
        testHeaderView.findViewById(R.id.handle_txt_org_sub).setOnClickListener(orgSubClick);//订阅按钮
        mTxtOrgSub = (TextView) testHeaderView.findViewById(R.id.txt_org_sub);//订阅

        LinearLayout llGroupBrief = (LinearLayout) testHeaderView.findViewById(R.id.ll_group_brief);//组织简介
        LinearLayout llGroupMember = (LinearLayout) testHeaderView.findViewById(R.id.ll_group_member);//组织成员

        testHeaderView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        llGroupBrief.setOnClickListener(briefClick);
        llGroupMember.setOnClickListener(memberClick);

    }

    /**
     * initNavsData must run first, because it creates the adapters and fills mNavs, which are read
     * a few lines below.
     */
    private void initNavsView() {
        //初始化注册事件
        initNavsData();
        mStickyNavHostRoot.setTabItemClickListener(this);
        mStickyNavHostHead.setTabItemClickListener(this);
        mStickyNavHostRoot.setShowTopLine(false);
        // The subject keeps both bars in sync: selection and tab data pushed to it reach both
        // attached observers.
        mStickNavHostSubject = new StickNavHostSubject();
        mStickNavHostSubject.attachObserver(mStickyNavHostRoot);
        mStickNavHostSubject.attachObserver(mStickyNavHostHead);
        NavBean[] sortedNavs = new NavBean[mNavs.size()];
        //文章1 留言2
        sortedNavs[0] = (NavBean) mNavs.get(1);
        sortedNavs[1] = (NavBean) mNavs.get(2);
        mStickNavHostSubject.initTabData(sortedNavs);
        //监听滚动
        mScrollListener = new NavListViewScrollListener(mStickyNavHostRoot, mStickyNavHostHead);
        mListView.setOnScrollListener(mScrollListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    private void loadUserFromDB() {
        // The cached entry is read synchronously so the header can be drawn at once, while both
        // lists are requested fresh. A null entry leaves the header blank until an UPDATE notice
        // arrives.
        mEntry = presenter.getOrgDetailAutoReq(mOrgId);
        presenter.loadOrgArticalUp(mOrgId);
        presenter.getOrgLeaveMsgUp(mOrgId);
        initHeadData();
    }
    private void initNavsData() {
        //初始化适配器 和集合内存
        mOrgArticalListAdapter = new OrgArticalListAdapter(getActivity(), mArticalList);
        mNavs = new SparseArray<>(NAV_LENGTH);

        mOrgLeaveMessageAdapter = new OrgLeaveMessageAdapter(mOrgLeaveMsgList, getActivity());
        mNavs.put(1, new NavBean(1, mOrgArticalListAdapter));
        mNavs.put(2, new NavBean(2, mOrgLeaveMessageAdapter));

         loadUserFromDB();
    }


    /*初始化头部数据*/
    private void initHeadData() {
        // The header is filled only for an entry with a non-empty logo id; otherwise every header
        // view keeps its layout defaults.
        if (mEntry != null && !TextUtils.isEmpty(mEntry.getLogoId())) {
            mSub = mEntry.getSubCount();
            //类型为5时显示标志
            if (mEntry.getType() == 5) {
                mIvBadge.setVisibility(View.VISIBLE);
            } else {
                mIvBadge.setVisibility(View.GONE);
            }
            //订阅人数
            mTxtOrgSubscribeNum.setText(mEntry.getSubCount() + "人关注");
            YImageLoader.getInstance().displayThumbImage(mEntry.getLogoId(), mHeadView);
            mGroupName.setText(mEntry.getOrgName());
            mTvOrgName.setText(mEntry.getOrgName());
            YImageLoader.getInstance().displayThumbImage(mEntry.getLogoId(), mIvHeadBg);
            showIsSubed();
        }
    }

    private void initDefaultSelectedNav() {
        onTabItemSelected(1);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onTabItemSelected(int type) {
        // mType is set before showNoContent so the empty-state view matches the newly chosen tab.
        mType = type;
        showNoContent();
        // type must be 1 or 2, the only keys in mNavs.
        NavBean currNav = (NavBean) mNavs.get(type);
        mStickNavHostSubject.setSelectedType(type);
        // The first call, from initDefaultSelectedNav, always passes this check because
        // tabIsReturn is false. Later calls skip the adapter swap when the requested tab is
        // already current.
        if (!(currNav.type == NavBean.TYPE_CURRENT && tabIsReturn)) {
            NavBean.TYPE_CURRENT = currNav.type;
            mScrollListener.setNav(currNav);
            mListView.setAdapter(currNav.adapter);
            // A visible pinned bar means the header has scrolled away. In that case each tab
            // restores its own saved position, but never above STICKY_POSITION_IN_HEADER, and is
            // offset by the bar's height minus 2 so the rows sit below the pinned bar. Otherwise
            // the shared position saved on NavBean is used.
            if (mStickyNavHostRoot.getVisibility() == View.VISIBLE) {
                if (currNav.getFirstVisibleItem() < STICKY_POSITION_IN_HEADER) {
                    mListView.setSelectionFromTop(STICKY_POSITION_IN_HEADER, mStickyNavHostRoot.getHeight() - 2);
                } else {
                    mListView.setSelectionFromTop(currNav.getFirstVisibleItem(), currNav.getTopDistance());
                }
            } else {
                mListView.setSelectionFromTop(NavBean.firstVisibleItemUniversal, NavBean.topDistanceUniversal);
            }
            tabIsReturn = true;
        }
    }

    private void showMemu() {
        // Checks run in priority order: creator, then subscribed and joined, then subscribed only,
        // then joined only, then neither. The creator check needs a loaded entry, hence the null
        // test.
        if (mEntry != null && isCreator()) {
            super.showMemu(R.array.org_detail_menu_creater, mCreatorListener);
        } else if (isSubed() && isUser()) {
            DialogUtil.showMenuDialog(getActivity(),
                    new DialogUtil.DialogParams(mSubUserListener,
                            getResources().getStringArray(R.array.org_detail_menu_sub_user)), true);
        } else if (isSubed()) {
            DialogUtil.showMenuDialog(getActivity(),
                    new DialogUtil.DialogParams(mSubListener,
                            getResources().getStringArray(R.array.org_detail_menu_sub)), true);
        } else if (isUser()) {
            DialogUtil.showMenuDialog(getActivity(),
                    new DialogUtil.DialogParams(mUserListener,
                            getResources().getStringArray(R.array.org_detail_menu_user)), true);
        } else {
            DialogUtil.showMenuDialog(getActivity(),
                    new DialogUtil.DialogParams(mInitListener,
                            getResources().getStringArray(R.array.org_detail_menu_init)), true);
        }
    }

    public boolean isSubed() {
        // Subscription state is always asked from the presenter by org id rather than cached here.
        return presenter.isSubed(mOrgId);
    }

    //已订阅且已加入时的菜单
    View.OnClickListener mSubUserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item1) {
                publishContent();
            } else if (v.getId() == R.id.item2) {
                unSubOrg();
            } else if (v.getId() == R.id.item3) {
                quitOrg();
            } else if (v.getId() == R.id.item4) {
                myQRCode();
            }
        }
    };

    /**
     * Does nothing until the entry is loaded. The QR content is the subscribe URL prefix followed
     * by the org id, and the "orgId" key carries the logo id. The target screen is reached by its
     * class name string.
     */
    public void myQRCode() {
        if (mEntry != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("content", YueyunConfigs.QRCODE_SUB_ORG_URL + mOrgId);
            bundle.putString("orgId", mEntry.getLogoId());
            bundle.putString("orgName", mEntry.getOrgName());
            ActivityRouter.jump(getActivity(), "com.dravivan.app.personalcenter.MyQRCodeActivity", bundle);
        }
    }


    View.OnClickListener mSubListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item1) {
                unSubOrg();
            } else if (v.getId() == R.id.item2) {
                myQRCode();
            }
        }
    };


    //已加入未订阅时的菜单
    View.OnClickListener mUserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item1) {
                publishContent();
            } else if (v.getId() == R.id.item2) {
                subOrg();
            } else if (v.getId() == R.id.item3) {
                quitOrg();
            } else if (v.getId() == R.id.item4) {
                myQRCode();
            }
        }
    };


    View.OnClickListener mInitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item1) {
                subOrg();
            } else if (v.getId() == R.id.item2) {
                myQRCode();
            }
        }
    };

    /**
     * The creator menu reports a zero-based index rather than a view id: 0 publishes, 1 asks for
     * confirmation before deleting, and 2 shows the QR code.
     */
    DialogInterface.OnClickListener mCreatorListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    publishContent();
                    break;
                case 1:
                    showAlertTip(getString(R.string.del_org_tip), new DialogListener() {
                        @Override
                        public void onDialogClick(View view) {
                            delOrg();
                        }
                    }, null);
                    break;
                case 2:
                    myQRCode();
                    break;
            }
        }
    };

    public boolean isUser() {
        return presenter.isJoined(mOrgId);
    }

    public boolean isCreator() {
        // Needs mEntry to be non-null; showMemu checks this before calling.
        return mEntry.getCreater() == YueyunClient.getSelfId();
    }


    private void subOrg() {
        showProgress(getString(R.string.org_sub_wait));
        presenter.reqSubOrganize(mOrgId);
    }

    private void publishContent() {
        // Opens the editor with a fixed publish type under PUB_TYPE and this org's id under
        // WORK_ID.
        startActivity(new Intent(getActivity(), OrgArticalEditActivity.class).putExtra(PUB_TYPE, 81).putExtra(WORK_ID, mOrgId));
    }

    private void unSubOrg() {
        // Like subOrg and quitOrg, this only shows a wait dialog and sends the request; the
        // outcome returns through the presenter's view callbacks.
        showProgress(getString(R.string.org_un_sub_wait));
        presenter.reqUnsubscribeOrganize(mOrgId);
    }

    private void quitOrg() {
        showProgress(getString(R.string.org_quit_wait));
        presenter.reqQuitOrganize(mOrgId);
    }

    /*订阅*/
    private void showIsSubed() {
        if (isSubed()) {
            mAddSubIcon.setVisibility(View.GONE);
            mTxtOrgSub.setText(getString(R.string.isSub));
        } else {
            mAddSubIcon.setVisibility(View.VISIBLE);
            mTxtOrgSub.setText(getString(R.string.sub));
        }
    }

    private void delOrg() {
        showProgress(getString(R.string.org_del_wait));
        presenter.reqDelOrg(mOrgId, mEntry.getOrgName());
    }


    @Override
    public void onResume() {
        super.onResume();
        //组织在后台时被解散，回到前台后关闭页面
        if (orgNotExist) {
            getActivity().finish();
        }
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {
        mMPullToRefreshListView.onRefreshComplete();
    }
    @Override
    public void setPresenter(OrgDetailContractxh.Presenter presenter) {

        this.presenter = presenter;
    }

    @Override
    public void handleOrgChange(OrgChangeNotify orgChangeNotify) {
        OrgChangeNotify.Type type = orgChangeNotify.getType();
        OrgEntity orgEntity = orgChangeNotify.getOrgEntity();
        if (type == OrgChangeNotify.Type.DISBAND) {
            if (orgEntity.getOrgId().equals(mOrgId)) {
                // A dialog can be shown only while this activity is in the foreground; otherwise
                // the close is deferred to onResume through orgNotExist.
                if (Foreground.isForeground(getActivity().getLocalClassName())) {
                    mDialogHelper.showAlertConfirmTip(getActivity(), getString(R.string.org_has_been_dismissed), new DialogListener() {
                        @Override
                        public void onDialogClick(View view) {
                            getActivity().finish();
                        }
                    });
                } else {
                    orgNotExist = true;
                }
            }
        } else if (type == OrgChangeNotify.Type.UPDATE) {
            // An update replaces the entry and redraws the header; the lists are not reloaded.
            if (mOrgId.equals(orgEntity.getOrgId())) {
                mEntry = orgEntity;
                initHeadData();
            }
        }

    }
    //组织发布文章 push
    @Override
    public void handleOrgContentPush(OrgArtical article) {
        if (mOrgId.equals(article.getOrgId())) {
            // A pushed article is prepended unless it has the same content id as the current first
            // item. Only the head is checked, so a repeat of an older article is still added.
            if (mArticalList.size() == 0) {
                mArticalList.add(0, article);
            }
            else if (!mArticalList.get(0).getContentId().equals(article.getContentId())) {
                mArticalList.add(0, article);
            }

            mOrgArticalListAdapter.notifyDataSetChanged();
            showNoContent();
        }
    }
    //留言列表

    @Override
    public void handleGetLeaveMsgList(LeaveMsgListCallback data) {
        String orgId = data.getOrgId();
        // Results for other orgs are ignored, including the progress dismissal.
        if (mOrgId.equals(orgId)) {
            LeaveMsgListCallback.RefreshType refreshType = data.getRefreshType();
            List<OrgLeaveMsgEntity> contents = data.getContents();
            dismissProgress();
            // A REFRESH_UP result replaces the list with a first page, and a REFRESH_DOWN result
            // appends an older page to the current items.
            if (refreshType == LeaveMsgListCallback.RefreshType.REFRESH_DOWN) {

            } else if (refreshType == LeaveMsgListCallback.RefreshType.REFRESH_UP) {
                mOrgLeaveMsgList.clear();
            }
            if (contents != null && !contents.isEmpty()) {
                mOrgLeaveMsgList.addAll(contents);
            }
            mOrgLeaveMessageAdapter.notifyDataSetChanged();
            showNoContent();
        }
    }
    @Override
    public void handleMyOrgChanged() {
        // The presenter is asked again after the change, and the local count moves by one in that
        // direction. For example, an unsubscribe from 0 gives -1, which is clamped back to 0.
        if (isSubed()) {
            mSub++;
            mAddSubIcon.setVisibility(View.GONE);
            mTxtOrgSub.setText(getString(R.string.isSub));
        } else {
            mSub--;
            if (mSub < 0) {
                mSub = 0;
            }
            mAddSubIcon.setVisibility(View.VISIBLE);
            mTxtOrgSub.setText(getString(R.string.sub));
        }
        mTxtOrgSubscribeNum.setText(mSub + "人关注");
    }
    /*没有文章或留言时的页面处理*/
    private void showNoContent() {
        // Any mType other than 1 is treated as the message tab.
        if (mType == 1) {
            if (mArticalList.size() == 0) {
                mLlNoContent.setVisibility(View.VISIBLE);
                mTvNoContent.setText("暂无文章...");
            } else {
                mLlNoContent.setVisibility(View.GONE);
            }
        } else {
            if (mOrgLeaveMsgList.size() == 0) {
                mLlNoContent.setVisibility(View.VISIBLE);
                mTvNoContent.setText("暂无评论...");
            } else {
                mLlNoContent.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void handleOrgArticalListCallback(OrgArticalListCallback orgArticalListCallback) {
        // Unlike the message callback, this dismisses progress before the org check, so a result
        // for another org also closes the dialog.
        dismissProgress();
        if (mOrgId.equals(orgArticalListCallback.getOrgId())) {
            // The contents are cast to ArrayList, so the callback must carry an ArrayList
            // instance.
            ArrayList<OrgArtical> contents = (ArrayList<OrgArtical>) orgArticalListCallback.getContents();
            OrgArticalListCallback.RefreshType refreshType = orgArticalListCallback.getRefreshType();
            if (refreshType == OrgArticalListCallback.RefreshType.REFRESH_DOWN) {

            } else if (refreshType == OrgArticalListCallback.RefreshType.REFRESH_UP) {
                mArticalList.clear();
            }
            if (contents != null) {
                for (int i = 0; i < contents.size(); i++) {
                    OrgArtical orgArtical = contents.get(i);
                    // Articles whose getIsHasDetail() is 0 are dropped and never shown or counted,
                    // including by showNoContent.
                    if (orgArtical.getIsHasDetail() != 0) {
                        mArticalList.add(orgArtical);
                    }
                }
            }
            mOrgArticalListAdapter.notifyDataSetChanged();
            showNoContent();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Pull-down reloads the current tab's first page; the indicator stays until
        // completeRefresh is called.
        if (presenter != null) {
            if (mType == 1) {
                presenter.loadOrgArticalUp(mOrgId);
            } else {
                presenter.getOrgLeaveMsgUp(mOrgId);
            }
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        if (presenter != null) {
            if (mType == 1) {
                // Pull-up pages older items using the last loaded item's publish time as the
                // cursor, or 0 when the list is empty.
                long timestamp = getLastArticalTimestamp();
                presenter.loadOrgArticalDown(mOrgId, timestamp);
            } else {
                long timestamp = getLastMsgTimestamp();
                presenter.getOrgLeaveMsgDown(mOrgId, timestamp);
            }
        }
    }
    private long getLastMsgTimestamp() {
        // For example, with three messages this reads item 2's publish time. The inner size check
        // can never choose 0 because the outer one already handled an empty list.
        return mOrgLeaveMsgList.size() == 0 ? 0 : mOrgLeaveMsgList.get((mOrgLeaveMsgList.size() == 0) ? 0 : mOrgLeaveMsgList.size() - 1).getPubTime();
    }
    private long getLastArticalTimestamp() {
        return mArticalList.size() == 0 ? 0 : mArticalList.get((mArticalList.size() == 0) ? 0 : mArticalList.size() - 1).getPubTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both bars are detached and the presenter is released and nulled. After this only the
        // refresh handlers guard against a null presenter.
        mStickNavHostSubject.detachObserver(mStickyNavHostRoot);
        mStickNavHostSubject.detachObserver(mStickyNavHostHead);
        presenter.recycle();
        presenter = null;
    }
}
