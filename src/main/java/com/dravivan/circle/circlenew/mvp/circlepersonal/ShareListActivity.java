/*
 * Shows one user's shared circle posts in a pull-to-refresh list, with a header holding that
 * user's avatar and nickname. onCreate reads the user id from the intent and creates the presenter
 * before building the views, because the header needs the presenter for the nickname. It then
 * requests the first page. Presenter callbacks arrive in the handle* methods. Each one ignores
 * data for other users, changes mData and then passes the whole list back to the adapter. Pulling
 * down reloads from the newest post, and pulling up asks for posts older than the last one shown.
 * onDestroy recycles the presenter so callbacks stop reaching this screen.
 */
package com.dravivan.circle.circlenew.mvp.circlepersonal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.circle.R;
import com.dravivan.circle.circlenew.adapter.ShareListAdapter;
import com.dravivan.circle.circlenew.mvp.circledetail.CircleDetailActivity;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleListCallback;
import com.dravivan.sdklib.yueyunsdk.circle.entities.UserCircleUpdateNotify;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 该部分 才用MVP框架 将业务逻辑与UI 界面分离
 */
public class ShareListActivity extends BaseActivity implements View.OnClickListener ,ShareListContract.View{

    private static final String TAG = ShareListActivity.class.getSimpleName();

    private TextView emptyView;

    private View headView;
    private TextView mNickView;
    private ImageView ivHead;
    private PullToRefreshListView pullToRefreshListView;
    private ShareListAdapter circleAdapter;

    /**
     * Holds the list contents for every handler below; after each change the whole list is handed
     * to the adapter through setDataSource.
     */
    private List<CircleEntity> mData = new ArrayList<>();

    /**
     * Read from the "USER_ID" extra and 0 when that extra is absent; it selects which callbacks
     * this screen accepts.
     */
    private int userId ;

    private ShareListContract.Presenter presenter;

