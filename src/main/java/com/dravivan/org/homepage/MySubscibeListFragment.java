/*
 * Shows a pull-to-load list of articles pushed by subscribed organizations for the default org id,
 * and opens an article's detail screen or the org search screen on tap. The fragment owns
 * orgArticals and hands that same list object to MySubArticalAdapter, so every query that fills it
 * is followed by notifyDataSetChanged. A push callback is registered in onCreateView and removed
 * in onDestroyView. Each push reloads the first page, while pulling up appends the next page.
 */
package com.dravivan.org.homepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity;
import com.dravivan.org.mvp.searchorg.SearchOrgActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;

import java.util.ArrayList;
import java.util.List;

public class MySubscibeListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private MySubArticalAdapter mArticalAdapter;

    /**
     * Shared with the adapter by reference, so it is only changed in place (clear, addAll) and
     * never reassigned.
     */
    private List<OrgArtical> orgArticals = new ArrayList<>();
    private String mDefaultOrgId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_sub_list, null);
        //注册机构消息push回调监听
        YueyunClient.getOrgService().registOrgPushArticals(mySubRedNotifyCallBack);
        initView(rootView);
        // Read before initData, which passes it to every query, including later push reloads and
        // page loads.
        mDefaultOrgId = YueyunClient.getOrgService().getDefaultOrgId();
        mArticalAdapter = new MySubArticalAdapter(getActivity());
        mArticalAdapter.setData(orgArticals);
        mListView.setAdapter(mArticalAdapter);
        mArticalAdapter.notifyDataSetChanged();
        // The ListView shows this view instead of rows whenever the adapter reports zero items,
        // for example after a reload that returns nothing.
        mListView.setEmptyView(rootView.findViewById(R.id.ll_no_content));
        initData();
        return rootView;
    }

    private void initData() {
        // Refills orgArticals in place; a timestamp of 0 requests the first page.
        orgArticals.clear();
        // The adapter is notified right after the call, so the rows shown are whatever the query
        // has put into orgArticals by the time it returns.
        YueyunClient.getOrgService().queryOrgPushArticalsDown(orgArticals, mDefaultOrgId, 0);
        mArticalAdapter.notifyDataSetChanged();
    }

    //机构消息push回调监听
    private INotifyCallBack mySubRedNotifyCallBack = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object data) {
            initData();
        }
    };


    private void initView(View rootView) {
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        ImageView ivAdd = (ImageView) rootView.findViewById(R.id.iv_add);
        mPullToRefreshListView.setOnRefreshListener(this);
        // Only the pull-up gesture is enabled, so loading more is the single refresh action;
        // onPullDownToRefresh just ends the indicator.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView = mPullToRefreshListView.getRefreshableView();
        rootView.findViewById(R.id.ll_add_org).setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        // The add icon follows YueyunConfigs: the kindergarten icon when it reports kindergarten,
        // the other icon otherwise.
        if (YueyunConfigs.isKindergarten()) {
            ivAdd.setImageResource(R.drawable.kindergarten_icon_home_add);
        }else{
            ivAdd.setImageResource(R.drawable.xuehao_icon_home_add);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //注销机构消息push回调监听
        YueyunClient.getOrgService().unRegistOrgPushArticals(mySubRedNotifyCallBack);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_add_org) {
            SearchOrgActivity.actionLuanch(getActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions run one ahead of orgArticals here, so row position 1 maps to
        // orgArticals.get(0).
        OrgArtical orgArtical = orgArticals.get(position - 1);
        //添加到浏览历史
        YueyunClient.getOrgService().addBrowHistory(orgArtical.getContentId(),orgArtical.getPubTime());
        //获取机构名称
        String orgName = YueyunClient.getOrgService().queryOrgName(orgArtical.getOrgId());
        // Org name and logo are looked up from the article's org id at tap time rather than read
        // from the article.
        OrgArticleDetailActivity.actionLuanch(getActivity(), orgArtical.getContentId(), orgArtical.getTitle(), YueyunClient.getOrgService().queryOrgLogo(orgArtical.getOrgId()), orgArtical.getUrl(), orgName, orgArtical.getOrgId());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        //上拉加载更多
        List<OrgArtical> mData = new ArrayList<>();
        // Uses the last loaded article's pubTime as the cursor; results go into a fresh list so
        // nothing is appended or redrawn when the query returns none.
        YueyunClient.getOrgService().queryOrgPushArticalsDown(mData, mDefaultOrgId, getLastTimestamp());
        if (mData.size() > 0) {
            orgArticals.addAll(mData);
            mArticalAdapter.notifyDataSetChanged();
        }
        // Reached on every path so the loading indicator stops even when no new articles arrived.
        mPullToRefreshListView.onRefreshComplete();
    }
    private long getLastTimestamp() {
        // An empty list yields 0, the same cursor initData uses, so a pull-up on an empty list
        // loads from the start.
        return orgArticals != null && !orgArticals.isEmpty() ? orgArticals.get(orgArticals.size() - 1).getPubTime() : 0;
    }
}
