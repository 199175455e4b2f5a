/*
 * Shows the product-article list in a SuperRecyclerView, with pull-to-refresh and paged loading
 * driven by a CustomModulePresenter. onCreateView creates the presenter, which hands itself back
 * through setPresenter, builds the list, then requests the first page; results return in
 * handleProductDataCallback. A refresh replaces the list and a later page appends to it, both
 * applied 300 ms later on the handler, after which the list is sorted and the isRefresh flag that
 * blocks overlapping requests is cleared. In customization mode the article adapter is wrapped by
 * a header adapter whose banner shows the hotspot articles taken out of each refreshed page.
 */
package com.dravivan.org.homepage;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.commonlibs.adapter.CustomizationSelectSchoolAdapter;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.commonlibs.widget.DivItemDecoration;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArticalListCallback;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomModuleFragment extends BaseFragment implements CustomModuleContract.View , NewArticleAdapterNew.OnItemClickListener , AddCustomHeadViewAdapter.OnCustomClick{
    private  CustomModuleContract.Presenter mPresenter;
    private SuperRecyclerView mRecyclerView;
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener;
    private static final long NOTIFY_WAIT_TIME = 300;
    private boolean isRefresh = false;
    private ArrayList<ContentArtical> mData = new ArrayList();
    private ArrayList<ContentArtical> mContentArticals = new ArrayList();
    private NewArticleAdapterNew mArticleAdapter1;
    private OnMoreListener mOnMoreListener;
    private AddCustomHeadViewAdapter mAddCustomHeadViewAdapter;
    private ArrayList<ContentArtical> mHeadList = new ArrayList<>();
    private Handler handler = new Handler();
    private CustomizationSelectSchoolAdapter mSelectSchoolAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_module,null);
        // The presenter constructor calls setPresenter on this fragment, so mPresenter is set
        // before the request below uses it.
        new CustomModulePresenter(this);
        initview(view);
        initEvent();
        // The first load starts from timestamp 0; whether it is forced comes from the presenter's
        // getCustomModuleReq.
        mPresenter.getProductData(0 , mPresenter.getCustomModuleReq());
        return view;
    }

    private void initview(View view) {
        mRecyclerView = (SuperRecyclerView) view.findViewById(R.id.recyclerView);
        ((SimpleItemAnimator) mRecyclerView.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DivItemDecoration(2,false));
        // A width of -1 is ViewGroup.LayoutParams.MATCH_PARENT, stretching the load-more progress
        // view across the list.
        mRecyclerView.getMoreProgressView().getLayoutParams().width = -1;
        mArticleAdapter1 = new NewArticleAdapterNew(getActivity());
        mAddCustomHeadViewAdapter = new AddCustomHeadViewAdapter(mArticleAdapter1, getActivity());
        mArticleAdapter1.setDatas(mData);
        mArticleAdapter1.setModuleType(NewArticleAdapterNew.CUSTOM_MODULE_FRAGEMNT);
        // Only in customization mode does the list use the wrapping adapter, so setHeaderView
        // below finds it and adds the banner header.
        if (YueyunConfigs.isCustomization()) {
            mRecyclerView.setAdapter(mAddCustomHeadViewAdapter);
            setHeaderView(mRecyclerView, new CustomHeader(getActivity()));
            mAddCustomHeadViewAdapter.setOnCustomClick(this);
        } else {
            mRecyclerView.setAdapter(mArticleAdapter1);
        }
        mArticleAdapter1.setOnItemClickListener(this);
    }
    /**
     * Does nothing unless the list's adapter is an AddCustomHeadViewAdapter with no header yet, so
     * repeated calls never add a second header.
     */
    public void setHeaderView(SuperRecyclerView recyclerView, View header) {
        RecyclerView.Adapter outerAdapter = recyclerView.getAdapter();
        if(null == outerAdapter) return;

        if (outerAdapter instanceof AddCustomHeadViewAdapter) {
            AddCustomHeadViewAdapter headerAndFooterAdapter = (AddCustomHeadViewAdapter) outerAdapter;
            if (headerAndFooterAdapter.getHeaderViewsCount() == 0) {
                headerAndFooterAdapter.addHeaderView(header);
            }
        }
    }
    private void initEvent() {
        // Pull-to-refresh always asks again from timestamp 0 with force set, and marks a request
        // as running so load-more stays blocked until the result is applied.
        mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                mPresenter.getProductData(0, true);
            }
        };
        mRecyclerView.setRefreshListener(mRefreshListener);

        // This listener is not attached here; handlerUpData and handlerNextData attach it only
        // after a page of at least five articles.
        mOnMoreListener = new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // isRefresh stays true from the request until the posted update or the failure
                // branch clears it, so repeated scroll events at the bottom send one request.
                if (!isRefresh) {
                    isRefresh = true;
                    mRecyclerView.showMoreProgress();
                    mPresenter.getProductData(getLastTimestamp(), false);
                }
            }
        };
    }

    /**
     * The next page is requested from the publish time of the last article appended to
     * mContentArticals, or 0 when nothing is loaded; for example, if the latest page ended with an
     * article published at 1000, the next request passes 1000.
     */
    private long getLastTimestamp() {
        return (mContentArticals != null && !mContentArticals.isEmpty()) ? mContentArticals.get(mContentArticals.size() - 1).getContentPubTime() : 0;
    }
    @Override
    public void showError(int errorId) {
        showErrorToast(errorId);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(CustomModuleContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void handleProductDataCallback(ContentArticalListCallback contentArticalListCallback) {
        // Row count before this result, used as the first inserted position for a next page; with
        // 20 rows shown, the new rows are announced from position 20.
        int pos = mData.size();
        List<ContentArtical> contents = contentArticalListCallback.getContents();
        ContentArticalListCallback.RefreshType refreshType = contentArticalListCallback.getRefreshType();
        // A result counts as data only when it has at least one article and error code 0; anything
        // else goes to the branch that stops the indicators.
        if (contents != null && contents.size() != 0 && contentArticalListCallback.getErrorCode() == 0) {
            if (refreshType == ContentArticalListCallback.RefreshType.REFRESH_UP) {
                mContentArticals.clear();
                // mContentArticals is filled before initHeadData removes hotspot articles from
                // contents, so it keeps them and getLastTimestamp can still reach them.
                mContentArticals.addAll(contents);
                if (YueyunConfigs.isCustomization()) {
                    initHeadData(contents);
                }
                handlerUpData(contents);
            } else {
                mContentArticals.addAll(contents);
                handlerNextData(pos, contents);
            }
        } else {
            // On an empty or failed next page the load-more listener is removed, so no further
            // pages are asked for until a refresh brings five or more articles and reattaches it.
            if (refreshType == ContentArticalListCallback.RefreshType.REFRESH_UP) {
                mRecyclerView.setRefreshing(false);
            } else {
                mRecyclerView.setLoadingMore(false);
                mArticleAdapter1.notifyDataSetChanged();
                mRecyclerView.removeMoreListener();
            }
            isRefresh = false;
        }
    }

    @Override
    public void handleFeaturedAlumniDataCallback(ContentArticalListCallback data) {

    }

    /**
     * Collects articles whose isHotspot is 1, gives the banner their logo URLs with the zoom
     * prefix and their titles as two lists in the same order, then removes those articles from
     * contents so they do not also appear as list rows.
     */
    private void initHeadData(List<ContentArtical> contents) {
        mHeadList.clear();
        for (int i = 0; i < contents.size(); i++) {
            ContentArtical contentArtical = contents.get(i);
            if (contentArtical.getIsHotspot() == 1) {
                mHeadList.add(contentArtical);
            }
        }
        List<String> photo = new ArrayList<>();
        List<String> title = new ArrayList<>();
        for (int i = 0; i < mHeadList.size(); i++) {
            ContentArtical contentArtical = mHeadList.get(i);
            photo.add(OkHttpUtils.getPhotoUrlZoom + contentArtical.getLogo());
            title.add(contentArtical.getTitle());
        }
        mAddCustomHeadViewAdapter.setHeadList(photo, title);
        contents.removeAll(mHeadList);
    }

    /**
     * Applied after NOTIFY_WAIT_TIME on the handler; pos and contents are final so the delayed
     * runnable can capture them.
     */
    private void handlerNextData(final int pos, final List<ContentArtical> contents) {
        handler.postDelayed(new Runnable() {
            public void run() {
                mData.addAll(contents);
                Collections.sort(mData);
                mArticleAdapter1.addDatas(contents);
                mRecyclerView.setLoadingMore(false);
                if (YueyunConfigs.isCustomization()) {
                    mAddCustomHeadViewAdapter.notifyDataSetChanged();
                } else {
                    mArticleAdapter1.notifyItemRangeInserted(pos, contents.size());
                }

                // Fewer than five new articles is taken as the end of the data and stops
                // load-more; otherwise load-more is reattached with a threshold of 1.
                if (contents.size() < 5) {
                    mRecyclerView.removeMoreListener();
                } else {
                    mRecyclerView.setupMoreListener(mOnMoreListener, 1);
                }
                isRefresh = false;
            }
        }, NOTIFY_WAIT_TIME);
    }

    /**
     * Replaces mData with the refreshed page, hotspot articles already removed in customization
     * mode, after the same delay, then applies the same five-article rule as handlerNextData.
     */
    private void handlerUpData(final List<ContentArtical> contents) {
        handler.postDelayed(new Runnable() {
            public void run() {
                mData.clear();
                mData.addAll(contents);
                Collections.sort(mData);
                mArticleAdapter1.addUpDatas(contents);
                mRecyclerView.setRefreshing(false);
                if (YueyunConfigs.isCustomization()) {
                    mAddCustomHeadViewAdapter.notifyDataSetChanged();
                } else {
                    mArticleAdapter1.notifyDataSetChanged();
                }
                if (contents.size() < 5) {
                    mRecyclerView.removeMoreListener();
                } else {
                    mRecyclerView.setupMoreListener(mOnMoreListener, 1);
                }
                isRefresh = false;
            }
        }, NOTIFY_WAIT_TIME);
    }

    /**
     * 列表item点击事件
     * @param position
     */
    @Override
    public void onClick(int position) {
        ContentArtical contentArtical = mData.get(position);
            // For area customization the detail page gets the URL with the school ID and name
            // appended as query parameters, plus the school name and ID; otherwise it gets the
            // plain URL and the organisation ID.
            if (YueyunConfigs.isAreaCustomization()) {
                OrgArticleDetailActivity.actionLuanch(getActivity(), contentArtical
                                .getContentId(), contentArtical.getTitle(), contentArtical
                                .getLogo(), contentArtical.getUrl()+"&schId="+contentArtical.getSchoolID()+"&schName="+contentArtical.getSchoolName(), contentArtical
                                .getSchoolName(), contentArtical.getSchoolID() + "", true,
                        false);
            } else {
                OrgArticleDetailActivity.actionLuanch(getActivity(), contentArtical
                                .getContentId(), contentArtical.getTitle(), contentArtical
                                .getLogo(), contentArtical.getUrl(), "", contentArtical.getOrgID(),
                        false,
                        false);
            }

    }

    /**
     * banner点击事件
     * @param position
     */
    @Override
    public void onBannerClick(int position) {
        // Banner positions index mHeadList, in the order the hotspot articles appeared in the last
        // refreshed page.
        ContentArtical contentArtical = mHeadList.get(position);
            OrgArticleDetailActivity.actionLuanch(getActivity(), contentArtical.getContentId(), contentArtical.getTitle(),
                    contentArtical.getLogo(), contentArtical.getUrl(), "", contentArtical.getOrgID(), false,
                    false);
    }

    @Override
    public void onCustomClick(int type) {
        OkHttp(type);
    }

    private void OkHttp(int type) {
        // Requests the class info flow for this product with use set to the clicked type; the
        // reply goes to mResultCallbackTwo.
        OkHttpUtils.get(OkHttpUtils.getClassInfoFlowURL + YueyunConfigs.PRODUCT_ID + "&use=" + type, mResultCallbackTwo);
    }

    private OkHttpUtils.ResultCallback<String> mResultCallbackTwo = new OkHttpUtils.ResultCallback<String>() {
        @Override
        public void onSuccess(String response) {
            Pair<Integer, String> pair = mPresenter.paresClassInfoFlowString(response.toString());
            // Only a parsed status of 200 opens the page, with an empty title and the parsed URL;
            // other statuses and request failures do nothing.
            if (pair.first == 200) {
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", "");
                bundle.putString("URL", pair.second);
                ActivityRouter.jump(getActivity(), "com.dravivan.org.UserProtocolActivity", bundle);
            }
        }
        @Override
        public void onFailure(Exception e) {
        }
    };
}
