/*
 * Shows a class's circle posts in a pull-to-refresh list that loads more as it scrolls. The
 * presenter is built first, since the title and adapter need it. onCreate, pull-to-refresh and
 * scroll-to-end ask it for pages, and results come back through handleClassCircleListCallback. A
 * pool thread writes the page into mData under the activity lock, then a delayed UI task hands
 * mData to the adapter. Single-post add, delete and update notices edit mData on the UI thread
 * under the same lock, and touch the adapter directly only while isRefresh is false. onDestroy
 * nulls circleAdapter, which every posted task checks before touching views.
 */
package com.dravivan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.DivItemDecoration;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassCircleListCallback;
import com.dravivan.sdklib.yueyunsdk.utils.ThreadPoolManager;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈列表界面class
 */

public class ClassCircleListActivity extends BaseActivity implements ClassCircleListContract.View, View.OnClickListener {

    private static final String TAG = ClassCircleListActivity.class.getSimpleName();

    private ClassCircleListContract.Presenter presenter;
    private ClassCircleAdapter circleAdapter;

    private SuperRecyclerView recyclerView;
    private OnMoreListener onMoreListener;

    /**
     * Backing list for the adapter. The load path changes it on pool threads and change
     * notifications change it on the UI thread, both while holding the activity lock.
     */
    private List<ClassCircleEntity> mData = new ArrayList<>();
    /**
     * True from the moment a load is asked for until the result reaches the UI thread. While true,
     * change notices edit only mData and leave the pending reset to show them.
     */
    public boolean isRefresh;

    private int classId;
    private String mClassName;
    Handler handler = new Handler();
    public static final long NOTIFY_WAIT_TIME = 300;

    //action launch
    public static void actionLuanch(Context context, int classId) {
        context.startActivity(new Intent(context, ClassCircleListActivity.class)
                .putExtra("CLASS_ID", classId));
    }

    public static void actionLuanch(Context context, int classId, String className) {
        context.startActivity(new Intent(context, ClassCircleListActivity.class)
                .putExtra("CLASS_ID", classId).putExtra("CLASS_NAME", className));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_circle_list);