    private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The ListView has a header view, so the item comes from the parent's adapter, which
            // accounts for the header offset; tapping the header yields null, and the check below
            // ignores that tap.
            CircleEntity homeWork = (CircleEntity) parent.getAdapter().getItem(position);
            if (homeWork == null) {
                return;
            }
            CircleDetailActivity.actionLuanch(ShareListActivity.this, homeWork.getCircleId());
        }
    };

    /**
     * 请求刷新数据
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            presenter.loadUserShareListUp(userId);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Passes the publish time of the last shown post so the next page continues after it,
            // or 0 when the list is empty.
            presenter.loadUserShareListDown(userId, getLastTimestamp());
        }
    };

    @Override
    public void handleCircleListCallback(CircleListCallback circleListCallback) {
        //过滤非自己需要  关注 的消息
        CircleListCallback.CircleType circleType = circleListCallback.getCircleType();
        // The circle service is shared, so only personal lists for this screen's user are handled
        // and every other callback is ignored.
        if(circleType == CircleListCallback.CircleType.TYPE_PERSONAL &&
                circleListCallback.getUserId() == userId) {
            CircleListCallback.RefreshType refreshType = circleListCallback.getRefreshType();

            List<CircleEntity> addCircles = circleListCallback.getAddCircles();
            if (addCircles != null && !addCircles.isEmpty()) {
                handleCirclesChange(addCircles, refreshType);

                circleAdapter.setDataSource(mData);
                setEmptyView();
                refreshCompleted();
                // A page of fewer than 10 posts is treated as the end of the list, so pulling from
                // the end is turned off; for example, 7 posts give PULL_FROM_START, while 10 keep
                // BOTH.
                if(addCircles.size()<10){
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else{
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            } else {
                // An empty result still stops the refresh spinner, shows the empty tip if nothing
                // is listed and turns off pulling from the end.
                refreshCompleted();
                setEmptyView();
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    @Override
    public void handleUserCircleUpdate(UserCircleUpdateNotify data) {
        //过滤非自己需要  关注 的消息
        if (data.getUserId() == userId){
            // indexOf compares with CircleEntity.equals; a circle not in the list leaves mData
            // unchanged, but the adapter is refreshed anyway.
            int index = mData.indexOf(data.getCircle());
            if (index >= 0) {
                mData.set(index, data.getCircle());
            }
            circleAdapter.setDataSource(mData);
        }
    }

    /**
     * 根据刷新方向合并新加载的动态
     */
    private void handleCirclesChange(List<CircleEntity> addCircles, CircleListCallback.RefreshType refreshType) {
        // TYPE_DOWN appends an older page after the current posts, and TYPE_UP replaces the whole
        // list with the newest page; any other type leaves mData unchanged.
        if (refreshType == CircleListCallback.RefreshType.TYPE_DOWN) {
            mData.addAll(addCircles);
        } else if (refreshType == CircleListCallback.RefreshType.TYPE_UP) {
            mData.clear();
            mData.addAll(0, addCircles);
        }
    }

    private long getLastTimestamp() {

        // For example, if the last post has pubTime 1000, the result is 1000; an empty list gives
        // 0.
        return (mData == null || mData.isEmpty()) ? 0 : mData.get(mData.size() - 1).getPubTime();
    }

    @Override
    public void handleCircleChange(CircleChangeNotify circleChangeNotify) {
        if (circleChangeNotify.getType() == CircleChangeNotify.Type.DELETE) {
            handleDeletedCircle(circleChangeNotify.getCircle());
            circleAdapter.setDataSource(mData);
        } else if (circleChangeNotify.getType() == CircleChangeNotify.Type.ADD) {

        }
    }




    /**
     * Removal matches the entity by equals; the empty tip is recomputed only when the list was
     * non-empty beforehand.
     */
    private void handleDeletedCircle(CircleEntity circleId) {
        if (!mData.isEmpty()) {
            mData.remove(circleId);
            setEmptyView();
        }
    }

    private void setEmptyView() {
        if (mData == null || mData.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The extra key must match the one read in onCreate.
     */
    public static void actionLunch(Context context, int userId) {
        context.startActivity(new Intent(context, ShareListActivity.class).putExtra("USER_ID", userId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circlelist_layout);

        // The presenter must exist before initViews, because loadUserInfo calls
        // presenter.getUserNick; creating it also registers the change notifications.
        presenter = new ShareListPresenter(this);

        userId = getIntent().getIntExtra("USER_ID",0);



        initTitle();
        initViews();
        // Runs after initViews because the list callback touches emptyView, the adapter and the
        // refresh view.
        loadData();
    }

    private void initViews() {
        emptyView = (TextView) findViewById(R.id.empty_tip_txt);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        pullToRefreshListView.setShowIndicator(false);
        // Starts with pulling allowed both ways; handleCircleListCallback narrows this by the size
        // of each page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(refreshListener);

        ListView listView = pullToRefreshListView.getRefreshableView();
        // The ListView is passed as parent only for layout params; attach is false because
        // addHeaderView adds the view.
        headView = LayoutInflater.from(this).inflate(R.layout.header_circle_green, listView, false);
        headView.findViewById(R.id.circle_empty_tip).setVisibility(View.GONE);
        listView.addHeaderView(headView);

        loadUserInfo();

        circleAdapter = new ShareListAdapter();
        listView.setOnItemClickListener(mOnItemClick);
        listView.setAdapter(circleAdapter);
    }

    @Override
    protected void onDestroy() {

        // Recycling unregisters the notifications and detaches this view, so callbacks that arrive
        // late are dropped.
        if (presenter != null) {
            presenter.recycle();
            presenter = null;
        }
        super.onDestroy();
    }

    private void initTitle() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.str_title_album));
        titleModule.setActionLeftIcon(R.drawable.icon_back);

        titleModule.setEvent(this);
    }


    private void loadData() {
        // The progress dialog is closed by hideLoading when the presenter receives the list
        // result, whether it succeeded or failed.
        showProgress(getString(R.string.load_wait));
        presenter.loadUserShareListUp(userId);
    }


    private void refreshCompleted() {
        // The first load from loadData is not a pull refresh, so onRefreshComplete is called only
        // while a refresh is running.
        if (pullToRefreshListView.isRefreshing()) {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    private void loadUserInfo() {
        mNickView = (TextView) headView.findViewById(R.id.tv_nick);
        ivHead = (ImageView) headView.findViewById(R.id.iv_head);
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo viewer opens only if a picture stored under this user id exists.
                if(YFileHelper.isPictureExist(String.valueOf(userId))){
                    ArrayList<String> files = new ArrayList<String>();
                    files.add(String.valueOf(userId));
                    PhotoDisplayActivity.jumpForResult(ShareListActivity.this, 0, files, String.valueOf(3));
                }
            }
        });

        updateHeaderView(String.valueOf(userId), presenter.getUserNick(userId));
    }

    public void updateHeaderView(String headId, String nickName) {
        // headId is parsed back to an int; loadUserInfo passes String.valueOf(userId).
        String url = YFileHelper.getHeadFileId(Integer.parseInt(headId));
        YImageLoader.getInstance().displayImage(url, ivHead);
        mNickView.setText(nickName);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Clicks routed to this listener by the title module and the views are dispatched by view
        // id.
        if (id == R.id.left_img_event_layout) {
            finish();
        }else if(id == R.id.head){
            ArrayList<String> files = new ArrayList<String>();
            files.add(String.valueOf(userId));
            PhotoDisplayActivity.jumpForResult(this, 0, files, String.valueOf(3));
        }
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
    public void showError(int error) {
        showErrorToast(error);
    }

    @Override
    public void showMsg(String msg) {
        showTip(msg);
    }
}
