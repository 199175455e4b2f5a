/*
 * Shows a class's notices in a paged list and keeps it in step with presenter callbacks. onCreate
 * reads the class id and name from the intent, builds the presenter and requests the first page.
 * Each page reply is appended to datas and shown after a short delay, and the load-more listener
 * is reattached only while full pages of 10 keep arriving. Change notices replace a matching
 * notice in place and mark it read. Attachments open from local storage when a copy exists, and
 * otherwise after a presenter download.
 */
package com.dravivan.activity.classcontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.activity.ClassPublishActivity;
import com.dravivan.activity.ContentReadActivity;
import com.dravivan.adapter.ClassAfficheAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.commonlibs.widget.DivItemDecoration;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AfficheEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAfficheListCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;
import com.dravivan.view.MyAfficheContract;
import com.dravivan.view.MyAffichePresenter;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于存放通知列表界面
 */
public class MyAfficheListActivity extends BaseActivity implements View.OnClickListener, MyAfficheContract.View, ClassAfficheAdapter.OnReadContentOnClick {

    /**
     * Delay in milliseconds between receiving a page and inserting it into the adapter in
     * handlerAddDatas.
     */
    public static final long NOTIFY_WAIT_TIME = 300;


    private SuperRecyclerView recyclerView;
    /**
     * Holds the notices in the order their pages arrive; the last element's timestamp anchors the
     * next page request.
     */
    private List<AfficheEntity> datas = new ArrayList<AfficheEntity>();
    private ClassAfficheAdapter mAdapter;
    /**
     * Assigned only in setPresenter, yet initView, initData and onDestroy all read it.
     */
    private MyAfficheContract.Presenter mPresenter;
    private int mClassId;
    private String mClassName;
    //更多事件
    private OnMoreListener onMoreListener;
    private boolean isRefresh;

    /**
     * 启动通知列表界面
     *
     * @param context
     * @param classId 班级id
     */
    public static void actionLuanch(Context context, int classId) {
        // Without CLASS_NAME, getStringExtra yields null, so the publish screen opened from
        // onClick receives a null name.
        context.startActivity(new Intent(context, MyAfficheListActivity.class)
                .putExtra("CLASS_ID", classId)
        );
    }

    /**
     * 启动通知列表界面
     *
     * @param context
     * @param classId
     * @param className
     */
    public static void actionLuanch(Context context, int classId, String className) {
        context.startActivity(new Intent(context, MyAfficheListActivity.class)
                .putExtra("CLASS_ID", classId).putExtra("CLASS_NAME", className)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_affiche_list);
        // -1 is the fallback when the caller gave no CLASS_ID.
        mClassId = getIntent().getIntExtra("CLASS_ID", -1);
        mClassName = getIntent().getStringExtra("CLASS_NAME");
        // Built before initView and initData because both read mPresenter, which is assigned only
        // through setPresenter.
        new MyAffichePresenter(this);
        showProgress("正在加载...");
        initView();
        // Only creates the load-more listener; handlerAddDatas attaches it once a full page has
        // arrived.
        initEvent();
        initData();
    }

    private void initData() {
        // First page is requested with timestamp 0 and mode 1, the same pair onMoreAsked sends
        // while datas is still empty.
        mPresenter.reqGetAfficheListUp(mClassId, 0L, 1);

    }

    private void initView() {
        initTitle();

        recyclerView = (SuperRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DivItemDecoration(2, false));
        recyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mAdapter = new ClassAfficheAdapter(this);

        mAdapter.setCirclePresenter(mPresenter);
        mAdapter.setDatas(datas);
        mAdapter.setOnReadContentOnClick(this);

        recyclerView.setAdapter(mAdapter);
    }

