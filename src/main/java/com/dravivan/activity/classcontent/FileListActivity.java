/*
 * Lists a class's files with pull-to-refresh in both directions. onCreate and a pull down ask the
 * presenter for a page with timestamp 0, and a pull up asks for the page after the last entry's
 * timestamp. handleFileList merges each arriving page into mData, the list the adapter also reads,
 * dropping ids already shown. A tap either opens the local copy or records its path in mWaitedPath
 * and starts a download, which handleFileDownload opens when that same path is reported back;
 * showError stops the spinner, drops a pending replace and shows a toast.
 */
package com.dravivan.activity.classcontent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravivan.adapter.FileListAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassFileEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;
import com.dravivan.view.FileContract;
import com.dravivan.view.FilePresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of a class, newest first, a page at a time (pull up for older ones). A tap opens the
 * file when it is here, or downloads it and opens it when the download is done. Only members may
 * open files.
 */
public class FileListActivity extends BaseActivity implements FileContract.View,
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    /**
     * Intent extra key that carries the class id from actionLuanch to onCreate.
     */
    private static final String CLASS_ID = "CLASS_ID";
    /** Files asked for a page. */
    private static final int PAGE = 10;

    private FileContract.Presenter mPresenter;
    private PullToRefreshListView mPullToRefreshListView;
    private FileListAdapter mAdapter;
    /**
     * Shared with the adapter by reference in initView, so it is changed in place and never
     * reassigned.
     */
    private final ArrayList<ClassFileEntity> mData = new ArrayList<>();
    private int mClassId;
    /** The path of the download this screen waits for, to open it when it arrives. */
    private String mWaitedPath;
    /** Whether the next page to arrive replaces the list (a pull down asked for it). */
    private boolean mReplaceOnArrival;

    public static void actionLuanch(Activity activity, int classId) {
        activity.startActivity(new Intent(activity.getBaseContext(), FileListActivity.class).putExtra(CLASS_ID, classId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        // Defaults to -1 when the activity is started without the CLASS_ID extra.
        mClassId = getIntent().getIntExtra(CLASS_ID, -1);
        // Constructing the presenter must hand it back through setPresenter, because initView and
        // the request below use mPresenter right away.
        new FilePresenter(this);
        initView();
        showProgress(getString(R.string.loading_class15));
        // Timestamp 0 asks for the same first page a pull down asks for.
        mPresenter.reqFileList(mClassId, 0, PAGE);
    }

    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.class_file_title_class15));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        mPullToRefreshListView.setShowIndicator(false);
        // BOTH enables the pull down (refresh from the top) and pull up (next page) callbacks
        // below.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(this);
        ListView listView = mPullToRefreshListView.getRefreshableView();
        // Shows the no-content view while mData is empty.
        listView.setEmptyView(findViewById(R.id.ll_no_content));
        mAdapter = new FileListAdapter(this);
        mAdapter.setData(mData);
        mAdapter.setPresenter(mPresenter);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Timestamp of the last shown entry, the anchor for the next page; an empty list gives 0, so a
     * pull up then makes the same request as a first load.
     */
    private long getLastTimestamp() {
        return mData.isEmpty() ? 0 : mData.get(mData.size() - 1).getTimestamp();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Set before the request so its answer clears the old rows; a pull up leaves it false, so
        // its page is appended.
        mReplaceOnArrival = true;
        mPresenter.reqFileList(mClassId, 0, PAGE);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mPresenter.reqFileList(mClassId, getLastTimestamp(), PAGE);
    }

    @Override
    public void handleFileList(List<ClassFileEntity> list) {
        mPullToRefreshListView.onRefreshComplete();
        // A null list keeps the old rows even after a pull down, yet the flag below is still
        // cleared.
        if (mReplaceOnArrival && list != null) {
            mData.clear();
        }
        mReplaceOnArrival = false;
        if (list != null) {
            // Example: with rows a and b shown, an arriving page of b and c adds only c, after the
            // existing rows.
            for (ClassFileEntity e : list) {
                if (!contains(e.getId())) {
                    mData.add(e);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan over mData, so merging a page of m files costs m times the rows shown; a null id
     * never counts as a match, so entries with null ids are always added.
     */
    private boolean contains(String id) {
        for (ClassFileEntity e : mData) {
            if (e.getId() != null && e.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh list has a header row at position 0.
        int index = position - ((ListView) parent).getHeaderViewsCount();
        // Ignores taps on header rows or on any position outside mData.
        if (index < 0 || index >= mData.size()) {
            return;
        }
        // Non-members get a toast and can neither open nor download.
        if (!mPresenter.isInThisClass(mClassId)) {
            ToastUtils.showMessage(getString(R.string.no_in_class));
            return;
        }
        ClassFileEntity entity = mData.get(index);
        // The same derived name is used for the local lookup below and for the download request.
        String name = YFileUtils.getFileNameByFileType(entity.getFileType(), entity.getFileID(), false, entity.getFileName());
        File file = new File(YFileHelper.getPathByName(name));
        if (file.exists()) {
            FileUtils.openFile(this, file);
        } else {
            // A later tap replaces this path, so only the most recently requested download opens
            // when it arrives.
            mWaitedPath = file.getAbsolutePath();
            showProgress(getString(R.string.downloading_class15));
            mPresenter.downLoadFile(entity.getFileID(), entity.getFileType(), false, name);
        }
    }

    @Override
    public void handleFileDownload(String path) {
        // Reports for any other path are ignored.
        if (path != null && path.equals(mWaitedPath)) {
            mWaitedPath = null;
            dismissProgress();
            FileUtils.openFile(this, new File(path));
        }
    }

    @Override
    public void showError(int errorCode) {
        mPullToRefreshListView.onRefreshComplete();
        // Cleared so that a page arriving after the failure is appended rather than replacing the
        // list.
        mReplaceOnArrival = false;
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void setPresenter(FileContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release what it holds once the screen is gone.
        if (mPresenter != null) {
            mPresenter.recycle();
        }
    }
}
