/*
 * Green-UI organization list that shows either the subscribed or the joined organizations through
 * an OrgListContract presenter, rendering them in a pinyin-indexed PinYingBaseFragment.
 * onCreateView recycles any earlier presenter, creates an OrgListPresenter for this view, reads
 * the default org id and runs doLoad. doLoad clears the shared mOrgList, lets the presenter fill
 * it, and hands it to the pinyin fragment. Presenter callbacks for sync completion, own-org
 * changes and post completion rerun doLoad, while handleOrgChange edits the list in place. Tapping
 * an entry opens either the org detail screen or its article list, depending on product
 * configuration.
 */
package com.dravivan.org.mvp.orglist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.baseui.PinYingBaseFragment;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentlist.OrgArticalListActivity;
import com.dravivan.org.mvp.orgdetail.OrgNewDetailActivity;
import com.dravivan.org.mvp.searchorg.SearchOrgActivity;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.friend.entities.HavePinEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class OrgListFragmentGreen extends BaseFragment implements OrgListContract.View  {

    private static final String TAG = OrgListFragmentGreen.class.getSimpleName();
    private List<OrgEntity> mOrgList = new ArrayList<>();
    private OrgListAdapter mOrgListAdapter;
    PinYingBaseFragment mPinyingFragment;
    private PullToRefreshListView mOrgListView;
    private TextView tvTip;

    public void setListDataType(int listDataType) {
        this.listDataType = listDataType;
    }

    /**
     * Defaults to 0, which matches neither OrgType2Me constant, so loadFromDB then loads the
     * joined orgs.
     */
    private int listDataType ;
    private OrgListContract.Presenter presenter;
    /**
     * Refreshed from the presenter on creation and in handleEntPostFinish. loadFromDB removes this
     * org from the subscribed list.
     */
    private String defaultOrg;
    private View searchLayout;

    public static final class OrgType2Me {

        public static final int TYPE_MY_ORG = 2;
        public static final int TYPE_SUBSCRIBE_ORG = 1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_list_green, container, false);
        // When the view is recreated, the previous presenter is released before a new one is
        // built.
        if (presenter != null) {
            presenter.recycle();
        }
        // The result is not stored here, yet presenter is read just below. The constructor must
        // therefore hand itself back through setPresenter.
        new OrgListPresenter(this);
        initSearchLayout(view);
        initViews(view);
        defaultOrg =presenter.getDefaultOrgId();
        doLoad();

        return view;
    }

    @Override
    public void handleEntPostFinish() {
        defaultOrg =presenter.getDefaultOrgId();
        doLoad();
    }

    private void initViews(View view) {
        mPinyingFragment = (PinYingBaseFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.id_org_sub_list);
        if (mPinyingFragment == null) {
            mPinyingFragment = (PinYingBaseFragment) getChildFragmentManager().findFragmentById(R.id.id_org_sub_list);
        }
        mPinyingFragment.setOnItemClickListener(mOnItemClickListener);
        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        tvTip.setText(R.string.load_org_wait);
        tvTip.setOnClickListener(mOnClickListener);
        // The empty-state text depends on the list type, but the tip is hidden right after it is
        // set.
        if (listDataType == OrgType2Me.TYPE_SUBSCRIBE_ORG) {
            tvTip.setText(R.string.no_org_sub);
        }else if(listDataType == OrgType2Me.TYPE_MY_ORG){
            tvTip.setText(R.string.no_org_create);
        }
        tvTip.setVisibility(View.GONE);
        mOrgListView = (PullToRefreshListView) view.findViewById(R.id.list);
        mOrgListView.getRefreshableView().setDividerHeight(0);

        mOrgListAdapter = new OrgListAdapter(getActivity(), 101);
        mOrgListAdapter.setCompare(new Comparator<HavePinEntry>() {
            @Override
            public int compare(HavePinEntry lhs, HavePinEntry rhs) {
                OrgEntity lhsc = (OrgEntity) lhs;
                OrgEntity rhsc = (OrgEntity) rhs;
                // Higher sortIndex comes first. Ties compare pinyin case-insensitively, so pinyin
                // must be non-null whenever indexes are equal. Example: equal indexes with
                // "beijing" and "Anhui" give a positive result, so "Anhui" sorts first.
                return lhsc.getSortIndex() == rhsc.getSortIndex() ? lhsc.getPinyin()
                        .compareToIgnoreCase(rhsc.getPinyin()) : rhsc.getSortIndex() - lhsc.getSortIndex();
            }
        });
        mPinyingFragment.setPinyingAdapter(mOrgListAdapter);
    }

    private void initSearchLayout(View view) {
        searchLayout = view.findViewById(R.id.search_layout);
        TextView hint = (TextView) searchLayout.findViewById(R.id.search_hint);
        hint.setText(getString(R.string.search_emedia));
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchOrgActivity.actionLuanch(getActivity());
            }
        });
    }

    @Override
    public void onDestroy() {
        // The presenter is released and the field cleared, so the presenter must not be used after
        // destruction.
        presenter.recycle();
        setPresenter(null);
        super.onDestroy();
    }

    protected void doLoad() {
        loadFromDB();
        mPinyingFragment.setData(mOrgList);
    }

    private void loadFromDB() {
        // The same list object is cleared and then filled by the presenter. The pinyin fragment
        // keeps its reference to it across reloads.
        mOrgList.clear();
        if(listDataType == OrgType2Me.TYPE_SUBSCRIBE_ORG) {
            presenter.getAllSubedOrgs( mOrgList);
        }else {
            presenter.getAllJoinedOrgs( mOrgList);
        }
        switch (listDataType) {
            case OrgType2Me.TYPE_SUBSCRIBE_ORG:
                // The default org is not shown among the subscribed ones
                if(!TextUtils.isEmpty(defaultOrg)){
                    // Removal uses a fresh entity carrying only the id. It removes the default org
                    // only if OrgEntity equality matches on the org id alone.
                    OrgEntity orgEntity = new OrgEntity();
                    orgEntity.setOrgId(defaultOrg);
                    mOrgList.remove(orgEntity);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        YLog.d(TAG, "onHiddenChanged:hidden->" + hidden);
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // The list reloads only when it is empty or null, so a visible fragment with data
            // keeps its current contents.
            if (mOrgList == null || mOrgList.isEmpty()) {
                loadFromDB();
                if (mPinyingFragment != null) {
                    mPinyingFragment.setData(mOrgList);
                }
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            presenter.syncOrganizeList();
        }

    };


    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            final OrgEntity entry = (OrgEntity) mOrgListAdapter.getItem(position);
            entry.setUnReadCount(0);
            // On the Zijin configuration, the tap opens the org detail screen; otherwise it opens
            // the org's article list.
            if(ProductConfig.isZijin()){
                OrgNewDetailActivity.actionLuanch(getActivity(), entry.getOrgId());
            }else{
                OrgArticalListActivity.actionLuanch(getActivity(), entry.getOrgId(), entry.getOrgName());
            }
        }
    };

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
    public void handleOrgSyncCompleted() {
        doLoad();
    }

    @Override
    public void handleMyOrgChange() {
        doLoad();
    }

    @Override
    public void handleOrgChange(OrgChangeNotify orgChangeNotify) {


        // DISBAND removes the org. UPDATE replaces it only if it is already listed, moving the new
        // entity to the end of mOrgList. Any other type changes nothing, but the list is still
        // re-sent.
        OrgChangeNotify.Type type = orgChangeNotify.getType();
        OrgEntity orgEntity = orgChangeNotify.getOrgEntity();
        if(type==OrgChangeNotify.Type.DISBAND){
            mOrgList.remove(orgEntity);
        }else if(type==OrgChangeNotify.Type.UPDATE){
            if ( mOrgList.contains(orgEntity)){
                mOrgList.remove(orgEntity);
                mOrgList.add(orgEntity);
            }
        }
        mPinyingFragment.setData(mOrgList);
    }

    @Override
    public void handleSyncOrganizeList() {

    }
}
