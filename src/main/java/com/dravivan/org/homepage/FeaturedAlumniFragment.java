/*
 * Shows a scrolling list of featured alumni articles that the user can pull down to reload or
 * scroll to the bottom to extend, and a tap on a row opens that article's detail screen. The
 * presenter is created in onCreateView, stores itself through setPresenter and answers through
 * handleFeaturedAlumniDataCallback. That callback routes each page by its refresh type to a
 * replace path or an append path. Both paths apply the page on the handler after a 300 ms delay,
 * then re-arm or remove the load-more listener according to the page size. The isRefresh flag is
 * shared by the listeners and the callbacks so that only one load-more request is in flight at a
 * time.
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
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArticalListCallback;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FeaturedAlumniFragment extends BaseFragment implements NewArticleAdapterNew.OnItemClickListener,CustomModuleContract.View{


    private SuperRecyclerView mRecyclerView;//用RecyclerView要展示的内容
    private NewArticleAdapterNew mArticleAdapter1;
    private ArrayList<ContentArtical> mData=new ArrayList<>();//用RecyclerView要展示的数据
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener;//下拉刷新
    private OnMoreListener mOnMoreListener;//上拉加载更多
    /**
     * Delay in milliseconds before a fetched page is applied to the list.
     */
    private static final long NOTIFY_WAIT_TIME = 300;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the delayed runnables run
     * on that thread.
     */
    private Handler handler =new Handler();
    /**
     * Set while a pull-down or load-more request is pending. It is cleared inside the delayed
     * runnables or at once on an empty page, and while it is true onMoreAsked sends no further request.
     */
    private boolean isRefresh = false;//防止多次刷新和加载

    private CustomModuleContract.Presenter mPresenter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //加载布局
        View rootView=inflater.inflate(R.layout.fragment_fetured_alumni, null);
        // the presenter registers itself through setPresenter
        new CustomModulePresenter(this);
        initview(rootView);////初始化数据
        initEvent();
        // Must come after the presenter is created, because mPresenter is only set through
        // setPresenter. The first page is requested with a timestamp of 0.
        mPresenter.getFeaturedAlumniData(0,mPresenter.getFeaturedAlumniReq());
        return rootView;
    }


    private void initview(View rootView) {
        //找到控件与初始化数据
        mRecyclerView=(SuperRecyclerView)rootView.findViewById(R.id.recyclerView);//找到recyclerview
        // The cast expects the list's default item animator to be a SimpleItemAnimator.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getRecyclerView().getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);//防止子条目刷新时闪烁
        //设置垂直线性管理器,也可以水平和网格
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DivItemDecoration(2, false));
        mRecyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mArticleAdapter1=new NewArticleAdapterNew(getActivity());//初始化适配器
        mArticleAdapter1.setDatas(mData);
        mArticleAdapter1.setModuleType(NewArticleAdapterNew.FEATURED_ALIMNI_FRAGEMNT);
        mRecyclerView.setAdapter(mArticleAdapter1);//设置适配器
        mArticleAdapter1.setOnItemClickListener(this);//监听点击事件
    }

    @Override
    public void onClick(int position) {
        //获取内容详情
        ContentArtical contentArtical = mData.get(position);
        // Positions map straight onto mData because this list has no header row. The empty string
        // and the two false flags are passed as they stand.
        OrgArticleDetailActivity.actionLuanch(getActivity(), contentArtical.getContentId(), contentArtical.getTitle(),
                contentArtical.getLogo(), contentArtical.getUrl(), "", contentArtical.getOrgID(), false, false);
    }

    @Override
    public void showError(int errorCode) {
        this.showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {
    }


    @Override
    public void setPresenter(CustomModuleContract.Presenter presenter) {
        this.mPresenter=presenter;
    }

    @Override
    public void handleProductDataCallback(ContentArticalListCallback data) {
    }

    @Override
    public void handleFeaturedAlumniDataCallback(ContentArticalListCallback contentArticalListCallback) {
        // Captured before the list changes, so it marks where appended rows start: with 20 rows
        // shown and 10 new ones, handlerNextData notifies an insert of 10 items at position 20.
        int index=mData.size();
        List<ContentArtical> mContentList=contentArticalListCallback.getContents();
        ContentArticalListCallback.RefreshType refreshType=contentArticalListCallback.getRefreshType();
        // An empty page either stops the refresh spinner and keeps the rows already shown, or ends
        // paging by stopping the load-more spinner and removing the listener.
        if(mContentList==null||mContentList.size()==0)
        {
            if(refreshType == ContentArticalListCallback.RefreshType.REFRESH_UP){
                mRecyclerView.setRefreshing(false);
            } else {
                //更新view状态
                mRecyclerView.setLoadingMore(false);
                mArticleAdapter1.notifyDataSetChanged();
                mRecyclerView.removeMoreListener();

            }
            // Cleared at once here because no delayed runnable is posted for an empty page.
            isRefresh = false;
        }
        else {
            if(refreshType == ContentArticalListCallback.RefreshType.REFRESH_UP){
                //下拉刷新
                handlerUpData(mContentList);
            } else {
                //上拉加载
                handlerNextData(index,mContentList);
            }
        }

    }

    /**
     * Appends a page after NOTIFY_WAIT_TIME and notifies only the inserted range, so rows already
     * shown are not rebound.
     */
    private void handlerNextData(final int index,  final List<ContentArtical> contentList) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //处理上拉加载
                mData.addAll(contentList);
                mArticleAdapter1.addDatas(contentList);
                //更新view状态
                mRecyclerView.setLoadingMore(false);
                mArticleAdapter1.notifyItemRangeInserted(index,contentList.size());
                // A page shorter than 10 items is taken as the last one: 7 items removes the
                // load-more listener, while 10 or more re-arms it with 1 as the second argument.
                if(contentList.size()<10){
                    mRecyclerView.removeMoreListener();
                }else{
                    mRecyclerView.setupMoreListener(mOnMoreListener, 1);
                }
                isRefresh = false;
            }
        }, NOTIFY_WAIT_TIME);
    }

    /**
     * Replaces the whole list with the page after NOTIFY_WAIT_TIME, so a refresh also restarts
     * paging from the new last item.
     */
    private void handlerUpData(final List<ContentArtical> contentList) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //处理下拉刷新
                mData.clear();
                mData.addAll(contentList);
                mArticleAdapter1.addUpDatas(contentList);
                //更新view状态
                mRecyclerView.setRefreshing(false);
                mArticleAdapter1.notifyDataSetChanged();
                if(contentList.size()<10){
                    mRecyclerView.removeMoreListener();
                }else{
                    mRecyclerView.setupMoreListener(mOnMoreListener, 1);
                }
                isRefresh = false;
            }
        }, NOTIFY_WAIT_TIME);
    }

    private void initEvent() {
        mRefreshListener=new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set without checking its current value, so a pull-down can start while a
                // load-more is pending. It still blocks further load-more requests until the reply
                // is applied.
                isRefresh = true;
                mPresenter.getFeaturedAlumniData(0,true);
            }
        };
        mRecyclerView.setRefreshListener(mRefreshListener);

        mOnMoreListener = new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                if(!isRefresh) {
                    isRefresh = true;
                    mRecyclerView.showMoreProgress();
                    // Pages by the publish time of the last row rather than by a page index.
                    mPresenter.getFeaturedAlumniData(getLastTimestamp(),false);//获取更多数据
                }
            }
        };
    }

    /**
     * 获取列表最后一条记录的时间戳
     */
    private long getLastTimestamp() {
        // Returns 0 on an empty list, the same value the first-page request uses.
        if(mData != null && !mData.isEmpty()){
            ContentArtical contentArtical = mData.get(mData.size()-1);
            return contentArtical.getContentPubTime();
        }

        return 0;
    }

}
