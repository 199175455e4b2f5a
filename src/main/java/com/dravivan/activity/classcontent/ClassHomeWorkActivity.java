/*
 * Lists a class's homework entries page by page: the first request passes timestamp 0, and each
 * load-more passes the timestamp of the last loaded entry. Each reply from the presenter is
 * appended to mData and, after a short Handler delay, to the adapter; a page with fewer than 10
 * entries ends paging. The isRefresh flag marks a load-more in progress, so read-state updates
 * from class info change notices leave the loading indicators alone until the page lands. Teachers
 * get a title button that opens the publish screen, and tapping an entry opens its reader.
 */
package com.dravivan.activity.classcontent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.activity.ClassPublishActivity;
import com.dravivan.activity.ContentReadActivity;
import com.dravivan.adapter.HomeWorkAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.DivItemDecoration;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassHomeWorkListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.HomeWorkEntity;
import com.dravivan.view.ClassHomeWorkContract;
import com.dravivan.view.ClassHomeWorkPresenter;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ClassHomeWorkActivity extends BaseActivity implements ClassHomeWorkContract.View, HomeWorkAdapter.OnReadContentOnClick {
    private static final String CLASS_ID = "CLASS_ID";
    private static final String CLASS_NAME = "CLASS_NAME";
    /**
     * Delay in milliseconds before a received page is pushed into the adapter and the load-more
     * state is reset.
     */
    public static final long NOTIFY_WAIT_TIME = 300L;
    private ClassHomeWorkContract.Presenter mPresenter;
    private List<HomeWorkEntity> mData = new ArrayList<>();
    private HomeWorkAdapter mAdapter;
    private int mClassId;
    private String mClassName;
    private SuperRecyclerView recyclerView;
    Handler handler = new Handler();
    private OnMoreListener onMoreListener;
    /**
     * True from a load-more request until its page is inserted; handleUpdateInfo checks it before
     * clearing the indicators.
     */
    private boolean isRefresh;


    public static void actionLuanch(Activity activity, int classID) {
        activity.startActivity(new Intent(activity.getBaseContext(),
                ClassHomeWorkActivity.class).putExtra(CLASS_ID, classID));

    }

    public static void actionLuanch(Activity activity, int classID, String className) {
        activity.startActivity(new Intent(activity.getBaseContext(),
                ClassHomeWorkActivity.class).putExtra(CLASS_ID, classID)
                .putExtra(CLASS_NAME, className));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_home_work);
        mClassId = getIntent().getIntExtra(CLASS_ID, -1);
        mClassName = getIntent().getStringExtra(CLASS_NAME);
        // mPresenter is only set through setPresenter, so this has to run before initView, which
        // calls mPresenter.isTeacher.
        new ClassHomeWorkPresenter(this);
        showProgress("正在加载...");
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        // Timestamp 0 requests the first page; later pages use getLastTimestamp.
        mPresenter.reqGetHomeWorkList(mClassId, 0);
    }

    private void initEvent() {
        // The listener is only created here; handlerAddDatas attaches it after a full page
        // arrives, so load-more stays off until then.
        onMoreListener = new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                isRefresh = true;
                recyclerView.showMoreProgress();
                mPresenter.reqGetHomeWorkList(mClassId, getLastTimestamp());
            }
        };
    }

    /**
     * Returns 0 on an empty list, which is the same cursor as the first request.
     */
    private long getLastTimestamp() {
        if (mData != null && !mData.isEmpty()) {
            return mData.get(mData.size() - 1).getTimestamp();
        }
        return 0;
    }

    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true,
                false, false);
        titleModule.setActionTitle(getString(R.string.class_home_work));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only teachers get the publish button, which forwards the class id and name with the
        // CLASS_PUB_ALL extra set to 300.
        if (mPresenter.isTeacher(mClassId)) {
            titleModule.setActionRightIcon(R.drawable.xuehao_my_org_create);
            titleModule.setRightEvent(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClassHomeWorkActivity.this, ClassPublishActivity.class);
                    intent.putExtra("CLASS_PUB_ALL", 300);
                    intent.putExtra(CLASS_ID, mClassId);
                    intent.putExtra(CLASS_NAME, mClassName);
                    startActivity(intent);
                }
            });

        }

        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DivItemDecoration(2, false));
        // Stretches the load-more progress view to the full list width.
        recyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mAdapter = new HomeWorkAdapter(this);
        mAdapter.setCirclePresenter(mPresenter);
        mAdapter.setDatas(mData);
        mAdapter.setOnReadContentOnClick(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void showError(int resultCode) {
        showErrorToast(resultCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(ClassHomeWorkContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops delayed page inserts and refreshes, so none of them touch the adapter or views
        // after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        mPresenter.recycle();
    }


    @Override
    public void handlereqGetHomeWorkList(ClassHomeWorkListCallback data) {
        // The old size is captured before appending, so the insert range starts there; for
        // example, 10 loaded plus 5 new inserts rows 10 to 14.
        final int index = mData.size();
        List<HomeWorkEntity> infoEntities = data.getAddCircles();
        if (infoEntities != null && !infoEntities.isEmpty()) {
            mData.addAll(infoEntities);
            handlerAddDatas(index, infoEntities);
        } else {
            // An empty page stops the spinner and turns off load-more for good.
            recyclerView.setLoadingMore(false);  // 正在加载更多
            recyclerView.removeMoreListener(); // 加载更多监听器
        }
    }

    private void handlerAddDatas(final int index, final List<HomeWorkEntity> infoEntities) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.addDatas(infoEntities);
                recyclerView.setLoadingMore(false);  // 正在加载更多
                mAdapter.notifyItemRangeInserted(index, infoEntities.size());
                // Fewer than 10 entries is taken as the last page; for example, a page of 4
                // removes the listener, while a page of 10 keeps load-more armed with a threshold
                // of 1.
                if (infoEntities.size() < 10) {
                    recyclerView.removeMoreListener();
                } else {
                    recyclerView.setupMoreListener(onMoreListener, 1);
                }
                isRefresh = false;

            }

        }, NOTIFY_WAIT_TIME);
    }


    @Override
    public void handleClassInfoChange(ClassInfoChangeNotify infoChangeNotify) {
        ClassInfoEntity infoEntity = infoChangeNotify.getInfoEntity();
        if (infoEntity != null) {
            ClassInfoChangeNotify.Type type = infoChangeNotify.getType();
            if (type == ClassInfoChangeNotify.Type.DELETE ||
                    type == ClassInfoChangeNotify.Type.ADD) {

            } else {
                handleUpdateInfo(infoEntity);
            }
        }
    }

    private void handleUpdateInfo(ClassInfoEntity infoEntity) {
        if (!mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                HomeWorkEntity classCircleEntity = mData.get(i);
                // Entries are matched by id; the first match is marked read (1) and redrawn, and
                // the search stops there.
                if (classCircleEntity.getId().equals(infoEntity.getId())) {
                    classCircleEntity.setIsRead(1);
                    mAdapter.notifyItemChanged(i);
                    // During a load-more, the pending page insert resets the indicators and
                    // isRefresh itself, so the extra refresh is skipped.
                    if (!isRefresh)
                        handleNotifyItem(i);

                    break;
                }
            }
        }
    }

    private void handleNotifyItem(final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemRangeChanged(position, 1);
                recyclerView.setRefreshing(false);  // 正在刷新
                recyclerView.setLoadingMore(false);  // 正在加载更多
                isRefresh = false;

            }

        });
    }


    @Override
    public void onReadContentOnClick(int classID, String contentId, int type) {
        ContentReadActivity.actionLuanch(this, classID, contentId, type);
    }

    @Override
    public void handleClassUserNameChange() {
        // A user name change can affect any row, so the whole list is redrawn.
        mAdapter.notifyDataSetChanged();
    }
}
