/*
 * Search screen with two tabs, articles and organisations, sharing one pull-to-refresh list, plus
 * a grid of recommended organisations shown until a search runs. Clicks and pull-up events send
 * requests to a presenter, which answers through the HomeArticleSearchContract.View callbacks that
 * refill the lists and adapters. mListType selects the adapter and the request kind; isReqOrg and
 * isReqArt each allow one pending request per tab. Article results are paged with reqTimes and the
 * last article's publish time, while organisation results replace the whole list.
 */
package com.dravivan.org.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.SearchModule;
import com.dravivan.org.R;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.org.mvp.searchactical.HomeArticalAdapter;
import com.dravivan.org.mvp.searchactical.HomeArticleSearchContract;
import com.dravivan.org.mvp.searchactical.HomeArticleSearchPresenter;
import com.dravivan.org.mvp.searchorg.SearchOrgListAdapter;
import com.dravivan.sdklib.yueyunsdk.artical.entities.Artical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页搜索activity
 */
public class HomeSearchActivity extends BaseActivity implements View.OnClickListener
        , HomeArticleSearchContract.View, PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {

    /**
     * Starts this screen from any context; no extras are passed.
     */
    public static void jump(Context context) {
        Intent intent = new Intent(context, HomeSearchActivity.class);
        context.startActivity(intent);
    }

    private HomeArticleSearchContract.Presenter presenter;
    private SearchModule mSearchContainer;
    private TextView mTvArtical;
    private View mViewArtical;
    private TextView mTvOrg;
    private View mViewOrg;
    private TextView mTvNoContent;
    private ListView mListView;
    private TextView mTvSearch;
    /**
     * Starts at LIST_TYPE_ARTICAL, so the article tab is active until the organisation tab is
     * clicked.
     */
    private int mListType = 0;
    public static final int LIST_TYPE_ARTICAL = 0;
    public static final int LIST_TYPE_ORG = 1;
    private PullToRefreshListView pullToRefreshListView;
    private HomeArticalAdapter mArticalAdapter;
    private SearchOrgListAdapter mSearchOrgListAdapter;

    /**
     * Article page counter: 1 means the first page, whose result replaces the list; each pull-up
     * raises it.
     */
    private int reqTimes = 1;  // 通用加载次数
    /**
     * Organisation page number; the shown code only ever resets it to 1.
     */
    private int currentPage = 1;//分页查询机构


    private List<Artical> mArticles;
    private List<OrgEntity> mList = new ArrayList<>();
    private List<OrgEntity> mOrgList = new ArrayList<>();
    private GridView mGdHot;
    private LinearLayout mLlHot;
    private RecommendOrgAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        mArticles = new ArrayList<>();
        // The next line uses presenter, which this class assigns only in setPresenter, so the
        // presenter must be registered by the time this constructor returns.
        new HomeArticleSearchPresenter(this);
        // Recommended organisations are requested before the views exist; their callback fills
        // mOrgList and shows the hot section.
        presenter.reqGetRecommendOrg();
        initView();


    }


    private void initView() {
        mSearchContainer = new SearchModule(findViewById(R.id.search_container));
        mSearchContainer.setEditHintText("搜你想搜的");
        mSearchContainer.setEvent(this);

        mTvArtical = (TextView) findViewById(R.id.tv_artical);
        mViewArtical = findViewById(R.id.view_artical);
        mTvOrg = (TextView) findViewById(R.id.tv_org);
        mViewOrg = findViewById(R.id.view_org);
        mTvNoContent = (TextView) findViewById(R.id.tv_no_content);
        //创建ListView对象
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // Only pull-up is enabled, which drives article paging in onPullUpToRefresh.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setOnRefreshListener(this);
        mListView = pullToRefreshListView.getRefreshableView();
        mListView.setSelector(new BitmapDrawable());
        mListView.setOnItemClickListener(this);
        // The list stays hidden until the first search, leaving the recommended grid in view.
        mListView.setVisibility(View.GONE);
        pullToRefreshListView.setVisibility(View.GONE);
        mListView.setEmptyView(mTvNoContent);
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mLlHot = (LinearLayout) findViewById(R.id.ll_hot);
        mGdHot = (GridView) findViewById(R.id.gd_hot);
        mTvArtical.setOnClickListener(this);
        mTvOrg.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);


        mArticalAdapter = new HomeArticalAdapter(this);
        // Both adapters are bound to the activity's own lists, so clearing or filling mList and
        // mArticles changes what they show after a notify.
        mSearchOrgListAdapter = new SearchOrgListAdapter(this, mListView);
        mSearchOrgListAdapter.setData(mList);
        mArticalAdapter.setData(mArticles);

        mAdapter = new RecommendOrgAdapter(this);
        mAdapter.setData(mOrgList);
        mGdHot.setAdapter(mAdapter);
        mGdHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid's position indexes mOrgList directly, because the grid has no header
                // row.
                OrgEntity orgEntity = mOrgList.get(position);
                OrgDetailActivity.actionLuanch(HomeSearchActivity.this,orgEntity.getOrgId());
            }
        });
    }

    @Override
    public void onClick(View view) {
        String etString;
        if (view.getId() == R.id.iv_finsh) {
            finish();
        } else if (view.getId() == R.id.tv_org) {
            // Switching tabs swaps the adapter on the same ListView rather than using a second
            // list.
            mSearchOrgListAdapter.setData(mList);
            mListView.setAdapter(mSearchOrgListAdapter);
            mSearchOrgListAdapter.notifyDataSetChanged();
            mTvOrg.setTextColor(ContextCompat.getColor(this, R.color.title_module_color));
            mTvArtical.setTextColor(Color.parseColor("#333333"));
            hideSoftKeyboards();
            // Article results are dropped and reqTimes reset, so returning to the article tab
            // starts a fresh first page.
            mArticles.clear();
            reqTimes = 1;
            etString = mSearchContainer.getEditText();
            // Searches only with at least two characters and no organisation request pending; the
            // flag turns true again in handleOrgSearch.
            if (!TextUtils.isEmpty(etString) && etString.length() > 1 && isReqOrg) {
                isReqOrg = false;
                presenter.searchOrgByName(etString, currentPage);
            }
            mListType = LIST_TYPE_ORG;
            mViewOrg.setVisibility(View.VISIBLE);
            mViewArtical.setVisibility(View.GONE);
        } else if (view.getId() == R.id.tv_artical) {
            mListView.setAdapter(mArticalAdapter);
            mArticalAdapter.notifyDataSetChanged();
            mTvOrg.setTextColor(Color.parseColor("#333333"));
            mTvArtical.setTextColor(ContextCompat.getColor(this, R.color.title_module_color));
            hideSoftKeyboards();
            // Leaving the organisation tab empties its results; currentPage goes back to 1 for the
            // next organisation search.
            mList.clear();

            currentPage = 1;
            etString = mSearchContainer.getEditText();
            // Same two-character and pending-request rule as the organisation tab, always
            // requesting the first page with a zero time cursor.
            if (!TextUtils.isEmpty(etString) && etString.length() > 1 && isReqArt) {
                isReqArt = false;
                presenter.reqArticleSearchGlobal(etString, 0, reqTimes);
            }

            mListType = LIST_TYPE_ARTICAL;
            mViewOrg.setVisibility(View.GONE);
            mViewArtical.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.tv_search) {
            // A new search clears both tabs and restarts both page counters, then shows the list
            // and hides the recommended grid.
            mList.clear();
            mArticles.clear();
            if (mListType == LIST_TYPE_ARTICAL) {
                mListView.setAdapter(mArticalAdapter);
                mArticalAdapter.notifyDataSetChanged();
            } else {
                mListView.setAdapter(mSearchOrgListAdapter);
                mSearchOrgListAdapter.notifyDataSetChanged();
            }

            reqTimes = 1;
            currentPage = 1;
            hideSoftKeyboards();
            mListView.setVisibility(View.VISIBLE);
            pullToRefreshListView.setVisibility(View.VISIBLE);
            mLlHot.setVisibility(View.GONE);
            // The query is saved here so that pull-up paging continues only while the text box
            // still holds this same query.
            mEtString = mSearchContainer.getEditText();
            // A single character such as "a" fails the check and only shows a toast; the list is
            // still shown, empty.
            if (TextUtils.isEmpty(mEtString) || mEtString.length() < 2) {
                ToastUtils.showMessage(getString(R.string.search_key_error));
            } else {
                if (mListType == LIST_TYPE_ORG) {
                    if (isReqOrg) {
                        isReqOrg = false;
                        presenter.searchOrgByName(mEtString, currentPage);
                    }
                } else {
                    if (isReqArt) {
                        isReqArt = false;
                        presenter.reqArticleSearchGlobal(mEtString, 0, reqTimes);
                    }
                }
            }
        }
        // Runs after every click so the empty-view text matches whichever tab is active.
        mTvNoContent.setText("抱歉，没有找到相关的"+((mListType == LIST_TYPE_ARTICAL) ? "内容" : "微学堂"));
    }

    /**
     * 告诉UI出了错误
     *
     * @param errorCode
     */
    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {
        pullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void setPresenter(HomeArticleSearchContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 处理搜索结果
     *
     * @param articles
     */
    @Override
    public void handleSearchResult(List<Artical> articles) {
        // Clears the pending flag first so the next article search or tab switch can send again.
        isReqArt = true;
        // reqTimes 1 means this is the first page, so old results are replaced; later pages are
        // appended.
        if (reqTimes == 1) {
            mArticles.clear();
        }
        pullToRefreshListView.onRefreshComplete();
        // An empty or null page ends the refresh spinner but leaves the current list untouched.
        if (articles == null || articles.isEmpty())
            return;
        mArticles.addAll(articles);
        mArticalAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Lets the presenter release its resources, then drops the reference held here.
            presenter.recycle();
            setPresenter(null);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

    }

    private String mEtString;

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        String etString = mSearchContainer.getEditText();
        // Organisation results have no paging, so pull-up only stops the spinner.
        if (mListType == LIST_TYPE_ORG) {
            pullToRefreshListView.onRefreshComplete();
        } else {
            // Raised before the checks, so it also grows when no request is sent.
            reqTimes = reqTimes + 1;
            if (mArticles.size() > 0) {
                // Loads more only while the box still holds the query saved in onClick; any edited
                // text just stops the spinner.
                if (!TextUtils.isEmpty(etString) && etString.equals(mEtString)) {
                    try {
                        // The last article's publish time serves as the cursor; with 20 articles
                        // and reqTimes 2, it is the time of item 19.
                        presenter.reqArticleSearchGlobal(etString, mArticles.get(mArticles.size() - 1).getPubTime(), reqTimes);
                    } catch (Exception e) {
                        YLog.e(e);
                        pullToRefreshListView.onRefreshComplete();
                    }
                } else {
                    pullToRefreshListView.onRefreshComplete();
                }
            } else {
                pullToRefreshListView.onRefreshComplete();
            }
        }
    }

    @Override
    public void handleGetRecommondOrgs(List<OrgEntity> organizeEntries) {
        // With no recommendations the hot section stays hidden; otherwise they are appended to
        // mOrgList.
        if (organizeEntries == null || organizeEntries.size() == 0)
            return;
        mLlHot.setVisibility(View.VISIBLE);
        mOrgList.addAll(organizeEntries);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * One pending-request flag per tab; each is set false when its request goes out and true in
     * that tab's result callback.
     */
    private boolean isReqOrg = true;
    private boolean isReqArt = true;

    @Override
    public void handleOrgSearch(List<OrgEntity> organizeEntries) {
        isReqOrg = true;
        // Each organisation result replaces the whole list instead of adding to it.
        mList.clear();
        mList.addAll(organizeEntries);
        mSearchOrgListAdapter.setData(mList);
        mSearchOrgListAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleOrgChange(OrgChangeNotify orgChangeNotify) {
        // Only disbanded organisations are handled; removal relies on OrgEntity equality.
        if (orgChangeNotify.getType() == OrgChangeNotify.Type.DISBAND) {
            OrgEntity orgEntity = orgChangeNotify.getOrgEntity();
            if (mList.contains(orgEntity)) {
                mList.remove(orgEntity);
                // The adapter keeps its own copy of the list.
                mSearchOrgListAdapter.setData(mList);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListType == LIST_TYPE_ORG) {
            if (mList.size() != 0) {
                // Subtracting one maps the clicked row to the data index, treating row 0 of the
                // pull-to-refresh list as a non-data row.
                OrgEntity orgEntity = mList.get(position - 1);
                OrgDetailActivity.actionLuanch(HomeSearchActivity.this, orgEntity.getOrgId());
            }
        } else {
            if (mArticles.size() != 0) {
                Artical artical = mArticles.get(position - 1);
                if (artical != null) {
                    Intent intent = new Intent();
                    try {
                        // The browse history is written before the detail class is looked up, so
                        // it is kept even if the lookup fails.
                        presenter.insertBrowHistory(artical);
                        // The detail screen is found by class name at runtime; if it cannot be
                        // found, the catch below logs the error and nothing opens.
                        intent.setClass(HomeSearchActivity.this, Class.forName("com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity"));
                        intent.putExtra("LINK_URL", artical.getUrl())
                                .putExtra("TITLE", artical.getTitle())
                                .putExtra("ARTICAL_ID", artical.getContentId())
                                .putExtra("LOGO", artical.getLogo())
                                .putExtra("ORG_ID", artical.getOrgID());
                        startActivity(intent);
                    } catch (Exception e) {
                        YLog.e(e);
                    }

                }
            }
        }
    }
}
