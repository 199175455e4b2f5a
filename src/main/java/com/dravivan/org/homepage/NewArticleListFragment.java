/*
 * Shows a paged list of content articles in a pull-to-refresh recycler, fed by a presenter that
 * reports results back through the contract's callbacks. onCreateView creates the presenter, wires
 * the views and listeners, then asks for the first page. A pull reloads from timestamp 0, and
 * reaching the end asks for rows older than the last row's native time. Each result is filtered
 * into mCleanData, merged into mData and handed to the adapter by a task posted NOTIFY_WAIT_TIME
 * later. The isRefresh flag keeps a second load from starting while one is running.
 */
package com.dravivan.org.homepage;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.widget.DivItemDecoration;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewArticleListFragment extends BaseFragment implements ContentArticleContract.View, NewArticleAdapterNew.OnItemClickListener {


    private SwipeRefreshLayout.OnRefreshListener mRefreshListener;
    private OnMoreListener mOnMoreListener;
    private ContentArticleContract.Presenter presenter;
    private List<ContentArtical> mData = new ArrayList<>();
    private List<ContentArtical> mCleanData = new ArrayList<>();
    private SuperRecyclerView recyclerView;
    private NewArticleAdapterNew mArticleAdapter1;
    private boolean isRefresh;
    public static final long NOTIFY_WAIT_TIME = 300;
    Handler handler = new Handler();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_article_list1, container, false);
        // The new presenter is not stored here: the presenter field is only assigned through
        // setPresenter. initView and initData read that field, so this call must come before them.
        new ContentArticlePresenter(this);
        if (!YueyunConfigs.isCustomization())
            showProgress("正在加载中...");
        // The order matters: initView builds the recycler and adapter, initEvent attaches a
        // listener to that recycler, and initData starts a load whose result is posted to the
        // adapter.
        initView(view);
        initEvent();
        initData();
        return view;
    }

    private void initData() {
        // The first load always starts at timestamp 0. Only the last argument differs from a
        // pull-to-refresh load: it comes from the content service's auto-refresh setting instead
        // of being fixed to true.
        boolean isAutoRefresh = YueyunClient.getContentService().isAutoRefresh();
        presenter.loadContentArticalDown(
                1,
                0,
                1,
                isAutoRefresh);
    }

    private void initView(View view) {
        recyclerView = (SuperRecyclerView) view.findViewById(R.id.recyclerView);
        ((SimpleItemAnimator) recyclerView.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DivItemDecoration(2, false));
        recyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mArticleAdapter1 = new NewArticleAdapterNew(getActivity());
        mArticleAdapter1.setDatas(mData);
        mArticleAdapter1.setPersenter(presenter);
        mArticleAdapter1.setModuleType(NewArticleAdapterNew.ARTICLE_LIST_FRAGEMNT);
        recyclerView.setAdapter(mArticleAdapter1);
        mArticleAdapter1.setOnItemClickListener(this);
    }


    private void initEvent() {
        this.mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            // A pull that arrives while a load is running is dropped, and its spinner is hidden at
            // once. This keeps two loads from overlapping.
            @Override
            public void onRefresh() {
                if (isRefresh) {
                    recyclerView.setRefreshing(false);
                    return;
                }
                isRefresh = true;
                presenter.loadContentArticalDown(
                        1,
                        0,
                        1,
                        true);
                // Starts the five-second fallback, so a response that never arrives cannot leave
                // isRefresh stuck at true.
                handleListener();
            }
        };
        recyclerView.setRefreshListener(mRefreshListener);
        // This listener is not attached here. setupMoreListener is only called after a result has
        // been posted, so paging can start only once the first page has arrived.
        mOnMoreListener = new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
              if (!isRefresh){
                  isRefresh = true;
                  recyclerView.showMoreProgress();
                  // The paging cursor is the native time of the last row in mData. The presenter
                  // is asked for rows that follow it.
                  presenter.loadContentArticalDown(
                          1,
                          getLastTimestamp(),
                          1,
                          true);
                  handleListener();
              }
            }
        };

    }

    /**
     * This is a fallback that runs after 5000 ms. If the load has not finished by then, it stops
     * both spinners and clears isRefresh so the user can try again. Nothing cancels the request,
     * so a late response is still merged when it arrives.
     */
    private void handleListener() {
        HandlerUtil.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRefresh){
                    recyclerView.setRefreshing(false);
                    recyclerView.setLoadingMore(false);
                    isRefresh = false;
                }
            }
        },5000);
    }

    private long getLastTimestamp() {
        // An empty list yields 0, which is the same cursor a full reload uses. Example: if the
        // rows' native times are 900, 500 and 300, the method returns 300.
        long lastItemTimestamp = 0;
        if (mData!=null&&!mData.isEmpty()){
            lastItemTimestamp = mData.get(mData.size() - 1).getNativeTime();
        }
        return lastItemTimestamp;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        YLog.d("LIUEMNGYUA", "onDestroyView");
        if (mArticleAdapter1 != null) {
            mArticleAdapter1.recycle();
        }
        // The presenter is nulled after it is recycled. A pending handRefresh task then sees null
        // and clears isRefresh instead of starting a load.
        if (presenter != null) {
            presenter.recycle();
            setPresenter(null);
        }
    }

    @Override
    public void showError(int errorCode) {

    }

    @Override
    public void completeRefresh() {
        recyclerView.setRefreshing(false);
    }

    @Override
    public void setPresenter(ContentArticleContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Only rows whose getIsHasDetail() is not 0 are kept, and they are collected in mCleanData.
     * Example: mData holds 10 rows and 4 rows arrive, one of them with 0. Then index is 10,
     * mCleanData holds 3 rows, and mData grows to 13 rows.
     */
    @Override
    public void handleOrgArticalListCallback(ContentArticalListCallback orgArticalListCallback) {
        int index = mData.size();
        List<ContentArtical> data = orgArticalListCallback.getContents();
        for (int i = 0; i < data.size(); i++) {
            ContentArtical contentArtical = data.get(i);
            if (contentArtical.getIsHasDetail() != 0){
                // mCleanData is cleared only inside the posted task. The same list object is
                // handed to that task, so it keeps holding this batch until the task runs.
                mCleanData.add(contentArtical);
            }
        }
        // A REFRESH_UP result replaces the whole list; other results are appended. Both sort as
        // the adapter sorts its own copy, so a row's position is the same in both.
        if (orgArticalListCallback.getRefreshType() == ContentArticalListCallback.RefreshType.REFRESH_UP) {
            mData.clear();
            mData.addAll(mCleanData);
            Collections.sort(mData);
           handlerUpData(mCleanData);
        } else {
            mData.addAll(mCleanData);
            Collections.sort(mData);
            handlerAddDatas(index,mCleanData);
        }
    }

    /**
     * The adapter is updated NOTIFY_WAIT_TIME (300 ms) later, on this fragment's own handler. The
     * task replaces the adapter's rows, redraws the whole list, and enables paging with a
     * threshold of 1. It also frees isRefresh and empties the batch.
     */
    private void handlerUpData(final List<ContentArtical> contents) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mArticleAdapter1.addUpDatas(contents);
                recyclerView.setRefreshing(false);
                mArticleAdapter1.notifyDataSetChanged();
                recyclerView.setupMoreListener(mOnMoreListener, 1);
                isRefresh = false;
                mCleanData.clear();
            }
        },NOTIFY_WAIT_TIME);
    }
    /**
     * The page size decides whether paging continues. The count is taken after filtering, so 2
     * kept rows stop paging, while 3 or more keep it going. A full page that lost rows to the
     * filter can therefore end paging early.
     */
    private void handlerAddDatas(final int index, final List<ContentArtical> infoEntities) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mArticleAdapter1.addDatas(infoEntities);
                recyclerView.setLoadingMore(false);
                // A top article in the page moves rows above index too.
                mArticleAdapter1.notifyItemRangeChanged(0, mData.size());
                if (infoEntities.size() < 3) {
                    recyclerView.removeMoreListener();
                } else {
                    recyclerView.setupMoreListener(mOnMoreListener, 1);
                }
                isRefresh = false;
                mCleanData.clear();
            }
        },NOTIFY_WAIT_TIME);
    }

    @Override
    public void handleContentNextCallback(ContentArticalListCallback orgArticalListCallback) {

    }

    @Override
    public void handleOrgChange(OrgChangeNotify data) {
        // An organisation change can alter any row, so every row is rebound.
        mArticleAdapter1.notifyItemRangeChanged(0, mData.size());
    }

    @Override
    public void onClick(int position) {
        // The position indexes mData directly, so mData must stay in the adapter's row order. When
        // no organisation details are available, the logo and name fall back to empty strings.
        ContentArtical contentArtical = mData.get(position);
        OrgEntity orgEntity = YueyunClient.getOrgService().getOrgDetailAutoReq(contentArtical.getOrgID());
        // There are three routes. A row whose next-content-list flag is 1 opens
        // NextContentListActivity. A row whose stick type is 1 opens the detail screen with two
        // extra flags and records no history. Any other row is recorded in browse history and then
        // opened.
        if (contentArtical.getNextContentList() == 1) {
            NextContentListActivity.actionLuanch(getActivity(), contentArtical.getContentId());
        } else {
            if (contentArtical.getStickType() == 1) {
                OrgArticleDetailActivity.actionLuanch(getActivity(),
                        contentArtical.getContentId(),
                        contentArtical.getTitle(),
                        orgEntity == null ? "" : orgEntity.getLogoId(),
                        contentArtical.getUrl(),
                        orgEntity == null ? "" : orgEntity.getOrgName(),
                        contentArtical.getOrgID(),
                        false,
                        true);
            } else {
                presenter.insertBrowHistory(contentArtical);
                OrgArticleDetailActivity.actionLuanch(getActivity(),
                        contentArtical.getContentId(),
                        contentArtical.getTitle(),
                        orgEntity == null ? "" : orgEntity.getLogoId(),
                        contentArtical.getUrl(),
                        orgEntity == null ? "" : orgEntity.getOrgName(),
                        contentArtical.getOrgID());

            }
        }
    }

    public void handRefresh() {
        // The refresh runs only when no load is running and the fragment reports itself visible.
        // Otherwise the call does nothing.
        if (!isRefresh) {
            boolean userVisibleHint = getUserVisibleHint();
            if (userVisibleHint) {
                // The spinner and the flag are set at once, and the load starts 1000 ms later.
                // This path does not start the handleListener fallback, so isRefresh stays set
                // until a result is posted or the presenter is found to be null.
                recyclerView.setRefreshing(true);
                isRefresh = true;
                HandlerUtil.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (presenter == null) {
                            isRefresh = false;
                            return;
                        }
                        presenter.loadContentArticalDown(
                                1,
                                0,
                                1,
                                true);
                    }
                }, 1000);
            }
        }
    }
}
