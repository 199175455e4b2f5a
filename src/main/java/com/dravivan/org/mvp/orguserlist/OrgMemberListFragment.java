/*
 * Shows the members of one organization in a list paged by pull-up, and lets the organization's
 * creator remove other members. The org id and an optional title come from the hosting activity's
 * intent. onCreateView builds the title bar and list, creates the presenter (which hands itself
 * back through setPresenter), and then asks for the org details and page 0 of members. Presenter
 * callbacks all work on the one mMemberEntrys list: handleGetMoreMem appends pages, and add,
 * update and remove notifications edit it in place, each followed by pushing the list to the
 * adapter. A disband notice for this org closes the screen, at once if the activity is in front,
 * otherwise on the next onResume.
 */
package com.dravivan.org.mvp.orguserlist;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.helper.LoginHelper;
import com.dravivan.commonlibs.utils.Foreground;
import com.dravivan.commonlibs.utils.SoundUtil;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.advisory.OrgAdvisoryActivity;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgMemberEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgUserChangeNotify;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织成员页面
 */

public class OrgMemberListFragment extends BaseFragment implements
        OrgMemberListContract.View {

    protected static final String TAG = OrgMemberListFragment.class.getSimpleName();

    private View rootView;
    private TitleModule titleSecond;

    // 数据
    protected PullToRefreshListView eListView;
    private OrgMemberListAdapter mOrgMemberAdapter;
    protected TextView tvTip;
    protected String mOrgId;
    /**
     * The one list the adapter shows: pages are appended and change notifications edit it, and
     * updateMemberView hands it to the adapter after each change.
     */
    protected List<OrgMemberEntry> mMemberEntrys = new ArrayList<>();
    private String title;
    /**
     * Our own user id, used to keep the delete option off our own row and to stop our own row from
     * opening the advisory screen.
     */
    private int selfId;
    /**
     * Org details; this can be null, so the long-click and context-menu checks test it before
     * calling isCreater.
     */
    private OrgEntity mEntry;
    /**
     * Set when a disband notice arrives while the activity is not in the foreground, so that
     * onResume can close the screen later.
     */
    private boolean orgNotExist;
    private OrgMemberListContract.Presenter presenter;
    private int actor;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_org_member_entry_list_yueyun, container, false);
        getIncomingData();
        initTitleView();
        //注册监听onItemClcik事件
        initViews(rootView);

        // This local hides the presenter field; the constructor calls setPresenter(this), which
        // fills the field that doLoadData and the listeners use, so it must run before doLoadData.
        OrgMemberListPresenter presenter = new OrgMemberListPresenter(this);
        //自己的id
        selfId = presenter.getSelfId();
        doLoadData();
        return rootView;
    }

    private void initViews(View rootView) {
        eListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        eListView.getRefreshableView().setBackgroundColor(ContextCompat.getColor(getContext(),R.color.color_f5f5f5));
        mOrgMemberAdapter = new OrgMemberListAdapter(getActivity());
        // Pull-up starts off; handleGetMoreMem turns it on only after a full page of 15 arrives.
        eListView.setMode(PullToRefreshBase.Mode.DISABLED);
        eListView.setAdapter(mOrgMemberAdapter);
        eListView.setShowIndicator(false);
        eListView.getRefreshableView().setOnItemLongClickListener(onItemLongClick);
        eListView.getRefreshableView().setOnItemClickListener(mOnItemClickListener);
        eListView.setOnRefreshListener(mOnRefreshListener2);
    }


    private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // Subtracts one because the refreshable list counts one row ahead of the adapter's
            // items, so list position 1 is adapter item 0.
            final OrgMemberEntry entry = (OrgMemberEntry) mOrgMemberAdapter
                    .getItem(position - 1);

            // The menu is offered only to the org's creator and never on the creator's own row.
            if (mEntry != null && isCreater() && entry.getUserId() != selfId) {

                //选择对话框
                String[] items = {getString(R.string.org_del_member)};

                DialogUtil.showYMenuDialog(getActivity(), new DialogUtil.DialogParams(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu has a single entry, whose view id is item1; the deletion result
                        // comes back through handleOrgMemberDel.
                        if (v.getId() == R.id.item1) {
                            presenter.reqDeleteOrganizeUser(mEntry.getOrgId(), entry.getUserId());
                        }
                    }
                }, items), true);
            }
            // Returns true for every row, so the long press is consumed even when no menu is
            // shown.
            return true;
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Finishes the deferred close when the org was disbanded while this screen was in the
        // background.
        if (orgNotExist) {
            getActivity().finish();
        }

    }

    /**
     * 获取传入的参数
     */
    private void getIncomingData() {
        mOrgId = getActivity().getIntent().getStringExtra("ORG_ID");
        title = getActivity().getIntent().getStringExtra("ORG_MEMBERS_EXTRA_TITLE");
    }

    private boolean isCreater() {
        // Compares the creator's user id with our own; callers must first make sure mEntry is not
        // null.
        return mEntry.getCreater() == selfId;
    }


    private void initTitleView() {
        titleSecond = new TitleModule(rootView.findViewById(R.id.title_container));
        titleSecond.initActionMode(true, false, true, false, false);
        titleSecond.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Falls back to the default members title when the extra is missing or empty.
        if (!TextUtils.isEmpty(title)) {
            titleSecond.setActionTitle(title);
        } else {
            titleSecond.setActionTitle(getString(R.string.org_members));
        }

    }

    protected void doLoadData() {
        // The first page is index 0; its result, like every later page, arrives through the
        // presenter callback in handleGetMoreMem.
        mEntry = presenter.getOrgDetailAutoReq(mOrgId);
        presenter.reqGetOrganizeUserList(mOrgId, 0);
    }

    /**
     * 根据身份显示内容
     */
    private void showRightTitle() {
        if (isUser()) {
            titleSecond.setActionRightText(getString(R.string.invate_group_member));
        } else {
            titleSecond.showActionRightText(false);
        }
    }


    @Override
    public void updateUserChange() {
        updateMemberView();
    }

    /**
     * Evaluated at construction, after mMemberEntrys is created empty, so it starts at 0; from
     * then on it counts the pages received by pull-up after page 0.
     */
    private int page = mMemberEntrys.size() / 15;

    PullToRefreshBase.OnRefreshListener2<View> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<View>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
            // The first pull-up asks for page 1, since page 0 was already loaded by doLoadData.
            // page advances only once the requested page has arrived.
            presenter.reqGetOrganizeUserList(mOrgId, page + 1);
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping our own row does nothing; a tourist login gets the login prompt instead of
            // the advisory screen, and any exception from the lookup or launch is only logged.
            OrgMemberEntry entry = (OrgMemberEntry) mOrgMemberAdapter.getItem(position - 1);

            if (entry != null) {
                try {
                    if (entry.getUserId() != selfId) {
                        if (YueyunClient.isTouristLogin()) {
                            touristLogin();
                        } else {
                            OrgAdvisoryActivity.actionLuanch(getActivity(), entry.getOrgId(), entry.getUserId(), entry.getName());
                        }
                    }
                } catch (Exception e) {
                    YLog.d(TAG, "onItemClick e->" + e.toString());
                }
            }
        }
    };

    @Override
    public void handleGetMoreMem(List<OrgMemberEntry> orgMemberEntrys) {

        // A null or empty page returns early, leaving both the pull mode and page unchanged.
        if (orgMemberEntrys == null || orgMemberEntrys.isEmpty()) {
            return;
        }
        mMemberEntrys.addAll(orgMemberEntrys);
        updateMemberView();
        // Pull-up is only enabled after the first page, so this result came from a pull-up.
        if (eListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            page++;
        }
        // Example: a 15-row page leaves pull-up on for the next page, while a 7-row page is taken
        // as the last one and turns it off.
        if (orgMemberEntrys.size() < 15) {
            eListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            eListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }


    @Override
    public void handleMyOrgChange() {

    }

    @Override
    public void handleOrgUserChange(OrgUserChangeNotify changeNotify) {

        String orgId = changeNotify.getOrgId();

        OrgMemberEntry changeEntry = changeNotify.getMemberEntry();

        OrgUserChangeNotify.Type type = changeNotify.getType();

        // Changes for other orgs are ignored.
        if (orgId.equals(mOrgId)) {

            if (type == OrgUserChangeNotify.Type.ADD) {

                mMemberEntrys.add(changeEntry);

            } else if (type == OrgUserChangeNotify.Type.UPDATE) {

                // The removal depends on OrgMemberEntry's equals to find the old entry, and the
                // updated member ends up at the end of the list.
                mMemberEntrys.remove(changeEntry);

                mMemberEntrys.add(changeEntry);

            } else {

                // Any type other than ADD or UPDATE is treated as a removal.
                mMemberEntrys.remove(changeEntry);
            }

            updateMemberView();

        }
    }

    @Override
    public void completeRefresh() {
    }

    @Override
    public void showError(int error) {
        showErrorToast(error);
    }


    @Override
    public void handleOrgChange(OrgChangeNotify orgChangeNotify) {

        if (orgChangeNotify.getType() == OrgChangeNotify.Type.DISBAND
                && orgChangeNotify.getOrgEntity().getOrgId().equals(mOrgId)) {

            // In the foreground the user confirms a dialog before the screen closes; otherwise the
            // close waits for onResume.
            if (Foreground.isForeground(getActivity().getLocalClassName())) {
                mDialogHelper.showAlertConfirmTip(getActivity(), getString(R.string.org_has_been_dismissed),
                        new DialogListener() {
                            @Override
                            public void onDialogClick(View view) {
                                getActivity().finish();
                            }
                        });
            } else {
                orgNotExist = true;
            }
        } else if (orgChangeNotify.getType() == OrgChangeNotify.Type.UPDATE) {
            // An UPDATE swaps in the new entity, so later creator checks use the current creator.
            mEntry = orgChangeNotify.getOrgEntity();
        }
    }


    @Override
    public void handleOrgMemberDel() {
        showTip(getString(R.string.str_del_success));
    }


    private void touristLogin() {

        // Shown when a tourist taps another member; only the confirm button does anything.
        DialogUtil.showTwoButtonDialog(getActivity(),
                new DialogUtil.DialogParams(null,
                        getString(R.string.touristLogin),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    // Confirm sends a logout request and switches account only if
                                    // logout succeeds; sound playback stops right after the
                                    // request is sent, without waiting for its result.
                                    case R.id.dialog_sure_btn:
                                        //登出
                                        YueyunClient.getAuthService().reqLogout(new UICallback<UIData>() {
                                            @Override
                                            public void callback(UIData uiData) {
                                                if (uiData.isRspSuccess()) {
                                                    LoginHelper.switchAccount(getActivity(), false);
                                                }
                                            }
                                        });
                                        // 停止播放
                                        SoundUtil.ins.stopPlay();

                                }

                            }
                        }));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        OrgMemberEntry entry = (OrgMemberEntry) mOrgMemberAdapter
                .getItem(info.position - 1);

        // Uses the same creator-only, not-own-row rule as the long-click menu.
        if (mEntry != null && isCreater() && entry.getUserId() != selfId) {
            menu.add(0, 1, 0, R.string.org_del_member);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        OrgMemberEntry entry = (OrgMemberEntry) mOrgMemberAdapter
                .getItem(info.position - 1);

        // onCreateContextMenu adds only one item, so any selection here is treated as delete.
        presenter.reqDeleteOrganizeUser(mEntry.getOrgId(), entry.getUserId());

        return true;
    }


    @Override
    public void onDestroy() {

        // recycle unsubscribes the presenter and drops its view, so callbacks that arrive after
        // this are ignored.
        presenter.recycle();

        setPresenter(null);

        super.onDestroy();
    }

    private void updateMemberView() {
        // Called after every change to mMemberEntrys to refresh the rows.
        mOrgMemberAdapter.setData(mMemberEntrys);
    }

    @Override
    public void setPresenter(OrgMemberListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public boolean isUser() {
        // Membership is checked through the org service for the current org id.
        return presenter.isUser(mOrgId);
    }
}
