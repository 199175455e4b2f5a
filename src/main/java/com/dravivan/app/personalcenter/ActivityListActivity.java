/*
 * Lists activities. onCreate builds the title bar and the list, prepares a load-more listener,
 * then fetches the list from YueyunClient's class service on the main thread and hands it to the
 * adapter after a short delay. The activity keeps its own mData; the adapter copies items into a
 * separate list. Clicks come back through ActivityListAdapter.OnActivityClick. Apply opens
 * ApplyInfoActivity for the item's content ID, and a row tap opens the item's URL in
 * UserProtocolActivity.
 */
package com.dravivan.app.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.DivItemDecoration;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.UserProtocolActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ActivityDeatilEntity;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ActivityListActivity extends BaseActivity implements ActivityListAdapter.OnActivityClick {

    private SuperRecyclerView mRecyclerView;
    private ActivityListAdapter mAdapter;
    private OnMoreListener mOnMoreListener;

    /**
     * Items loaded so far; its size before a load is the start index used for the change
     * notification.
     */
    private List<ActivityDeatilEntity> mData = new ArrayList<>();
    /**
     * Delay in milliseconds before loaded items are pushed to the adapter.
     */
    public static final long NOTIFY_WAIT_TIME = 300;

    Handler handler = new Handler();

    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity.getBaseContext(), ActivityListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        TitleModule module = new TitleModule(findViewById(R.id.title_container));
        module.initActionMode(true, false, true, false, false);
        module.setLeftEvent(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        module.setActionTitle("活动");

        mRecyclerView = (SuperRecyclerView) this.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DivItemDecoration(2, false));
        mRecyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        mAdapter = new ActivityListAdapter();
        // mData is still empty here, so setData only clears the adapter's own list; items arrive
        // later through addDatas.
        mAdapter.setData(mData);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnActivityClick(this);
    }

    private void initEvent() {
        // The handler body is empty, so when it is attached, reaching the end of the list loads
        // nothing more.
        mOnMoreListener = new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
            }
        };
    }

    private void initData() {

        // On the first load the index is 0, so the notification covers positions starting at 0.
        int index = mData.size();
        List<ActivityDeatilEntity> infoEntities = YueyunClient.getClassSercice().getActivityList(0L);
        mData.addAll(infoEntities);
        // Passes the whole mData list together with its size before the append.
        handlerAddDatas(index, mData);

    }

    private void handlerAddDatas(final int index, final List<ActivityDeatilEntity> infoEntities) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Appends to the adapter's list, clears the loading-more indicator, then notifies
                // a changed range from index; for example a first load of 12 items gives index 0
                // and a range of 12 positions, 0 to 11.
                mAdapter.addDatas(infoEntities);
                mRecyclerView.setLoadingMore(false);
                mAdapter.notifyItemRangeChanged(index, infoEntities.size());

                // Fewer than 20 items is treated as the last page and load-more is removed; with
                // 20 or more, mOnMoreListener is attached with a threshold of 1.
                if (infoEntities.size() < 20) {
                    mRecyclerView.removeMoreListener();
                } else {
                    mRecyclerView.setupMoreListener(mOnMoreListener, 1);
                }

            }
        }, NOTIFY_WAIT_TIME);
    }

    @Override
    public void onApplyOnClick(String contentID) {
        ApplyInfoActivity.actionLuanch(this,contentID);
    }

    @Override
    public void onActionLuanchOnClick(String url) {
        // The current time in milliseconds is appended as a time parameter, so each open requests
        // a distinct URL; the leading '&' expects the URL to already carry a query string.
        UserProtocolActivity.actionLuanch(this,"活动详情",url+"&time="+System.currentTimeMillis(),true,false);

    }
}
