package com.dravivan.commonlibs.baseui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.sdklib.yueyunsdk.friend.entities.HavePinEntry;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * A list grouped by pinyin first letter, placed in a screen's layout (&lt;fragment&gt;) and filled
 * by its host: setPinyingAdapter (a GroupListStyleAdapter that draws the rows), setData (the
 * items), setOnItemClickListener (positions are the adapter's), and a tip shown while there is
 * nothing to list (setTipText).
 */
public class PinYingBaseFragment extends BaseFragment {
    private ListView mListView;
    private PullToRefreshListView mPullList;
    private TextView mTip;
    private GroupListStyleAdapter mAdapter;
    private AdapterView.OnItemClickListener mItemClick;
    private CharSequence mTipText;
    private List<?> mPending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mPullList = new PullToRefreshListView(inflater.getContext());
        mListView = mPullList.getRefreshableView();
        mListView.setId(android.R.id.list);
        root.addView(mPullList, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mTip = new TextView(inflater.getContext());
        mTip.setId(android.R.id.empty);
        mTip.setGravity(Gravity.CENTER);
        mTip.setPadding(24, 48, 24, 48);
        if (mTipText != null) {
            mTip.setText(mTipText);
        }
        root.addView(mTip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mListView.setEmptyView(mTip);
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
        mListView.setOnItemClickListener(mRowClick);
        if (mPending != null) {
            setData(mPending);
        }
        return root;
    }

    /** The pull-to-refresh wrapper of the list (its getRefreshableView is the ListView). */
    public PullToRefreshListView getListView() {
        return mPullList;
    }

    public void setPinyingAdapter(GroupListStyleAdapter adapter) {
        mAdapter = adapter;
        if (mListView != null) {
            mListView.setAdapter(adapter);
        }
        if (mPending != null) {
            setData(mPending);
        }
    }

    public GroupListStyleAdapter getPinyingAdapter() {
        return mAdapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClick = listener;
    }

    /** Hands the host's listener the adapter's position: the list's rows start with the refresh header. */
    private final AdapterView.OnItemClickListener mRowClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mItemClick != null) {
                mItemClick.onItemClick(parent, view, position - mListView.getHeaderViewsCount(), id);
            }
        }
    };

    /** The items to list (each a HavePinEntry); kept until the adapter is set. */
    @SuppressWarnings("unchecked")
    public void setData(List<?> data) {
        if (mAdapter == null) {
            mPending = data;
            return;
        }
        mPending = null;
        mAdapter.setData((List<? extends HavePinEntry>) data);
    }

    public void setTipText(int resId) {
        setTipText(getResourcesSafe(resId));
    }

    public void setTipText(CharSequence text) {
        mTipText = text;
        if (mTip != null) {
            mTip.setText(text);
        }
    }

    private CharSequence getResourcesSafe(int resId) {
        return getContext() != null ? getContext().getText(resId) : null;
    }
}
