/*
 * Shows the user's saved collection entries in a pull-to-refresh list, with an edit mode for
 * deleting several at once. Creation builds the presenter, then loads the first page. Pulling from
 * the start asks for entries relative to the first item's time. Pulling from the end asks for
 * older ones relative to the last item's time. Results come back through handleGetCollectionList,
 * which replaces or appends to mList, the list the adapter was built on. Add and remove
 * notifications move or drop single entries, and a removal that leaves few entries triggers a
 * fetch of older ones.
 */
package com.dravivan.circle.circlenew.mvp.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.circle.R;
import com.dravivan.circle.circlenew.adapter.CollectionAdapter;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionListCallback;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, CollectionContract.View, CollectionAdapter.OnDeleteBtnClickListener {
    private static final String TAG = MyCollectionActivity.class.getSimpleName();
    private PullToRefreshListView pullToRefreshListView;
    /**
     * The adapter is built on this list, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<CollectionEntity> mList = new ArrayList<>();
    private CollectionAdapter mAdapter;
    private Button mDeleteBtn;
    private CollectionContract.Presenter presenter;
    // True while an older-page load is waiting for its result.
    private boolean mLoadingOlder = false;

    public static void actionLuanch(Context context) {
        context.startActivity(new Intent(context, MyCollectionActivity.class));
    }

    /**
     * Once a removal leaves this many entries or fewer, an older page is fetched.
     */
    public static final int LACK_DATA_NUM =  5; //缺少数据临界点
    //标题
    TitleModule titlemodule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection_layout);
        // The presenter must exist before loadData runs.
        presenter = new CollectionPresenter(this);

        initTitle();
        initViews();
        loadData();
    }

    private void initViews() {
        TextView nullHint = (TextView) findViewById(R.id.null_hint);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        pullToRefreshListView.setShowIndicator(false);
        // Starts with pull-up off; it is turned on only after a page of at least 10 entries
        // arrives.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setEmptyView(nullHint);

        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(onItemClickListener);
        mAdapter = new CollectionAdapter(this, mList);
        mAdapter.setChooseModel(false);
        mAdapter.setOnDeleteBtnClickListener(this);
        listView.setAdapter(mAdapter);

        mDeleteBtn = (Button) findViewById(R.id.delete_btn);
        mDeleteBtn.setOnClickListener(this);
    }

    private void initTitle() {
        titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.my_collection));
        titlemodule.setActionLeftIcon(R.drawable.icon_back);
        titlemodule.setLeftEvent(this);
        titlemodule.setActionRightText(getString(R.string.edit));
        titlemodule.setRightEvent(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_img_event_layout) {
            finish();
        } else if (id == R.id.right_txt_event_layout) {
            // The toggle needs entries or an active edit mode, so an empty list cannot enter edit
            // mode but can still leave it.
            if (mAdapter.getCount() != 0 || mAdapter.getChooseModel()) {
                if (!mAdapter.getChooseModel()) {
                    mDeleteBtn.setVisibility(View.VISIBLE);
                    titlemodule.setActionRightText(getString(R.string.cancel));
                    mAdapter.setChooseModel(true);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mDeleteBtn.setVisibility(View.GONE);
                    titlemodule.setActionRightText(getString(R.string.edit));
                    mAdapter.setChooseModel(false);
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else if (id == R.id.delete_btn) {
            ArrayList<CollectionEntity> list = mAdapter.getArrayList();
            // An empty result from getArrayList means nothing was picked, so a toast asks the user
            // to choose an entry.
            if (list.size() == 0) {
                ToastUtils.showMessage("请选择要删除的文章哦");
            } else {
                // One delete request is sent per entry. mList is not touched here; entries leave
                // it when the change notification reaches handleCancelCollect.
                for (int i = 0; i < list.size(); i++) {
                    CollectionEntity collectionEntity = list.get(i);
                    presenter.reqDelCollectShare(collectionEntity.getCollectId());
                }
                // Edit mode ends as soon as the requests are sent, without waiting for their
                // results.
                titlemodule.setActionRightText(getString(R.string.edit));
                mAdapter.setChooseModel(false);
                mAdapter.notifyDataSetChanged();
                mDeleteBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRefreshDown();
    }

    private void loadRefreshDown() {
        long collTime = 0;
        // The anchor is 0 for an empty list, otherwise the first entry's time, with the refresh
        // flag true.
        if(!mList.isEmpty()){//下拉刷新
            collTime = mList.get(0).getCollectTime();
        }
        if(presenter != null){
            // Unlike loadListDown, this does not set mLoadingOlder.
            presenter.loadMyCollectionDown(collTime,true);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadListDown();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadData() {
        presenter.loadMyCollectionUp();
    }

    @Override
    protected void onDestroy() {
        if(presenter != null){
            presenter.recycle();
            presenter = null;
        }
        super.onDestroy();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored in edit mode, so selecting entries never opens them.
            if (!mAdapter.getChooseModel()) {
                // the list header occupies position 0
                CollectionEntity collectionEntity = (CollectionEntity) mAdapter.getItem(position - 1);
                Intent intent = new Intent();
                try {
                    // The detail screen is looked up by name at run time; if the lookup or launch
                    // throws, the error is logged and nothing opens.
                    intent.setClass(MyCollectionActivity.this, Class.forName("com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity"));
                    intent.putExtra("LINK_URL", collectionEntity.getUrl())
                            .putExtra("TITLE", collectionEntity.getTitle())
                            .putExtra("ARTICAL_ID", collectionEntity.getArticleId())
                            .putExtra("IS_SHOW_HEAD", false)
                            .putExtra("IS_SHOW_FOOT", false)
                            .putExtra("LOGO", collectionEntity.getLogo())
                            .putExtra("ORG_ID", collectionEntity.getOrgId());
                    startActivity(intent);
                } catch (Exception e) {
                    YLog.e(e);
                }
            }
        }
    };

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
        showTip(msg);
    }

    public void handleCancelCollect(CollectionEntity entity){
        mList.remove(entity);
        mAdapter.notifyDataSetChanged();
        // Example: with 6 entries, a removal leaves 5; since 5 is at most 5, an older page is
        // requested unless one is already pending. Emptying the list also resets the title text
        // and leaves edit mode.
        if(mList.size() <= LACK_DATA_NUM){
            if(mList.isEmpty()){
                titlemodule.setActionRightText(getString(R.string.edit));
                mAdapter.setChooseModel(false);
            }
            if(!mLoadingOlder){
                loadListDown();
            }
        }
    }

    private void loadListDown() {
        long collectTime = 0;
        if(!mList.isEmpty()){
            // The anchor is the last, oldest entry's time, or 0 when the list is empty.
            collectTime = mList.get(mList.size() - 1).getCollectTime();
        }
        if(presenter != null){
            // The flag is set only when a request actually goes out, and it is cleared by
            // completeRefresh or handleGetCollectionList.
            mLoadingOlder = true;
            presenter.loadMyCollectionDown(collectTime,false);
        }
    }

    public void handleCollect(CollectionEntity entity){
        // Removing first and then inserting at the top moves an entry that is already present
        // instead of duplicating it, as far as CollectionEntity equality matches them.
        mList.remove(entity);
        mList.add(0,entity);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleGetCollectionList(CollectionListCallback.RefreshType type, List<CollectionEntity> entityList) {
        mLoadingOlder = false;
        // A page of 10 or more entries turns on pull-up for older pages, and a shorter page turns
        // it off; for example, 10 gives both directions and 9 gives start only.
        if(entityList != null && entityList.size() >= 10){
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }else{
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        // TYPE_UP replaces the whole list; every other type appends the entries at the end.
        if(type == CollectionListCallback.RefreshType.TYPE_UP){//初始化加载
            mList.clear();
        }
        // A null or empty page adds nothing.
        if(entityList != null && !entityList.isEmpty()){
            mList.addAll(entityList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void completeRefresh() {
        // The presenter calls this before every list result, including errors, so a failed load
        // cannot leave mLoadingOlder stuck at true.
        mLoadingOlder = false;
        if(pullToRefreshListView.isRefreshing()){
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void handleCollectionChange(CollectionChangeNotify notify) {
        // Every type other than ADD is handled as a removal.
        if(notify.getType() == CollectionChangeNotify.Type.ADD){
            handleCollect(notify.getEntity());
        }else{
            handleCancelCollect(notify.getEntity());
        }
    }

    @Override
    public void onDeleteBtnClickListener(CollectionEntity entity) {
        // Deletes a single entry; the list changes only when the resulting change notification
        // arrives.
        presenter.reqDelCollectShare(entity.getCollectId());
    }

}
