/*
 * Shows a paged feed of class information entries in a SuperRecyclerView, with a header line for
 * the newest pending join request. Pages are requested by timestamp, 0 for the first page and then
 * the timestamp of the last row whenever the list asks for more; results arrive in
 * handleClassInfoFlowCallback and are appended to mData and the adapter after a short delay.
 * Single-entry pushes for add and update are merged into mData and the adapter, and delete pushes
 * or clicks remove rows from both. The flags isRefresh and firstflag decide whether a live
 * addition touches the adapter at once or waits.
 */
package com.dravivan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.activity.classcontent.AuditListActivity;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.commonlibs.widget.DivItemDecoration;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.constant.ClassInfoType;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumInfoEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassHelpEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoEvent;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoFlowCallback;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassUserInfoChange;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.sdklib.yueyunsdk.utils.ThreadPoolManager;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassInfoFlowFragment extends BaseFragment implements ClassInfoFlowContract.View, View.OnClickListener,ClassInfoFlowAdapter.OnReadContentOnClick ,ClassInfoFlowAdapter.OnDeleteClassInfoOnClick{
    /**
     * Delay in milliseconds between receiving a page and handing it to the adapter in
     * handlerAddDatas.
     */
    public static final long NOTIFY_WAIT_TIME = 300;
    private View rootView;
    private OnMoreListener onMoreListener;
    private SuperRecyclerView recyclerView;
    private ClassInfoFlowAdapter adapter;
    private List<ClassInfoEntity> mData = new ArrayList<>();
    private ClassInfoFlowContract.Presenter presenter;
    private LinearLayout mLlAddClass;
    /**
     * Filled by queryMyClass in isHasClass(); only its size is read, to decide whether the class
     * help entry is added once the feed runs out of pages.
     */
    private List<ClassEntity> isHasClass = new ArrayList<>();
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Set while a further page is being loaded; while it is set, addDatas and handleUpdateInfo
     * change mData but skip their adapter calls. It is cleared when a page result is handled and
     * in handleNotifyItem.
     */
    private boolean isRefresh;
    private TextView mTvAuditUser;
    private AuditUserEntity mAuditUserEntity;


    /**
     * Each audit notification rebuilds the header from the presenter's current audit list.
     */
    private INotifyCallBack<AuditUserEntity> mAuditUserEntityINotifyCallBack = new INotifyCallBack<AuditUserEntity>() {
        @Override
        public void notifyCallBack(AuditUserEntity data) {
            initHead();
        }
    };
    /**
     * Scratch list rebuilt on every addDatas call, holding the key of each row in mData: the first
     * file id for album entries and the entry id for all others.
     */
    private List<String> isEist = new ArrayList<>();
    /**
     * Stays true until the first page reaches the adapter in handlerAddDatas; until then addData
     * holds single additions back for a second.
     */
    private boolean firstflag = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The constructed presenter is not stored here; the presenter field is only set through
        // setPresenter, so initView and initData depend on that having happened during this
        // construction.
        new ClassInfoFlowPresenter(this);
        rootView = inflater.inflate(R.layout.activity_class_info_flow, null);
        // The EventBus registration is undone in onDestroyView, the audit callback registration in
        // onDestroy.
        EventBus.getDefault().register(this);
        YueyunClient.getClassSercice().registClassAudit(mAuditUserEntityINotifyCallBack);
        // initView must run before initData, because the page request started there ends in
        // callbacks that use recyclerView and adapter. The listener built in initEvent is not
        // attached until a full page has arrived.
        initView();
        initEvent();
        initData();
        return rootView;
    }


    private void initView() {
        recyclerView = (SuperRecyclerView) rootView.findViewById(R.id.recyclerView);
        // These views are looked up under recyclerView rather than rootView, so they belong to the
        // SuperRecyclerView's own layout.
        mLlAddClass = (LinearLayout) recyclerView.findViewById(R.id.ll_add_class);
        recyclerView.findViewById(R.id.tv_create).setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DivItemDecoration(1, false));
        recyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mTvAuditUser = (TextView) rootView.findViewById(R.id.tv_audit_user);
        adapter = new ClassInfoFlowAdapter(getContext());
        adapter.setCirclePresenter(presenter);
        adapter.setDatas(mData);
        adapter.setOnReadContentOnClick(this);
        adapter.setDeleteClassInfoOnClick(this);
        recyclerView.setAdapter(adapter);
        mTvAuditUser.setOnClickListener(this);

    }


    private void initEvent() {
        onMoreListener = new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // Marks the load as in progress so live additions during it leave the adapter
                // alone.
                isRefresh = true;
                recyclerView.showMoreProgress();
                // Asks for the page older than the last row: if the last row has timestamp T, the
                // request is made with T.
                presenter.getClassInformations(getLastTimestamp());
            }
        };
    }

    private void initData() {
        presenter.getClassInformations(0);

    }

    /**
     * 获取最早一条信息的时间戳
     *
     * @return 最早一条信息的时间戳
     */
    private long getLastTimestamp() {
        /* 如果为空返回0 */
        if (null == mData || mData.isEmpty()) {
            return 0;
        }
        // Returning 0 on an empty list makes a request equal to the very first one in initData.
        return mData.get(mData.size() - 1).getTimestamp();
    }

    private void initHead() {
        if (presenter != null) {
            List<AuditUserEntity> auditUserList = presenter.getAuditUserList();
            // An empty list hides the header; otherwise the last element is shown as the current
            // request.
            if (auditUserList.size() == 0) {
                mTvAuditUser.setVisibility(View.GONE);
                return;
            } else {
                mTvAuditUser.setVisibility(View.VISIBLE);
                // Kept so that a click on the header opens the audit list for this request's
                // class.
                mAuditUserEntity = auditUserList.get(auditUserList.size() - 1);
                mTvAuditUser.setText(mAuditUserEntity.getStudentName() + mAuditUserEntity.getParentRole() + "申请加入"+presenter.getClassName(mAuditUserEntity.getClassID()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Called from the pool thread in handleClassInfoFlowCallback, since the query blocks.
     */
    private void isHasClass() {
        isHasClass.clear();
        YueyunClient.getClassSercice().queryMyClass(isHasClass);
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {
        // Hides the progress row shown in onMoreAsked.
        recyclerView.hideMoreProgress();
    }

    @Override
    public void setPresenter(ClassInfoFlowContract.Presenter presenter) {
        this.presenter = presenter;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YueyunClient.getClassSercice().unRegistClassAudit(mAuditUserEntityINotifyCallBack);
        presenter.recycle();
        // Cleared after recycle; initHead checks for a null presenter before using it.
        presenter = null;
    }

    @Override
    public void handleClassInfoFlowCallback(final ClassInfoFlowCallback data) {
        // Runs on a pool thread (isHasClass reads the database). mData, the adapter and the views
        // are only touched in what is posted to the main thread, where the change notifications
        // touch mData too.
        ThreadPoolManager.getIns().executeInFixedPool(new Runnable() {
            @Override
            public void run() {
                YLog.d("zhou", "mid=0x21 handleClassInfoFlowCallback");
                final List<ClassInfoEntity> infoEntities = data.getInfoEntities();
                // An empty page means the feed is exhausted: loading stops, the more listener is
                // removed, and the class help entry is added if the user has any class.
                if (infoEntities == null || infoEntities.isEmpty()) {
                    //加载完成，移除
                    isHasClass();
                    if (isHasClass.size() != 0) {
                        // Both runnables go to the same main handler, so addClassHelp runs before
                        // the stop-loading runnable posted below.
                        HandlerUtil.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                isRefresh = false;
                                ClassInfoFlowFragment.this.addClassHelp();
                            }
                        });
                    }
                    HandlerUtil.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = false;
                            recyclerView.setLoadingMore(false);
                            recyclerView.removeMoreListener();
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    HandlerUtil.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Size taken before addAll, so it is the first new row. With 20
                            // rows and a page of 10, rows 20 to 29 are inserted.
                            final int index = mData.size();
                            mData.addAll(infoEntities);
                            handlerAddDatas(index, infoEntities);
                        }
                    });
                }
            }
        });
    }

    private void handlerAddDatas(final int index, final List<ClassInfoEntity> infoEntities) {
        // Waits NOTIFY_WAIT_TIME, 300 ms, before updating the adapter, which keeps its own list
        // and gets the page through addDatas.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.addDatas(infoEntities);
                recyclerView.setLoadingMore(false);
                adapter.notifyItemRangeInserted(index, infoEntities.size());
                // fewer than a full page means there is nothing more to load
                if (infoEntities.size() < 10){
                    recyclerView.removeMoreListener();
                }else {
                    // Reattached after every full page so the next page is asked for when the user
                    // scrolls near the end.
                    recyclerView.setupMoreListener(onMoreListener, 1);
                }
                isRefresh = false;
                // From here on, single additions in addData are applied without the one-second
                // delay.
                firstflag = false;
            }
        }, NOTIFY_WAIT_TIME);
    }


    @Override
    public void handleClassInfoChange(final ClassInfoChangeNotify infoChangeNotify) {
        final ClassInfoEntity infoEntity = infoChangeNotify.getInfoEntity();
        // A notification without an entity is ignored for every type.
        if (infoEntity == null) {
            return;
        }
        ClassInfoChangeNotify.Type type = infoChangeNotify.getType();
        if (type == ClassInfoChangeNotify.Type.DELETE) {

        } else if (type == ClassInfoChangeNotify.Type.ADD) {
            addData(infoEntity);
        } else {
            handleUpdateInfo(infoEntity);
        }
    }

    private void addData(final ClassInfoEntity infoEntity) {
        // Before the first page is shown, the addition waits 1000 ms, longer than the 300 ms page
        // delay, so its duplicate check sees a page that arrived just before it.
        if (firstflag) {
            HandlerUtil.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addDatas(infoEntity);
                }
            }, 1000);
        } else {
            addDatas(infoEntity);
       }
     }

    private void addDatas(ClassInfoEntity infoEntity) {
        // Rebuilt from mData each time, so the check below reflects rows removed since the last
        // call.
        isEist.clear();
        for (int i = 0; i < mData.size(); i++) {
            ClassInfoEntity classInfoEntity = mData.get(i);
            if (classInfoEntity instanceof ClassAlbumInfoEntity) {
                ClassAlbumInfoEntity classAlbumInfoEntity = (ClassAlbumInfoEntity) classInfoEntity;
                List<FileParam> files = classAlbumInfoEntity.getFiles();
                // An album with no files adds no key.
                if (files != null && files.size() > 0){
                    FileParam fileParam = files.get(0);
                    String fileId = fileParam.getFileId();
                    isEist.add(fileId);
                }
            } else {
                String id = classInfoEntity.getId();
                isEist.add(id);
            }
        }
        // The new entry is keyed the same way; an album entry without files is not added at all,
        // and an entry whose key is already present is dropped.
        if (infoEntity instanceof ClassAlbumInfoEntity) {
            ClassAlbumInfoEntity classAlbumInfoEntity = (ClassAlbumInfoEntity) infoEntity;
            List<FileParam> files = classAlbumInfoEntity.getFiles();
            if (files != null && files.size() > 0){

                FileParam fileParam = files.get(0);
                String fileId = fileParam.getFileId();
                if (!isEist.contains(fileId)) {
                    isEist.add(fileId);
                    mData.add(infoEntity);
                    // Orders mData by the entities' own compareTo.
                    Collections.sort(mData);
                    if (!isRefresh) {
                        // The adapter gets the entry at row 0 and the whole list is redrawn;
                        // during a page load only mData changes, but the list still scrolls to the
                        // top.
                        adapter.addData(0, infoEntity);
                        adapter.notifyDataSetChanged();
                    }
                    recyclerView.getRecyclerView().scrollToPosition(0);
                }
            }

        } else {
            String id = infoEntity.getId();
            if (!isEist.contains(id)) {
                isEist.add(id);
                mData.add(infoEntity);
                Collections.sort(mData);
                if (!isRefresh) {
                    adapter.addData(0, infoEntity);
                    adapter.notifyDataSetChanged();
                }
                recyclerView.getRecyclerView().scrollToPosition(0);
            }
        }
    }

    private void handleUpdateInfo(ClassInfoEntity infoEntity) {
        if (mData.isEmpty()) {
            return;
        }
        // Matches by id and replaces only the first match in place, so the row keeps its position;
        // with no match nothing changes.
        for (int i = 0; i < mData.size(); i++) {
            ClassInfoEntity entity = mData.get(i);
            if (entity.getId().equals(infoEntity.getId())) {
                mData.remove(entity);
                mData.add(i, infoEntity);
                adapter.updateData(i,infoEntity);
                if (!isRefresh) {
                    // The redraw of that one row is posted to the handler and also clears the
                    // loading indicators and isRefresh.
                    handleNotifyItem(i);
                }
                return;
            }
        }
    }

    private void handleNotifyItem(final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemRangeChanged(position, 1);
                recyclerView.setRefreshing(false);
                recyclerView.setLoadingMore(false);
                isRefresh = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_audit_user) {
            // Turns audit push off, hides the header and opens the audit list for the class of the
            // request last shown.
            YueyunClient.
                    getClassSercice().
                    configAuditPush(false);
            mTvAuditUser.setVisibility(View.GONE);
            AuditListActivity.actionLuanch(getActivity(),mAuditUserEntity.getClassID());
        } else if (v.getId() == R.id.tv_create) {
            AddClassActivity.actionLuanch(getActivity());
        }
    }
    @Override
    public void onReadContentOnClick(int classID, String contentID, int type) {
        ContentReadActivity.actionLuanch(getActivity(),classID,contentID,type);
    }

    @Override
    public void onDeleteClassInfoOnClick( int position,String infoId,ClassInfoType classInfoType) {
        // Positions at or past the end are ignored. The row is removed from mData and from the
        // adapter's list, then every remaining row is rebound so bound views pick up their new
        // positions: deleting row 2 of 5 rebinds rows 0 to 3.
        if (position < mData.size()) {
            mData.remove(position);
            adapter.deleteData(position);
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(0, mData.size());
        }

    }
    @Override
    public void handleFileDownloadNotify(String path) {
        FileUtils.openFile(getActivity(), new File(path));
    }

    @Override
    public void handleClassUserNameChange() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClassHomeClick(int classID) {
        ClassHomeActivity.actionLuanch(getActivity(),classID);
    }

    @Override
    public void handleClassHelpChange(ClassUserInfoChange data) {
        // Only a change with type 2 that concerns the current user adds the help entry.
        if (data.getType() == 2 && data.getUserID() == YueyunClient.getSelfId()) {
            addClassHelp();
        }
    }

    private void addClassHelp() {
        // The help entry is stored and added only when helpExist reports none. It uses the current
        // time as both id and timestamp, and addData's id check keeps it from being shown twice.
        boolean exist = YueyunClient.getClassSercice().helpExist();
        if(!exist){
            YueyunClient.getClassSercice().insertClassInformation(DateUtil.currentTime()+"", ClassInfoType.TYPE_CLASS_HELP, DateUtil.currentTime());
            ClassHelpEntity entity = new ClassHelpEntity();
            entity.setId(DateUtil.currentTime() + "");
            entity.setTimestamp(DateUtil.currentTime());
            addData(entity);
        }
    }

    @Override
    public void handleFSchoolNotice() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClassInfoEvent event) {
        boolean msg = event.getMsg();
        // Only adds the help entry when the event's flag is set and the feed is still empty.
        if (msg && mData.size() == 0) {
            addClassHelp();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void handleFileDownloadHttp() {
        // Posted to the main handler so the redraw runs on the main thread whichever thread calls
        // this.
        HandlerUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void handleDeleteClassDynamicPush(Pair<Integer, String> pair) {
        if (pair == null) {
            return;
        }
        int position = -1;
        // A type of 1 matches a notification entry with this id; any other type matches a class
        // circle entry. The first match is taken.
        int dynamicType = pair.first;
        String contentID = pair.second;
        for (int i = 0; i < mData.size(); i++) {
            ClassInfoEntity classInfoEntity = mData.get(i);
            if (dynamicType == 1) {
                if (contentID != null && contentID.equals(classInfoEntity.getId()) && classInfoEntity.getInfoType() == ClassInfoType.TYPE_NOTIFY) {
                    position = i;
                    break;
                }
            } else {
                if (contentID != null && contentID.equals(classInfoEntity.getId()) && classInfoEntity.getInfoType() == ClassInfoType.TYPE_CLASS_CIRCLE) {
                    position = i;
                    break;
                }
            }
        }
        YLog.d("lmydelete", "position" + position);
        // A position of -1 means no row matched and nothing is removed; otherwise removal and
        // rebinding follow the same steps as a delete click.
        if (position != -1 && position < mData.size()) {
            mData.remove(position);
            adapter.deleteData(position);
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(0, mData.size());

        }
    }

}