    private void initTitle() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.class_notify_title));
        // The add icon is shown only to teachers, but onClick itself does not check the role.
        if (mPresenter.isTeacher(mClassId)) {
            titleModule.setActionRightIcon(R.drawable.ban_shou_icon_class_head_title_add);
        }
        titleModule.setEvent(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Only the left title button is matched by id; any other click routed here by the title
        // module opens the publish screen for this class.
        if (viewId == R.id.left_img_event_layout) {
            finish();
        } else {
            Intent intent = new Intent(this, ClassPublishActivity.class);
            intent.putExtra("CLASS_PUB_ALL", 200);
            intent.putExtra("CLASS_ID", mClassId);
            intent.putExtra("CLASS_NAME", mClassName);
            startActivity(intent);
        }
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {
    }

    @Override
    public void setPresenter(MyAfficheContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.recycle();
    }

    @Override
    public void handleGetAfficheListUp(ClassAfficheListCallback data) {

        // Insertion start is the size before this page is added. For example, with 10 notices
        // shown and 10 arriving, positions 10 to 19 are announced.
        int index = datas.size();
        List<AfficheEntity> infoEntities = data.getAddCircles();
        // A null or empty page ends paging: the spinner stops and the more-listener is removed, so
        // no further pages are requested.
        if (infoEntities == null || infoEntities.isEmpty()) {
            recyclerView.setLoadingMore(false);
            recyclerView.removeMoreListener();
            isRefresh = false;
            return;
        }
        datas.addAll(infoEntities);
        handlerAddDatas(index, infoEntities);

    }

    private void initEvent() {
        onMoreListener = new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // isRefresh stays true from the request until the page's response clears it;
                // handleUpdateInfo reads it.
                isRefresh = true;
                recyclerView.showMoreProgress();
                // With an empty list, getLastTimestamp returns 0 and mode 1 is sent; otherwise the
                // last notice's timestamp and mode 2 are sent.
                mPresenter.reqGetAfficheListUp(mClassId, getLastTimestamp(), getLastTimestamp() == 0 ? 1 : 2);

            }
        };
    }

    /**
     * 获取最后一个数据时间
     *
     * @return
     */
    private long getLastTimestamp() {
        // Returns 0 for an empty list, which onMoreAsked turns into the first-page mode.
        return datas == null || datas.isEmpty() ? 0 : datas.get(datas.size() - 1).getTimestamp();
    }

    /**
     * Created on the thread that constructs the activity, so posted runnables run on that thread's
     * looper and may touch views.
     */
    Handler handler = new Handler();

    private void handlerAddDatas(final int index, final List<AfficheEntity> infoEntities) {

        // Waits NOTIFY_WAIT_TIME before touching the adapter, so isRefresh stays true for that
        // window.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.addDatas(infoEntities);
                recyclerView.setLoadingMore(false);
                mAdapter.notifyItemRangeInserted(index, infoEntities.size());
                // Fewer than 10 new notices counts as the last page. For example, 7 removes the
                // listener, while 10 reattaches it with argument 1 for the next page.
                if (infoEntities.size() < 10) {
                    recyclerView.removeMoreListener();
                }else {
                    recyclerView.setupMoreListener(onMoreListener,1);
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
            // Only a non-null entity whose type is neither ADD nor DELETE is applied, so added or
            // removed notices are not reflected in this list.
            if (type != ClassInfoChangeNotify.Type.DELETE && type != ClassInfoChangeNotify.Type.ADD) {
                handleUpdateInfo(infoEntity);
            }
        }
    }

    @Override
    public void handleClassUserNameChange() {
        // Rebinds every row so the displayed user names can be redrawn.
        mAdapter.notifyDataSetChanged();
    }

    private void handleUpdateInfo(ClassInfoEntity infoEntity) {
        ClassInfoType infoType = infoEntity.getInfoType();
        // Only notice-type entities are handled, which is what makes the cast to AfficheEntity
        // below hold.
        if (infoType == ClassInfoType.TYPE_NOTIFY) {
            AfficheEntity afficheEntity = (AfficheEntity) infoEntity;
            if (!datas.isEmpty()) {
                for (int i = 0; i < datas.size(); i++) {
                    AfficheEntity entity = datas.get(i);
                    // Matches by id and replaces the match at the same index, so list order and
                    // adapter positions are kept.
                    if (entity.getId().equals(infoEntity.getId())) {
                        datas.remove(entity);
                        datas.add(i, afficheEntity);
                        mAdapter.updateData(i, afficheEntity);
                        // 设置已读
                        afficheEntity.setIsRead(1);
                        mAdapter.notifyItemChanged(i );
                        // While a page is loading, the posted item refresh is skipped. The page's
                        // own response handling clears the loading state.
                        if (isRefresh)
                            return;
                        // Also posts a refresh for this row and resets the refresh and loading
                        // indicators; the break stops after the first matching id.
                        handleNotifyItem(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 更新需要更新的item
     *
     * @param position
     */
    private void handleNotifyItem(final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on a later loop pass, after notifyItemChanged above, and clears the loading
                // state whoever set it.
                mAdapter.notifyItemRangeChanged(position, 1);
                recyclerView.setRefreshing(false);
                recyclerView.setLoadingMore(false);
                isRefresh = false;
            }
        });
    }

    @Override
    public void onReadContentOnClick(int classID, String affaicheId, int type) {
        ContentReadActivity.actionLuanch(this, classID, affaicheId, type);
    }

    @Override
    public void downLoadFile(String fileName, String fileID) {
        // The local name is built from type 4, the file id and the display name, and the same
        // type, id and name are passed to the presenter download below.
        String destFileName = YFileUtils.getFileNameByFileType(4, fileID, true, fileName);
        String filePath = YFileHelper.getPathByName(destFileName);
        File file = new File(filePath);
        // An existing local copy is opened at once, with no progress dialog.
        if (file.exists()) {
            FileUtils.openFile(this, file);
        } else {
            showProgress("正在下载，请稍等...");
            mPresenter.downLoadFile(fileID, 4, true, fileName);
        }
    }

    @Override
    public void handleFileDownload(String path) {
        // Opens the path the presenter reports after a download started in downLoadFile.
        FileUtils.openFile(this, new File(path));
    }
}
