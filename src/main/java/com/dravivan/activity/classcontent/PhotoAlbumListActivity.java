/*
 * Shows a class's photo albums in a pull-to-refresh grid. onCreate builds the presenter, reads the
 * class id and name, asks whether the current user is a teacher, then builds the grid and requests
 * albums from the top. Pulling down reloads from the top, and pulling up requests albums older
 * than the last shown timestamp; replies replace or extend mData. For teachers the first grid cell
 * opens album creation, so album positions shift by one. Album change notices insert new albums at
 * the front or replace a matching one in place.
 */
package com.dravivan.activity.classcontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dravivan.activity.PhotoAlbumDetialActivity;
import com.dravivan.activity.PhotoAlbumListContract;
import com.dravivan.activity.PhotoAlbumListPresenter;
import com.dravivan.activity.PublishPhotoAlbumActivity;
import com.dravivan.adapter.AlbumListAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumChangeNotify;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassAlbumListCallback;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级里面的相册列表界面
 */
public class PhotoAlbumListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView>, AdapterView.OnItemClickListener, PhotoAlbumListContract.View {

    private static final String TAG = PhotoAlbumListActivity.class.getSimpleName();
    /**
     * -1 when the intent has no CLASS_ID.
     */
    private int classId;
    private String mClassName;
    /**
     * Decides both the adapter's extra first cell and the position offset in onItemClick.
     */
    private boolean mTeacher;


    private PhotoAlbumListContract.Presenter presenter;


    private PullToRefreshGridView mPullToRefreshListView;
    private AlbumListAdapter adapter;
    /**
     * Passed to the adapter through setData; changes here appear after notifyDataSetChanged.
     */
    private ArrayList<ClassAlbumEntity> mData = new ArrayList<ClassAlbumEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);

        // Must precede init, which calls presenter.isTeacher; presenter is assigned only through
        // setPresenter.
        new PhotoAlbumListPresenter(this);
        showProgress("正在加载...");
        // init runs before initView because the adapter is built with mTeacher.
        init();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.recycle();
        presenter = null;

    }

    private void initData() {
        presenter.getClassAlbumListUp(classId);
    }

    private void init() {
        classId = getIntent().getIntExtra("CLASS_ID", -1);
        mClassName = getIntent().getStringExtra("CLASS_NAME");
        mTeacher = presenter.isTeacher(classId, YueyunClient.getSelfId());
    }

    private void initView() {

        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.class_photo_album));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoAlbumListActivity.this.finish();
            }
        });

        mPullToRefreshListView = (PullToRefreshGridView) findViewById(R.id.act_list);
        mPullToRefreshListView.setShowIndicator(false);
        // BOTH enables the pull-down gesture (reload from the top) and the pull-up gesture (load
        // older albums).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        mPullToRefreshListView.setOnRefreshListener(this);
        GridView mListView = mPullToRefreshListView.getRefreshableView();
        // Shown in place of the grid while the adapter reports no items.
        mListView.setEmptyView(findViewById(R.id.ll_no_content));
        adapter = new AlbumListAdapter(this, mTeacher);
        adapter.setData(mData);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
        presenter.getClassAlbumListUp(classId);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
        // Passes the last album's timestamp, or 0 for an empty list, as the paging anchor.
        presenter.getClassAlbumListDown(classId, getLastTimestamp());
    }

    /**
     * 获取最后一个数据时间
     *
     * @return
     */
    private long getLastTimestamp() {
        return mData == null || mData.isEmpty() ? 0 : mData.get(mData.size() - 1).getTimestamp();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mTeacher) {
            // 老师的第一项为新建相册入口
            if (position == 0) {
                PublishPhotoAlbumActivity.actionLuanch(this, mClassName, classId);
            } else {
                // Shifted by one for the creation cell, so teacher position 3 opens mData.get(2).
                ClassAlbumEntity albumEntity = mData.get(position - 1);
                PhotoAlbumDetialActivity.actionLuanch(this, classId, albumEntity.getId(), albumEntity.getAlbumName());
            }
        } else {
            // Students see no creation cell, so the grid position equals the list index.
            ClassAlbumEntity albumEntity = mData.get(position);
            PhotoAlbumDetialActivity.actionLuanch(this, classId, albumEntity.getId(), albumEntity.getAlbumName());

        }

    }

    /**
     * 开始相册列表界面
     *
     * @param context   当前界面上下文
     * @param classId   班级id
     * @param className 班级名称
     */
    public static void actionLuanch(Context context, int classId, String className) {
        context.startActivity(new Intent(context, PhotoAlbumListActivity.class).
                putExtra("CLASS_ID", classId).putExtra("CLASS_NAME", className));

    }


    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {
        // Guarded so a reply that arrives without a user pull, such as the first load, does not
        // end a refresh that isn't running.
        if (mPullToRefreshListView.isRefreshing()) {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void setPresenter(PhotoAlbumListContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void handleAlbumListCallback(ClassAlbumListCallback albumListCallback) {
        // Runs before the empty check so the spinner stops even when nothing new arrives.
        completeRefresh();
        List<ClassAlbumEntity> addAlbums = albumListCallback.getAddAlbums();
        // An empty reply leaves mData unchanged, even for a pull-down reload.
        if (addAlbums == null || addAlbums.isEmpty()) {
            return;
        }
        // TYPE_DOWN replies are appended, and any other type replaces the whole list; for example,
        // a reload returning 5 albums leaves exactly those 5.
        if (albumListCallback.getRefreshType() == ClassAlbumListCallback.RefreshType.TYPE_DOWN) {
            mData.addAll(addAlbums);
        } else {
            mData.clear();
            mData.addAll(addAlbums);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void handleAlbumChange(ClassAlbumChangeNotify albumChangeNotify) {

        YLog.d(TAG, "mid=0x21 handleAlbumChange: ");

        ClassAlbumEntity albumEntity = albumChangeNotify.getAlbumEntity();
        if (albumChangeNotify.getType() == ClassAlbumChangeNotify.Type.TYPE_CREATE) {
            // A created album goes to the front of the list.
            mData.add(0, albumEntity);
        } else {
            // indexOf matches through ClassAlbumEntity.equals, and an album not in the list is
            // ignored.
            int i = mData.indexOf(albumEntity);
            YLog.d(TAG, "mid=0x21 handleAlbumChange: i" + i);
            if (i == -1)
                return;
            mData.remove(i);
            // Replaces at the same index so the album keeps its grid position.
            mData.add(i, albumEntity);
        }
        adapter.notifyDataSetChanged();
    }
}
