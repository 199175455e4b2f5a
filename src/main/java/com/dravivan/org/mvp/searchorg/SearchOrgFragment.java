/*
 * Runs the org search screen. On open it requests recommended orgs for a grid. A search hides the
 * grid and shows a paged pull-to-refresh result list. Each search resets paging to page 1, clears
 * the accumulated results and installs a fresh list adapter. handleOrgSearch appends each
 * delivered page and decides whether pulling up for more is allowed. A pull-up asks for
 * currentPage + 1, and currentPage only moves to that page when the page is delivered. Disband
 * notifications remove the org from the results, and onDestroy recycles the presenter.
 */
package com.dravivan.org.mvp.searchorg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.widget.SearchModule;
import com.dravivan.org.R;
import com.dravivan.org.homepage.RecommendOrgAdapter;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.org.mvp.orgdetail.OrgNewDetailActivity;
import com.dravivan.org.search.SearchRssActivity;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchOrgFragment extends BaseFragment implements SearchOrgContract.View {
    private static final String TAG = SearchOrgFragment.class.getSimpleName();

    private View mRootView;
    private SearchModule mSearchContainer;
    private PullToRefreshListView eListView;
    /**
     * Replaced by a new instance on each search, so code holding the old one no longer drives the
     * list.
     */
    SearchOrgListAdapter adapter;

    private LinearLayout mLlHot;
    private GridView mGdHot;

    private SearchOrgContract.Presenter presenter;

    private RecommendOrgAdapter mAdapter;
    /**
     * Passed by reference to mAdapter, so appending to it and calling notifyDataSetChanged updates
     * the grid, and grid taps index into this same list.
     */
    private List<OrgEntity> mOrgList = new ArrayList<OrgEntity>();
    /**
     * Keyword of the last search that passed validation; pull-up reuses it for later pages.
     */
    String strKeyWord;

    /**
     * Accumulates result pages for the current search and is handed to each new list adapter.
     */
    List<OrgEntity> mList = new ArrayList<OrgEntity>();
    /**
     * Starts at 0 and is set to 1 by each new search; a pull-up advances it once its page loads.
     */
    private int currentPage = 0;
    /**
     * Page most recently asked for; handleOrgSearch copies it into currentPage once that page
     * arrives.
     */
    private int requestedPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.search_org_front_page_fragment, container, false);
        initViews(mRootView);
        // The presenter must be delivered through setPresenter during this construction, because
        // showRecommand uses it on the next line.
        new SearchOrgPresenter(this);
        showRecommand();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Recycled before the reference is dropped, so late responses find no view.
            presenter.recycle();
            setPresenter(null);
        }
        super.onDestroy();
    }


    PullToRefreshBase.OnRefreshListener2 pullListener = new PullToRefreshBase.OnRefreshListener2() {
        // Pull-down does nothing; handleOrgSearch only ever enables PULL_FROM_END.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            showProgress(getString(R.string.querying));
            // The next page is requested; currentPage advances only when the page is delivered.
            requestedPage = currentPage + 1;
            // After page 1 has loaded, this asks for page 2; if that request fails, currentPage
            // stays 1, so the next pull asks for page 2 again.
            presenter.searchOrgByName(strKeyWord, requestedPage);
        }
    };

    private void initViews(View rootView) {

        mSearchContainer = new SearchModule(rootView.findViewById(R.id.search_container));
        mSearchContainer.setEditHintText("请输入你想搜的微学堂");
        // The shared click listener starts a search for the search button and finishes the
        // activity for any other view.
        mSearchContainer.setEvent(mOnClickListener);

        eListView = (PullToRefreshListView) rootView.findViewById(R.id.msg_list_view);
        // Has no data set here; searchImpl replaces it before results are shown.
        adapter = new SearchOrgListAdapter(getActivity(), eListView.getRefreshableView());
        mLlHot = (LinearLayout) rootView.findViewById(R.id.ll_hot);
        mGdHot = (GridView) rootView.findViewById(R.id.gd_hot);
        eListView.setAdapter(adapter);
        eListView.setShowIndicator(false);

        eListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header takes the first list position
                position = position - 1;
                // Positions below getTitleCount are fixed entries; results are offset by that
                // count, so with a title count of 4, list position 6 becomes 5 after the header
                // and maps to result 1.
                if (position < adapter.getTitleCount()) {
                    if (position == 0) {
                        ActivityRouter.jump(getActivity(), "com.dravivan.im.talk.SearchActivity");
                    } else if (position == 1) {
                        SearchRssActivity.actionLuanch(getActivity());
                    } else if (position == 2) {
                        ActivityRouter.jump(getActivity(), "com.dravivan.im.contact.addfriend.AddFriendActivity");
                    } else if (position == 3) {
                        SearchOrgActivity.actionLuanch(getActivity());
                    }
                    return;
                }
                OrgEntity entry = (OrgEntity) adapter.getItem(position - adapter.getTitleCount());
                // The product configuration picks which detail screen opens.
                if (ProductConfig.isZijin()) {
                    OrgNewDetailActivity.actionLuanch(getActivity(), entry.getOrgId());
                } else {
                    OrgDetailActivity.actionLuanch(getActivity(), entry.getOrgId());
                }
            }
        });

        eListView.setOnRefreshListener(pullListener);

        mAdapter = new RecommendOrgAdapter(getActivity());
        mAdapter.setData(mOrgList);
        mGdHot.setAdapter(mAdapter);
        mGdHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes mOrgList directly, which is the list the grid adapter
                // shows.
                OrgEntity orgEntity = mOrgList.get(position);
                OrgDetailActivity.actionLuanch(getActivity(), orgEntity.getOrgId());
            }
        });
    }

    private void showRecommand() {

        // The answer arrives in handleGetRecommondOrgs.
        presenter.reqGetRecommendOrg();
    }


    protected void searchImpl() {

        eListView.setVisibility(View.VISIBLE);
        mLlHot.setVisibility(View.GONE);

        currentPage = 1;
        requestedPage = 1;
        // Pull-up stays off until the first page shows whether more results may follow.
        eListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mList.clear();
        // A new adapter over the cleared list drops the previous search's rows at once.
        adapter = new SearchOrgListAdapter(getActivity(), eListView.getRefreshableView());
        adapter.setData(mList);
        eListView.setAdapter(adapter);

        strKeyWord = mSearchContainer.getEditText();
        // This runs after the list was cleared, so a keyword of fewer than 2 characters, such as
        // "a", leaves an empty list and shows a toast.
        if (TextUtils.isEmpty(strKeyWord) || strKeyWord.length() < 2) {
            Toast.makeText(getActivity(), R.string.search_key_error, Toast.LENGTH_LONG).show();
            return;
        }
        hideSoftKeyboard();
        showProgress(getString(R.string.querying));
        // currentPage and requestedPage are both 1 here, so the response sets currentPage to 1.
        presenter.searchOrgByName(strKeyWord, currentPage);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            boolean handleReturnEvents = false;

            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    searchImpl();
                    handleReturnEvents = true;
                    break;
            }
            return handleReturnEvents;
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.tv_search) {
                currentPage = 1;
                searchImpl();
            } else {
                // Any click other than the search button closes the hosting activity.
                SearchOrgFragment.this.getActivity().finish();
            }
        }
    };


    @Override
    public void showError(int errCode) {
        showErrorToast(errCode);
    }

    @Override
    public void completeRefresh() {
        eListView.onRefreshComplete();
    }

    @Override
    public void setPresenter(SearchOrgContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void handleGetRecommondOrgs(List<OrgEntity> organizeEntries) {

        // A null or empty answer leaves the hot section as it was; otherwise entries are appended
        // to mOrgList, not replacing what it already holds.
        if (organizeEntries != null && organizeEntries.size() != 0) {
            mLlHot.setVisibility(View.VISIBLE);
            mOrgList.addAll(organizeEntries);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleOrgSearch(List<OrgEntity> organizeEntries) {
        // Pages are appended in arrival order, and organizeEntries must not be null.
        mList.addAll(organizeEntries);
        currentPage = requestedPage;
        adapter.setData(mList);

        // A page of fewer than 20 orgs is treated as the last one: 20 results turn on pull-up,
        // while 13 turn it off.
        if (organizeEntries.size() < 20) {
            eListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            eListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        // Shows the no-content view whenever the result list has no rows.
        eListView.setEmptyView(mRootView.findViewById(R.id.ll_no_content));
    }

    @Override
    public void handleOrgChange(OrgChangeNotify orgChangeNotify) {
        // Only disband changes are handled here; contains and remove match by OrgEntity.equals.
        if (orgChangeNotify.getType() == OrgChangeNotify.Type.DISBAND) {
            OrgEntity orgEntity = orgChangeNotify.getOrgEntity();
            if (mList.contains(orgEntity)) {
                mList.remove(orgEntity);
                adapter.setData(mList);
            }
        }
    }

}
