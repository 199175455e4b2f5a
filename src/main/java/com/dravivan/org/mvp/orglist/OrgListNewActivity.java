/*
 * Shows the user's organizations in a pinyin-indexed list that can be filtered between all valid
 * organizations and only those the user has joined. onCreate creates the presenter, which
 * registers itself back through setPresenter. It then either asks the presenter to sync from the
 * server or reads the local store at once. Every later full refresh, whether from the sync
 * callback, a service notification or the title filter, goes through loadFromDB, which rebuilds
 * mOrgList and hands it to the fragment, while single-organization change notifications edit
 * mOrgList in place. A popup on the right title button opens organization creation or search.
 */
package com.dravivan.org.mvp.orglist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.baseui.PinYingBaseFragment;
import com.dravivan.commonlibs.utils.UIUtils;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.createorg.CreateOrgActivity;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.org.mvp.searchorg.SearchOrgActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.ArrayList;
import java.util.List;

public class OrgListNewActivity extends BaseActivity implements OrgListContract.View, View.OnClickListener,
        AdapterView.OnItemClickListener{
    private LinearLayout mIvRight;
    private TextView mTxtTitle;
    private PullToRefreshListView mOrgListView;
    private PopupWindow mPopupWindow;
    private OrgListContract.Presenter presenter;
    private OrgListAdapter mOrgListAdapter;
    private PinYingBaseFragment mPinyingFragment;
    /**
     * The one list shown on screen; it is handed to the pinyin fragment and, in joined mode,
     * passed to the presenter to be filled in place.
     */
    private List<OrgEntity> mOrgList = new ArrayList<>();
    private List<OrgEntity> getAllSubedOrgs = new ArrayList<>();
    private List<OrgEntity> getAllJoinedOrgs = new ArrayList<>();
    private String defaultOrg;
    /**
     * Either TYPE_ALL_ORG or TYPE_MY_ORG; besides choosing the data source it indexes the
     * org_filter_menu string array for the title text, so the constants must match that array's
     * order.
     */
    private int listDataType;
    private static final int TYPE_ALL_ORG = 0;
    private static final int TYPE_MY_ORG = 1;

    /**
     * Builds the intent from the caller's base context, with no extras.
     */
    public static void actionLaunch(Activity activity) {
        Intent intent = new Intent(activity.getBaseContext(), OrgListNewActivity.class);
        activity.startActivity(intent);
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_list_new_activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //为状态栏留出顶部空间
            findViewById(R.id.mRoot_layout).setPadding(0,UIUtils.getStatusBarHeight(),0,0);
        }
        listDataType = TYPE_ALL_ORG;
        // The constructor calls setPresenter on this view, so the presenter field is set here even
        // though the new object is not stored; it must run before presenter is used two lines
        // below.
        new OrgListPresenter(this);
        // initViews must come before any loadFromDB call, since that uses mPinyingFragment and
        // mOrgListAdapter.
        initViews();
        defaultOrg = presenter.getDefaultOrgId();
        showProgress("正在加载....");
        // When a server sync is required the progress stays up until the sync callback dismisses
        // it and calls handleSyncOrganizeList; otherwise loadFromDB dismisses it right away.
        if (YueyunClient.getOrgService().getIsSyncOrganizeList()) {
            presenter.syncOrganizeList();
        } else {
            loadFromDB();
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        findViewById(R.id.ll_title).setOnClickListener(this);
        mIvRight = (LinearLayout) findViewById(R.id.ll_right);
        LinearLayout ivLeft = (LinearLayout) findViewById(R.id.ll_left);
        mPinyingFragment = (PinYingBaseFragment) getSupportFragmentManager().findFragmentById(R.id.id_org_sub_list);
        mPinyingFragment.setTipText(R.string.no_about_org);
        mOrgListView = (PullToRefreshListView) findViewById(R.id.list);
        mOrgListView.getRefreshableView().setDividerHeight(0);
        mOrgListAdapter = new OrgListAdapter(this,101);
        mPinyingFragment.setPinyingAdapter(mOrgListAdapter);
        mOrgListView.setOnItemClickListener(this);
        ivLeft.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
    }

    /**
     * 从本地数据库加载数据
     */
    private void loadFromDB() {
        // Rebuilds mOrgList from scratch for the current listDataType, so repeated calls never
        // duplicate entries.
        dismissProgress();
        mOrgList.clear();
        getAllSubedOrgs.clear();
        getAllJoinedOrgs.clear();
        if(listDataType == TYPE_MY_ORG){
            // The presenter appends the joined organizations into mOrgList itself rather than
            // returning a new list.
            presenter.getAllJoinedOrgs(mOrgList);
        }else{
            List<OrgEntity> allValidateOrgs = presenter.getALLValidateOrgs();
            mOrgList.addAll(allValidateOrgs);
        }
        // The fragment is given the same list object each time, and the adapter is then told its
        // data changed.
        mPinyingFragment.setData(mOrgList);
        mOrgListAdapter.notifyDataSetChanged();
    }
    @Override
    public void handleSyncOrganizeList() {
        loadFromDB();
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(OrgListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleEntPostFinish() {
        defaultOrg = presenter.getDefaultOrgId();
        loadFromDB();
    }

    @Override
    public void handleOrgSyncCompleted() {
        loadFromDB();
    }

    @Override
    public void handleMyOrgChange() {
        loadFromDB();
    }

    @Override
    public void handleOrgChange(OrgChangeNotify orgChangeNotify) {
        // DISBAND removes and UPDATE replaces the entry, both relying on OrgEntity equality to
        // find the existing one; any other type only triggers a redraw.
        OrgChangeNotify.Type type = orgChangeNotify.getType();
        OrgEntity orgEntity = orgChangeNotify.getOrgEntity();
        if(type == OrgChangeNotify.Type.DISBAND){
            mOrgList.remove(orgEntity);
        }else if(type == OrgChangeNotify.Type.UPDATE) {
            // An update for an organization not in the current list is ignored; a matching one is
            // removed and appended, so it moves to the end of mOrgList.
            if (mOrgList.contains(orgEntity)) {
                mOrgList.remove(orgEntity);
                mOrgList.add(orgEntity);
            }
        }
        mPinyingFragment.setData(mOrgList);
        mOrgListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // recycle unregisters the presenter's service listeners and drops its view reference;
        // after this the presenter field is null, so no view method may use it afterward.
        presenter.recycle();
        setPresenter(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_right) {
            showMenu();
        } else if (v.getId() == R.id.ll_left) {
            finish();
        }else if (v.getId() == R.id.ll_title) {
            mTitleFilterClick();
        }
    }

    private void mTitleFilterClick() {
        DialogUtil.showthreeButtonDialog(this, new DialogUtil.DialogParams(null, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first button selects all organizations and the second only joined ones; the
                // third leaves listDataType as it was but still reloads.
                if (v.getId() == R.id.dialog_btn1) {
                    listDataType = TYPE_ALL_ORG;
                } else if (v.getId() == R.id.dialog_btn2) {
                    listDataType = TYPE_MY_ORG;
                } else if (v.getId() == R.id.dialog_btn3) {
                }
                // listDataType 0 or 1 picks the matching entry of org_filter_menu, for example
                // TYPE_MY_ORG reads index 1.
                mTxtTitle.setText(getResources().getStringArray(R.array.org_filter_menu)[listDataType]);
                loadFromDB();
                mPinyingFragment.setData(mOrgList);
            }
        }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's first organization row arrives at position 1, so one is subtracted to index
        // mOrgList; for example a tap on position 3 opens mOrgList.get(2).
        OrgEntity orgEntity = mOrgList.get(position - 1);
        OrgDetailActivity.actionLuanch(this,orgEntity.getOrgId());
    }


    private void showMenu() {
        // A tap while the menu is showing closes it and discards the window, so the next tap
        // builds a new one; a window closed any other way is kept and reused.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        } else {
            if (mPopupWindow == null) {
                initPopuptWindow();
            }

            mPopupWindow.showAsDropDown(mIvRight);
        }
    }


    private void initPopuptWindow() {
        // Each of the two menu rows launches its screen and then dismisses the popup; mPopupWindow
        // is read at click time, after it has been assigned below.
        View popupWindowView = LayoutInflater.from(this).inflate(R.layout.search_add_windown_layout_two, null, false);
        popupWindowView.findViewById(R.id.relayout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateOrgActivity.actionLuanch(OrgListNewActivity.this);
                mPopupWindow.dismiss();

            }
        });
        popupWindowView.findViewById(R.id.relayout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchOrgActivity.actionLuanch(OrgListNewActivity.this);
                mPopupWindow.dismiss();

            }
        });
        mPopupWindow = new PopupWindow(popupWindowView);
        mPopupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // With a background set and outside touches allowed, a tap outside closes the popup; it is
        // not focusable, so it does not take key focus from the activity.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
    }
}
