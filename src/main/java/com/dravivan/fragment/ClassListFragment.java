/*
 * Lists the user's classes and opens a class's home, notices, album or member list from each row.
 * On each view creation the fragment registers with EventBus and replaces any old presenter with a
 * new ClassListPresenter. It builds the list from the presenter's stored classes and then asks the
 * class service to refresh them. The list is rebuilt whenever a SyncClassEvent arrives or the
 * presenter reports a class-user change. When the presenter reports a user change, the list is
 * only redrawn. The header's add button and two buttons inside the recycler view lead to searching
 * for a class or creating one.
 */
package com.dravivan.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.activity.ClassHomeActivity;
import com.dravivan.activity.SearchClassActivity;
import com.dravivan.activity.classcontent.ClassMemberActivity;
import com.dravivan.activity.classcontent.MyAfficheListActivity;
import com.dravivan.activity.classcontent.PhotoAlbumListActivity;
import com.dravivan.activity.createclass.CreateNewClassActivity;
import com.dravivan.adapter.ClassListAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.widget.DivItemDecoration;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassUserInfoChange;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SyncClassEvent;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassListFragment extends BaseFragment implements ClassListContract.View, ClassListAdapter.OnClassListItemClickListener, View.OnClickListener {

    private SuperRecyclerView mRecyclerView;
    private ClassListAdapter mClassListAdapter;
    private ClassListContract.Presenter mPresenter;
    /**
     * This list is handed to the adapter once in initView. initData clears and refills the same
     * instance and then notifies the adapter.
     */
    private List<ClassEntity> myCreateClass = new ArrayList<>();
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            YueyunClient.getClassSercice().reqClassList(null);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_create_class, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19 on, the root layout is offset by the status-bar height so the title bar
            // sits below the status bar.
            rootView.findViewById(R.id.root_layout).setPadding(0, getStatusBarHeight(), 0, 0);
        }
        // onCreateView can run more than once for one fragment instance. EventBus throws if the
        // same subscriber registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Any presenter left from an earlier view is recycled first, so its notifiers are
        // unregistered before the new presenter registers its own.
        if (mPresenter != null) {
            mPresenter.recycle();
        }
        // The presenter's constructor calls setPresenter(this), so mPresenter is ready before
        // initView uses it in initData.
        new ClassListPresenter(this);
        initView(rootView);
        // This asks the service to refresh the class list. The screen itself updates only when a
        // SyncClassEvent or a class-user change notification arrives.
        YueyunClient.getClassSercice().reqClassList(null);
        return rootView;
    }

    /**
     * 初始化控件,获取数据
     *
     * @param rootView
     */
    private void initView(View rootView) {
        TitleModule titleMoudle = new TitleModule(rootView.findViewById(R.id.title_container));
        titleMoudle.initActionMode(false, false, true, false, true);
        titleMoudle.setActionTitle("班级");

        titleMoudle.setActionRightIcon(R.drawable.ban_shou_icon_class_head_title_add);
        titleMoudle.setRightEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A chooser dialog is shown. Its llAddClass and llCreateClass rows lead to the
                // same two screens as this fragment's own onClick.
                DialogUtil.showSeclectClassDialog(getActivity(),new DialogUtil.DialogParams(null,null,new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (v.getId()==R.id.llAddClass){
                            SearchClassActivity.actionLuanch(getActivity());
                        }else if (v.getId()==R.id.llCreateClass){
                            CreateNewClassActivity.actionLuanch(getActivity());
                        }
                    }
                }));

            }
        });
        mRecyclerView = (SuperRecyclerView) rootView.findViewById(R.id.recyclerView);
        // These buttons live inside the SuperRecyclerView's layout and are handled by onClick
        // below.
        mRecyclerView.findViewById(R.id.llAddClass).setOnClickListener(this);
        mRecyclerView.findViewById(R.id.llCreateClass).setOnClickListener(this);

        ((SimpleItemAnimator) mRecyclerView.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DivItemDecoration(2, false));
        // The load-more progress view is stretched to the full width of the list.
        mRecyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mClassListAdapter = new ClassListAdapter(getActivity());
        // The adapter shares myCreateClass, so initData only needs notifyDataSetChanged once the
        // list is refilled.
        mClassListAdapter.setData(myCreateClass, 2);
        mClassListAdapter.setOnClassListItemClickListener(this);
        mRecyclerView.setAdapter(mClassListAdapter);
        initData();
    }

    /**
     * 设置数据
     */
    private void initData() {

        // The list is rebuilt from scratch on each call. Classes with an empty or null class code
        // are dropped, and the rest are sorted by ClassEntity's natural order, which requires
        // ClassEntity to be Comparable.
        myCreateClass.clear();
        List<ClassEntity> classEntityList = mPresenter.queryMyClass();
        for (ClassEntity classEntity : classEntityList) {
            if (!TextUtils.isEmpty(classEntity.getClassCode())) {
                myCreateClass.add(classEntity);
            }
        }
        Collections.sort(myCreateClass);
        mClassListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }


    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(ClassListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void handleClassUserInfoChange(ClassUserInfoChange classUserInfoChange) {
        // A class-member change triggers a full re-read and re-sort of the stored classes.
        initData();
    }

    @Override
    public void handleUserChangeNotify() {
        // A user change only redraws the rows from the current list, without reading the classes
        // again.
        mClassListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The fragment unregisters from EventBus and recycles the presenter. Recycling removes the
        // presenter's notifiers and sets mPresenter back to null through setPresenter.
        mPresenter.recycle();
    }

    @Override
    public void onListItemClick(int classID) {
        ClassHomeActivity.actionLuanch(getActivity(), classID);
    }

    @Override
    public void onClassNotifyClick(int classID, String className) {
        MyAfficheListActivity.actionLuanch(getActivity(), classID, className);
    }

    @Override
    public void onClassAblumClick(int classID, String className) {
        PhotoAlbumListActivity.actionLuanch(getActivity(), classID, className);

    }

    @Override
    public void onClassNumberClick(int classID) {
        ClassMemberActivity.actionLuanch(getActivity(), classID);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncClassEvent event) {
        // This runs on the main thread, so the list can be rebuilt directly after a class sync.
        initData();
    }

    @Override
    public void onAddClassClick(int classID) {

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llCreateClass) {
            CreateNewClassActivity.actionLuanch(getActivity());
        } else if (v.getId() == R.id.llAddClass) {
            SearchClassActivity.actionLuanch(getActivity());
        }
    }
}
