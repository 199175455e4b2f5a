/*
 * Shows the circle feed as a pull-to-refresh list with load-more paging and keeps it in step with
 * server pushes. List pages are read on a pool thread and applied on the main thread after a short
 * delay. Change pushes add or remove entries, and update pushes replace entries in place. mData is
 * the screen's own list and each change to it is mirrored into the adapter, whose row positions
 * sit one above the matching mData index. onDestroy clears the handler, adapter and presenter, so
 * results that arrive late have nowhere to post.
 */
package com.dravivan.circle.circlenew.mvp.circlemain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.circle.R;
import com.dravivan.circle.circlenew.adapter.CircleAdapter;
import com.dravivan.circle.circlenew.mvp.circledetail.CircleDetailActivity;
import com.dravivan.circle.circlenew.mvp.circlepersonal.ShareListActivity;
import com.dravivan.circle.circlenew.mvp.circlepub.CirclePublishActivity;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.DivItemDecoration;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleListCallback;
import com.dravivan.sdklib.yueyunsdk.circle.entities.MyCircleUpdateNotify;
import com.dravivan.sdklib.yueyunsdk.utils.ThreadPoolManager;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CircleMainActivity extends BaseActivity implements CircleMainContract.View, View.OnClickListener {
    protected static final String TAG = CircleMainActivity.class.getSimpleName();
    /**
     * Delay in milliseconds before a loaded page is applied to the adapter.
     */
    public static final long NOTIFY_WAIT_TIME = 300;

    private CircleMainContract.Presenter presenter;
    private SuperRecyclerView recyclerView;
    private CircleAdapter circleAdapter;
    private OnMoreListener onMoreListener;

    private List<CircleEntity> mData = new ArrayList<>();

    /**
     * True while a page load is pending. During that time delete pushes change mData only and
     * update pushes skip adapter notifications; add pushes reach both. It is cleared when a
     * result is applied.
     */
    private boolean isRefresh;
    /**
     * Main-thread handler. onDestroy sets it to null, and postIfAlive uses that null to tell that
     * the screen is gone.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_main);
        presenter = new CirclePresenter(this);
        initView();
        initEvent();
        // The first page is requested at once, with the spinner switched on by hand because no
        // pull gesture started it.
        isRefresh = true;

        //显示加载中
        recyclerView.getSwipeToRefresh().setRefreshing(true);

        //执行刷新操作 主动拉去数据
        presenter.loadShareListUpTime();
    }

    private void initEvent() {
        SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                //下拉刷新
                presenter.loadShareListUpTime();
            }
        };
        recyclerView.setRefreshListener(onRefreshListener);

        onMoreListener = new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // Load-more marks a pending load as well, so pushes stay off the adapter until the
                // page is applied.
                isRefresh = true;
                recyclerView.showMoreProgress();
                // The next page is asked for from the publish time of the last entry held.
                long lastTimestamp = getLastTimestamp();
                //加载更多
                presenter.loadShareListDownTime(lastTimestamp);
            }
        };
    }

    private long getLastTimestamp() {
        // With entries whose publish times are 900, 700 and 500 this returns 500; with no entries
        // it returns 0.
        return (mData != null && !mData.isEmpty()) ? mData.get(mData.size() - 1).getPubTime() : 0;
    }

    /**
     * Synchronized on the same lock as the block in onDestroy, so the null check and the post
     * cannot interleave with the handler being cleared. After destroy the runnable is dropped.
     */
    private synchronized void postIfAlive(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    @Override
    protected void onDestroy() {
        synchronized (this) {
            if (handler != null) {
                // Pending delayed page updates are removed before the handler is discarded.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
        if (circleAdapter != null) {
            circleAdapter.recycle();
            circleAdapter = null;
        }
        // Recycling the presenter unregisters its push listeners and detaches this view.
        if (presenter != null) {
            presenter.recycle();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public synchronized void handleDataChange(CircleChangeNotify circleChangeNotify) {
        // Pushes with no entity are ignored, and any type other than DELETE or ADD has no effect.
        CircleEntity circle = circleChangeNotify.getCircle();
        if (circle != null) {
            CircleChangeNotify.Type type = circleChangeNotify.getType();
            if (type == CircleChangeNotify.Type.DELETE) { //删除说说
                handleDeletedCircle(circle);
            } else if (type == CircleChangeNotify.Type.ADD) { //新增说说
                // New entries go to the top of both lists. Adapter row 1 matches mData index 0,
                // and the list then scrolls up to show the new entry.
                mData.add(0, circle);
                circleAdapter.addData(0, circle);
                circleAdapter.notifyItemInserted(1);
                recyclerView.getRecyclerView().scrollToPosition(0);
            }
        }
    }

    /**
     * 根据数据的前后关系，判断是替换当前的数据还是填充默认的数据，如果
     * 当前的数据是本地数据，而模型更新的消息是服务器返回的消息，则进行
     * 本地数据的填充操作，仅此一种情况，其他情况均显示为数据的更新操作。
     * 如果是已经刷新了的列表，则不进行刷新的操作。
     *
     * @param circleEntity 待刷新的对象数据
     */
    private void handleUpdateCircle(CircleEntity circleEntity) {
        if (!mData.isEmpty()) {
            for (int i1 = 0; i1 < mData.size(); i1++) {
                CircleEntity shareEntity = mData.get(i1);

                // An entry matches when its id equals either the pushed entity's temporary id or
                // its real id. Only the first match is replaced.
                if (shareEntity.getCircleId().equals(circleEntity.getTmpCircleId())
                        || shareEntity.getCircleId().equals(circleEntity.getCircleId())) {
                    String playLoads = "";
                    // A match by temporary id sends the "playLoads" payload, while a match by real
                    // id sends an empty one.
                    if (shareEntity.getCircleId().equals(circleEntity.getTmpCircleId())) {
                        playLoads = "playLoads";
                    }
                    mData.remove(shareEntity);
                    // The new entity is inserted at the same index, so the row keeps its place.
                    mData.add(i1, circleEntity);
                    circleAdapter.updateData(i1, circleEntity);
                    // This is skipped while a load is pending; a page reset later redraws every
                    // row through notifyDataSetChanged.
                    if (!isRefresh) {
                        handleNotifyItem(i1, playLoads);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 根据当前数据，删除本地的数据对象。
     *
     * @param circleEntity 当前待删除的对象
     */
    private void handleDeletedCircle(CircleEntity circleEntity) {
        // The lookup relies on CircleEntity equality, and an entity not in mData is ignored.
        if (mData.contains(circleEntity)) {
            int index = mData.indexOf(circleEntity);
            // mData is trimmed at once, but the adapter entry and its row, one position higher,
            // are removed only when no load is pending.
            mData.remove(circleEntity);

            if (!isRefresh) {
                circleAdapter.removeData(index);
                circleAdapter.notifyItemRemoved(index + 1);
            }
        }
    }

    /**
     * 根据当前的类容显示用户的分享列表
     *
     * @param userId 待显示的用户的ID
     */
    @Override
    public void clickHeadView(int userId) {
        ShareListActivity.actionLunch(this, userId);
    }

    /**
     * 根据当前的评论数量，显示评论操作或者评论详情的操作
     *
     * @param circleId          当前说说ID
     * @param commentLastNumber 当前说说的评论数量
     */
    @Override
    public void clickComment(String circleId, int commentLastNumber) {
        // With no comments yet, the publish screen opens in type 33 with the circle id and
        // COMMENT_AND_START_DETAIL set to true. Otherwise the detail screen opens.
        if (commentLastNumber == 0) {
            Intent intent = new Intent(this, CirclePublishActivity.class);
            intent.putExtra("CIRCLE_PUBLISH_TYPE", 33);
            intent.putExtra("CIRCLE_ID", circleId);
            intent.putExtra("COMMENT_AND_START_DETAIL", true);
            startActivity(intent);
        } else {
            CircleDetailActivity.actionLuanch(this, circleId);
        }
    }

    /**
     * 处理下拉刷新或者加载框更多的结果。
     *
     * @param callback 列表回调
     */
    @Override
    public void handleCircleListCallback(final CircleListCallback callback) {
        // The callback is examined on a pool thread, and every list and view change is posted back
        // to the main thread.
        ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
            @Override
            public void run() {
                CircleListCallback.CircleType circleType = callback.getCircleType();
                // Only TYPE_CIRCLE results are handled. Other circle types are ignored and leave
                // isRefresh set.
                if (circleType == CircleListCallback.CircleType.TYPE_CIRCLE) {
                    CircleListCallback.RefreshType type = callback.getRefreshType();
                    List<CircleEntity> circleList = callback.getAddCircles();
                    if (circleList != null && !circleList.isEmpty()) {
                        handleCircleList(circleList, type);
                    } else {
                        // An empty or null page ends both spinners, turns off load-more and clears
                        // the pending flag without touching mData.
                        postIfAlive(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setRefreshing(false);
                                recyclerView.setLoadingMore(false);
                                recyclerView.removeMoreListener();
                                circleAdapter.notifyDataSetChanged();
                                isRefresh = false;
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * 处理当前下拉刷新或者上拉加载的结果，重置当前操作以及完成的结果。
     */
    @Override
    public void refreshComplete() {
        recyclerView.hideMoreProgress();
        // The presenter calls this on load errors. The pull spinner is stopped only if it is
        // showing.
        if (recyclerView.getSwipeToRefresh().isRefreshing()) {
            recyclerView.getSwipeToRefresh().setRefreshing(false);
        }
    }

    /**
     * 在删除当前说说后的处理动作，显示删除成功后的提示语。
     */
    @Override
    public void handleDelCircle() {
        showMsg(getString(R.string.str_del_ok));
    }

    /**
     * 在举报当前说说后的处理动作，显示举报成功的内容。
     */
    @Override
    public void handleCircleReport() {
        showMsg(getString(R.string.str_share_report_ok));
    }

    @Override
    public void handleMyCircleUpdate(MyCircleUpdateNotify data) {
        CircleEntity myCircle = data.getCircle();
        if (myCircle != null) {
            // Update pushes that carry no entity are dropped.
            handleUpdateCircle(myCircle);
        }
    }

    /**
     * 根据发送过来的结果情况，开始处理当前数据结果的添加或者重置的操作。
     *
     * @param circleList  当前待展示的列表对象
     * @param refreshType 当前展示的操作类型
     */
    private void handleCircleList(final List<CircleEntity> circleList,
                                               final CircleListCallback.RefreshType refreshType) {
        // mData is changed on the main thread, where it is also read and changed by pushes.
        postIfAlive(new Runnable() {
            @Override
            public void run() {
                // TYPE_DOWN appends a load-more page and TYPE_UP replaces everything with the
                // newest page. Any other refresh type does nothing and leaves the pending flag
                // set.
                if (refreshType == CircleListCallback.RefreshType.TYPE_DOWN) {
                    mData.addAll(circleList);
                    handlerAddDatas(circleList);
                } else if (refreshType == CircleListCallback.RefreshType.TYPE_UP) {
                    // mData is rebuilt at once, while the adapter is reset only after
                    // NOTIFY_WAIT_TIME has passed.
                    mData.clear();
                    mData.addAll(0, circleList);
                    handlerResetData(circleList);
                }
            }
        });
    }

    /**
     * 采用统一的方式，校准数据异步添加到列表中的稳定操作。
     *
     * @param circleList 当前待展示的列表对象
     */
    private void handlerResetData(final List<CircleEntity> circleList) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A copy of mData, which also holds the pushes that came in after the page.
                circleAdapter.setDatas(mData);
                recyclerView.setRefreshing(false);
                recyclerView.setLoadingMore(false);
                circleAdapter.notifyDataSetChanged();
                // A page of fewer than 10 entries is treated as the last one and turns load-more
                // off; 10 or more re-arms it. For example, a page of 7 stops paging and a page of
                // 10 keeps it going.
                if (circleList.size() < 10) {
                    recyclerView.removeMoreListener();
                } else {
                    recyclerView.setupMoreListener(onMoreListener, 1);
                }
                isRefresh = false;
            }
        }, NOTIFY_WAIT_TIME);
    }

    /**
     * 增量的刷新当前的列表动作，不需要进行重置的操作，讲列表内容延迟地
     * 添加到容器中即可。
     *
     * @param circleList 当前待刷新的列表
     */
    private void handlerAddDatas(final List<CircleEntity> circleList) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pushes since the page was read may have moved the adapter's end.
                int start = circleAdapter.getItemCount();
                circleAdapter.addDatas(circleList);
                recyclerView.setRefreshing(false);
                recyclerView.setLoadingMore(false);
                // If the adapter held 21 items and the page has 10, items 21 to 30 are announced
                // as inserted.
                circleAdapter.notifyItemRangeInserted(start, circleList.size());
                if (circleList.size() < 10) {
                    recyclerView.removeMoreListener();
                } else {
                    recyclerView.setupMoreListener(onMoreListener, 1);
                }
                isRefresh = false;
            }
        }, NOTIFY_WAIT_TIME);
    }

    /**
     * 更新内容的推送，刷新指定位置的单个条目，
     * 此处要简化刷新的操作内容
     *
     * @param position 当前更新内容的位置
     * @param payloads 点位的负载内容
     */
    private void handleNotifyItem(final int position, final String payloads) {
        // Posting runs the notification on the handler's thread, which is the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Adding one to the position maps the mData index to the adapter row. The payload
                // string is passed through to the adapter's bind.
                circleAdapter.notifyItemRangeChanged(position + 1, 1, payloads);
                recyclerView.setRefreshing(false);
                recyclerView.setLoadingMore(false);
                isRefresh = false;
            }
        });
    }

    @SuppressLint({"ClickableViewAccessibility", "InlinedApi"})
    private void initView() {
        initTitle();
        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DivItemDecoration(10, true));
        recyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        // The adapter is given the presenter and starts out bound to the still-empty mData.
        circleAdapter = new CircleAdapter(this, true);
        circleAdapter.setCirclePresenter(presenter);
        circleAdapter.setDatas(mData);
        recyclerView.setAdapter(circleAdapter);
    }

    private void initTitle() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, true);
        titleModule.setActionTitle(getString(R.string.circle_title));
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        titleModule.setActionRightIcon(R.drawable.icon_share_write);
        titleModule.setEvent(this);
    }

    @Override
    public void showLoading(String msg) {
        showProgress(msg);
    }

    @Override
    public void hideLoading() {
        dismissProgress();
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showMessage(msg);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back icon closes the screen, the write icon opens the publish screen in type 11, and
        // the head view opens the current user's share list.
        if (id == R.id.left_img_event_layout) {
            finish();
        } else if (id == R.id.right_img_event_layout) {
            Intent intent = new Intent(this, CirclePublishActivity.class);
            intent.putExtra("CIRCLE_PUBLISH_TYPE", 11);
            startActivity(intent);
        } else if (id == R.id.head) {
            ShareListActivity.actionLunch(this, presenter.getSelfId());
        }
    }
}
