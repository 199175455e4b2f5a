/*
 * Shows a pull-to-refresh list of content articles taken from the org service. initData clears the
 * list and loads the first batch from timestamp 0; pulling up appends the batch that follows the
 * last row's publish time. A recommendation notification reloads the list from the start. Tapping
 * a row records a browse-history entry and opens the article detail screen.
 */
package com.dravivan.org.homepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;

import java.util.ArrayList;
import java.util.List;

public class SplendidListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    /**
     * The adapter is built on this same list, so every change here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ContentArtical> mData = new ArrayList<>();
    private PullToRefreshListView mPullToRefreshListView;
    private NewArticleAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_splendid_list, null);
        YueyunClient.getContentService().registRecommend(myHotRedNotifyCallBack);
        // initView must run before initData, because initData calls notifyDataSetChanged on the
        // adapter that initView creates.
        initView(rootView);
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {
        mData.clear();
        // Timestamp 0 requests the first batch, the same value getLastTimestamp returns for an
        // empty list.
        List<ContentArtical> contentArticals = YueyunClient.getOrgService().loadContentArticalListDown(0l);
        mData.addAll(contentArticals);
        mAdapter.notifyDataSetChanged();
    }

    private void initView(View rootView) {
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        mPullToRefreshListView.setOnRefreshListener(this);
        // Only pull-from-end is enabled, so the library never calls onPullDownToRefresh.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mAdapter = new NewArticleAdapter(mData, getActivity());
        ListView listView = mPullToRefreshListView.getRefreshableView();
        listView.setAdapter(mAdapter);
        mAdapter.setType(3);
        mAdapter.notifyDataSetChanged();
        // The ll_no_content view is shown whenever the adapter has no rows.
        listView.setEmptyView(rootView.findViewById(R.id.ll_no_content));
        listView.setOnItemClickListener(this);
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pages from the publish time of the current last row. If that row's pubTime is T, the
        // batch loaded here starts from T and is appended to the end of the list.
        List<ContentArtical> contentArticals = YueyunClient.getOrgService().loadContentArticalListDown(getLastTimestamp());
        mData.addAll(contentArticals);
        mAdapter.notifyDataSetChanged();
        // Ends the refresh state that the pull gesture started; without it the loading indicator
        // stays on screen.
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // List positions run one ahead of mData because the refreshable view puts a header row
        // first, so position 1 maps to mData index 0.
        ContentArtical artical = mData.get(position - 1);
        YueyunClient.getOrgService().addBrowHistory(artical.getContentId(), artical.getPubTime());
        OrgArticleDetailActivity.actionLuanch(this.getActivity(), artical.getContentId(),
                artical.getTitle(), artical.getLogo(), artical.getUrl(), "", artical.getOrgID(), false, true);
    }


    /**
     * Returns the last row's pubTime, or 0 when the list is empty, which matches the first-page
     * request.
     */
    private long getLastTimestamp() {
        if (mData != null && !mData.isEmpty())
            return mData.get(mData.size() - 1).getPubTime();
        return 0;
    }

    /**
     * Reloads the whole list from timestamp 0, dropping any rows that earlier pull-ups appended.
     */
    private INotifyCallBack myHotRedNotifyCallBack = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object data) {
            initData();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        YueyunClient.getContentService().unRegistRecommend(myHotRedNotifyCallBack);
    }
}