        // Must come before init and initView: initTitle calls presenter.isInThisClass, and the
        // adapter takes the presenter.
        presenter = new ClassCircleListPresenter(this);
        init();
        initView();
        initEvent();
        // Set before the first load so that change notices arriving meanwhile are held back from
        // the adapter.
        isRefresh = true;
        recyclerView.getSwipeToRefresh().setRefreshing(true);
        presenter.loadShareListUpTime(classId);
    }

    private void init() {
        // Falls back to -1 when the launching intent carries no class id.
        classId = getIntent().getIntExtra("CLASS_ID",-1);
        mClassName = getIntent().getStringExtra("CLASS_NAME");
    }

    private void initEvent() {

        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                presenter.loadShareListUpTime(classId);
            }
        };

        recyclerView.setRefreshListener(refreshListener);


        onMoreListener = new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // Marks a load in progress, like a pull-to-refresh does, so change notices wait
                // for the reset.
                isRefresh = true;
                recyclerView.showMoreProgress();
                // Pages backward from the last loaded post; with an empty list this is 0.
                long timestamp = getLastTimestamp();
                presenter.loadShareListDownTime(classId, timestamp);
            }
        };
    }

    /**
     * Replaces the adapter contents on the UI thread after NOTIFY_WAIT_TIME with a copy of mData,
     * which also holds the changes that arrived meanwhile. The adapter null check skips the update
     * once onDestroy has run.
     */
    private void handlerResetData(final List<ClassCircleEntity> addCircles) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (circleAdapter != null) {

                    synchronized (ClassCircleListActivity.this) {
                        circleAdapter.setDatas(mData);
                    }
                    recyclerView.setRefreshing(false);
                    recyclerView.setLoadingMore(false);
                    circleAdapter.notifyDataSetChanged();

                    // A page of fewer than 10 posts is taken as the end of the list and turns
                    // scroll-to-load off. For example, 7 posts remove the listener, while 10 keep
                    // it with a threshold of 1 item.
                    if(addCircles.size() < 10)
                    {
                        recyclerView.removeMoreListener();
                    }else {
                        recyclerView.setupMoreListener(onMoreListener, 1);
                    }
                }
                // Cleared even when the adapter is gone, so the flag never stays set after a
                // finished load.
                isRefresh = false;
            }
        }, NOTIFY_WAIT_TIME);
    }

    private long getLastTimestamp() {
        // Returns the timestamp of the last entry, or 0 when there is none, for
        // loadShareListDownTime.
        return mData == null || mData.isEmpty() ? 0 : mData.get(mData.size() - 1).getTimestamp();
    }

    private void initView() {
        initTitle();

        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DivItemDecoration(5, false));
        // A width of -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the load-more spinner spans the
        // list.
        recyclerView.getMoreProgressView().getLayoutParams().width = -1;

        circleAdapter = new ClassCircleAdapter(this, presenter);
        circleAdapter.setDatas(mData);
        recyclerView.setAdapter(circleAdapter);
    }

    private void initTitle() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.class_circle_title));
        // The add icon appears only when the presenter reports the class as existing for this
        // user.
        if(presenter.isInThisClass(classId))
            titleModule.setActionRightIcon(R.drawable.ban_shou_icon_class_head_title_add);

        // Routes title clicks to onClick.
        titleModule.setEvent(this);
    }


    @Override
    public void onClick(View v) {
        // Any click other than the left back area opens the publish screen for this class.
        if (v.getId() == R.id.left_img_event_layout) {
            finish();
        } else {
            Intent intent = new Intent(this,ClassPublishActivity.class);
            intent.putExtra("CLASS_PUB_ALL",100);
            intent.putExtra("CLASS_ID",classId);
            intent.putExtra("CLASS_NAME",mClassName);
            startActivity(intent);
        }
    }



    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

        recyclerView.hideMoreProgress();
        if (recyclerView.getSwipeToRefresh().isRefreshing()) {
            recyclerView.getSwipeToRefresh().setRefreshing(false);
        }
    }

    @Override
    public void setPresenter(ClassCircleListContract.Presenter presenter) {
        // The presenter's constructor calls this too, and recycle passes null.
        this.presenter = presenter;
    }

    @Override
    protected void onDestroy() {

        // Nulling the adapter is the signal that stops any task still queued on the handler.
        if (circleAdapter != null) {
            circleAdapter.recycle();
            circleAdapter = null;
        }

        if (presenter != null) {
            // Unregisters the change listener and detaches the presenter from this view.
            presenter.recycle();
            presenter = null;
        }

        super.onDestroy();
    }

    /**
     * Synchronized because it runs on pool threads. TYPE_DOWN appends and TYPE_UP replaces
     * everything; either way the adapter then shows a copy of mData. Any other type is ignored.
     */
    private synchronized void handleCircleList(final List<ClassCircleEntity> addCircles, final ClassCircleListCallback.RefreshType refreshType)
    {
        if (refreshType == ClassCircleListCallback.RefreshType.TYPE_DOWN)
        {
            mData.addAll(addCircles);
            handlerResetData(addCircles);
        } else if (refreshType == ClassCircleListCallback.RefreshType.TYPE_UP) {
            mData.clear();
            mData.addAll(0, addCircles);
            handlerResetData(addCircles);
        }
    }

    @Override
    public void handleClassCircleListCallback(final ClassCircleListCallback data) {

        // Moves the list work off the calling thread so that handleCircleList can take the lock
        // there.
        ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
            @Override
            public void run() {

                final ClassCircleListCallback.RefreshType refreshType = data.getRefreshType();
                List<ClassCircleEntity> addCircles = data.getAddCircles();
                // A null or empty page leaves mData as it is, even for TYPE_UP, and only stops the
                // spinners and turns load-more off.
                if(addCircles != null && !addCircles.isEmpty())
                    handleCircleList(addCircles, refreshType);
                else
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (circleAdapter == null) {
                                return;
                            }
                            recyclerView.setRefreshing(false);
                            recyclerView.setLoadingMore(false);
                            recyclerView.removeMoreListener();
                            circleAdapter.notifyDataSetChanged();
                            isRefresh = false;
                        }
                    });
            }
        });




    }

    @Override
    public void handleClassCircleChange(ClassCircleChangeNotify circleChangeNotify) {

        // Notices that carry no entity are dropped.
        final ClassCircleEntity circle = circleChangeNotify.getCircleEntity();

        if(circle != null)
        {
            final ClassCircleChangeNotify.Type type = circleChangeNotify.getType();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Holds the same lock as handleCircleList so that a page merge and a
                    // single-post edit never interleave on mData.
                    synchronized (ClassCircleListActivity.this) {
                        if (circleAdapter == null) {
                            return;
                        }
                        if (type == ClassCircleChangeNotify.Type.DELETE)
                        {
                            handleDeletedCircle(circle);
                        } else if (type == ClassCircleChangeNotify.Type.ADD) {

                            // The new post always goes into mData. While a load is pending, the
                            // reset shows it instead of an insert here.
                            mData.add(0, circle);
                            if (!isRefresh) {
                                circleAdapter.addData(0, circle);
                                circleAdapter.notifyItemInserted(0);

                            }
                            recyclerView.getRecyclerView().scrollToPosition(0);

                        } else {
                            // Every type other than DELETE and ADD is handled as an update.
                            handleUpdateCircle(circle);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void handleClassUserNameChange() {

        // Redraws every row so that a newly fetched class member name replaces the blank one.
        circleAdapter.notifyDataSetChanged();
    }



    /**
     * Runs under the activity lock from handleClassCircleChange. It finds the first post whose id
     * equals the notice's id and swaps the new object in at the same index. Nothing happens when
     * no id matches.
     */
    private void handleUpdateCircle(ClassCircleEntity circle)
    {
        if(!mData.isEmpty())
        {
            for(int i = 0 ; i < mData.size() ; i++)
            {
                ClassCircleEntity shareEntity = mData.get(i);
                if(shareEntity.getId().equals(circle.getId()))
                {
                    mData.remove(shareEntity);
                    mData.add(i,circle);
                    // The adapter's copy is replaced even during a load. Only the redraw waits on
                    // isRefresh.
                    circleAdapter.updateData(i,circle);
                    if (!isRefresh) {
                        handleNotifyItem(i);

                    }
                    return;

                }
            }
        }
    }

    /**
     * Redraws one row in a later UI pass, and also stops both spinners and clears isRefresh.
     */
    private void handleNotifyItem(final int position)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (circleAdapter == null) {
                    return;
                }
                circleAdapter.notifyItemRangeChanged(position, 1);
                recyclerView.setRefreshing(false);
                recyclerView.setLoadingMore(false);
                isRefresh = false;
            }
        });
    }

    /**
     * Finds the post with the entity's equals rather than by id. The index is read before removal,
     * so the adapter drops the same position.
     */
    private void handleDeletedCircle(ClassCircleEntity circle)
    {
        if(mData.contains(circle))
        {
            int i = mData.indexOf(circle);
            mData.remove(circle);

            if (!isRefresh) {
                circleAdapter.removeData(i);
                circleAdapter.notifyItemRemoved(i);

            }
        }

    }


}
