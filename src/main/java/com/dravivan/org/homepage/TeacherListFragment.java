/*
 * Shows a teacher's articles in a pull-to-refresh list and opens an article's detail page on tap.
 * The fragment is the view of a TeacherContentContract presenter: it asks the presenter for data
 * with a timestamp, and the presenter answers through handleTeacherContentCallback, which fills
 * mData, the list the adapter reads. Pulling down requests from timestamp 0, and pulling up
 * requests from the publish time of the last loaded article. Each pull also arms a three-second
 * stop for the refresh spinner.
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
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师的文章
 */
public class TeacherListFragment extends BaseFragment implements TeacherContentContract.View, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Backing list shared with the adapter; handleTeacherContentCallback is its only writer, and
     * onItemClick and getLastTimestamp read it.
     */
    private ArrayList<ContentArtical> mData = new ArrayList<ContentArtical>();
    private NewArticleAdapter mAdapter;
    private TeacherContentContract.Presenter mPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_teacher_list, null);
        // mPresenter is assigned only in setPresenter, so this constructor must have called it
        // before reqTeacherData below runs; 0 asks for the first page.
        new TeacherContentPresenter(this);
        initView(rootView);
        mPresenter.reqTeacherData(0);
        return rootView;
    }

    private void initView(View rootView) {
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);//上拉下拉都可以刷新
        mAdapter = new NewArticleAdapter(mData, getActivity());
        mAdapter.setType(4);
        final ListView listView = mPullToRefreshListView.getRefreshableView();
        // The empty view shows while mData has no items, including before the first response
        // arrives.
        listView.setEmptyView(rootView.findViewById(R.id.ll_no_content));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int errorCode) {
    }

    @Override
    public void completeRefresh() {
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void setPresenter(TeacherContentContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void handleTeacherContentCallback(ContentArticalListCallback contentArticalListCallback) {
        List<ContentArtical> contents = contentArticalListCallback.getContents();
        // A REFRESH_UP answer replaces the whole list; any other refresh type appends to what is
        // already loaded.
        if (contentArticalListCallback.getRefreshType() == ContentArticalListCallback.RefreshType.REFRESH_UP) {
            mData.clear();
        }
        // Only articles with a non-zero isHasDetail are kept: of 5 returned items where 2 have 0,
        // 3 are added.
        for (int i = 0; i < contents.size(); i++) {
            ContentArtical contentArtical = contents.get(i);
            //教学助手过滤含有详情的
            if (contentArtical.getIsHasDetail() != 0) {
                mData.add(contentArtical);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Arms the delayed spinner stop before asking again, so the spinner ends after three
        // seconds even if completeRefresh never comes.
        onRefreshComplete();
        mPresenter.reqTeacherData(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        onRefreshComplete();
        // Passes the last article's publish time so the next page continues after it; with an
        // empty list this is 0, the same request as a pull down.
        mPresenter.reqTeacherData(getLastTimestamp());
    }

    /**
     * 停止刷新
     */
    private void onRefreshComplete() {
        // Runs on the main thread after 3000 ms; the isRefreshing check skips the call when
        // completeRefresh already ended the refresh.
        HandlerUtil.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                }

            }
        }, 3000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view's position is one ahead of mData, so position 1 maps to mData index 0.
        final ContentArtical contentArtical = mData.get(position - 1);
        //添加浏览数据
        YueyunClient.getOrgService().addBrowHistory(contentArtical.getContentId(), contentArtical.getPubTime());
        // The organisation details may be null; the logo and name then fall back to empty strings.
        OrgEntity orgEntity = mPresenter.getOrgDetailAutoReq(contentArtical.getOrgID());
        OrgArticleDetailActivity.actionLuanch(getActivity(), contentArtical.getContentId(),
                contentArtical.getTitle(), orgEntity == null ? "" : orgEntity.getLogoId(),
                contentArtical.getUrl(), orgEntity == null ? "" : orgEntity.getOrgName(), contentArtical.getOrgID(),
                false, true);

    }

    private long getLastTimestamp() {
        // Returns 0 when mData is empty, otherwise the pubTime of its last element.
        return mData == null || mData.isEmpty() ? 0 : mData.get(mData.size() - 1).getPubTime();
    }
}
