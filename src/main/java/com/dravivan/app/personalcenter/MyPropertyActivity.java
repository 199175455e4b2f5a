/*
 * Shows the user's three currency counts and a paged list of property records. onCreate asks the
 * property service for the first page with cursor 0. Each reply arrives in notifyCallBack, which
 * notes the list size and hands the entity to handlerAddDatas; after a 300 ms delay on the
 * handler, that method appends the records and tells the adapter which range was inserted. The
 * scroll listener that asks for more pages is attached only after a page of 20 or more records
 * arrives. Each later request passes the time of the last loaded record as its cursor, and the
 * header counts are taken from the first page only.
 */
package com.dravivan.app.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.DivItemDecoration;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.property.entities.PropertyEntity;
import com.dravivan.sdklib.yueyunsdk.property.entities.PropertyInfo;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyPropertyActivity extends BaseActivity implements INotifyCallBack<UIData>, View.OnClickListener {

    private TextView mTvJin;
    private TextView mTvYin;
    private TextView mTvTong;
    private SuperRecyclerView mRecyclerView;
    private PropertyAdapter mAdapter;
    private OnMoreListener mOnMoreListener;
    private List<PropertyInfo> mData = new ArrayList<>();
    //第一页之后都不再设置积分
    private boolean isSetText = true;

    /**
     * Created along with the activity on the main thread, so the runnables posted to it update
     * views on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Delay in milliseconds between a reply arriving and its records being applied to the list.
     */
    public static final long NOTIFY_WAIT_TIME = 300;

    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity.getBaseContext(), MyPropertyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableSystemBarTint();
        setContentView(R.layout.activity_my_property);
        initView();
        initEvent();
        // Cursor 0 asks for the first page; getLastTimestamp also returns 0 while the list is
        // empty.
        YueyunClient.getPropertySercice().reqMyProperty(0, this);
    }

    private void initView() {
        mTvJin = (TextView) findViewById(R.id.tv_jin);
        mTvYin = (TextView) findViewById(R.id.tv_yin);
        mTvTong = (TextView) findViewById(R.id.tv_tong);
        ImageView image = (ImageView) findViewById(R.id.image);
        if (YueyunConfigs.isAreaCustomization()) {
            image.setBackgroundResource(R.drawable.kg_my_property_bg);
        } else {
            image.setBackgroundResource(R.drawable.xuehao_my_property_bg);
        }
        findViewById(R.id.iv_finsh).setOnClickListener(this);
        mRecyclerView = (SuperRecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //控制间隙
        mRecyclerView.addItemDecoration(new DivItemDecoration(2, false));
        mRecyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mAdapter = new PropertyAdapter();
        mAdapter.setData(mData);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    public void notifyCallBack(UIData data) {
        // The size is read when the reply arrives, before the delayed append, so it becomes the
        // start index of the inserted range.
        int sizeBefore = mData.size();//之前集合 size
        PropertyEntity propertyEntity = (PropertyEntity) data.getData();
        handlerAddDatas(sizeBefore, propertyEntity);
    }

    private void initEvent() {
        // Only built here; it is not attached until handlerAddDatas sees a full page.
        mOnMoreListener = new OnMoreListener() {

            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // From here on, replies are handled as later pages and leave the three count
                // fields unchanged.
                isSetText = false;
                mRecyclerView.showMoreProgress();
                // The cursor is the time of the last loaded record; the reply comes back through
                // notifyCallBack.
                YueyunClient.getPropertySercice().reqMyProperty(getLastTimestamp(), MyPropertyActivity.this);

            }
        };
    }


    private long getLastTimestamp() {
        return (mData != null && !mData.isEmpty()) ? mData.get(mData.size() - 1).getTime() : 0;
    }

    private void handlerAddDatas(final int sizeBefore, PropertyEntity entity) {
        final PropertyEntity propertyEntity = entity;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null entity ends paging: loading stops and the more-listener is removed, so no
                // further page requests are made.
                if (propertyEntity == null) {//没有数据了
                    mRecyclerView.setLoadingMore(false);
                    mRecyclerView.removeMoreListener();
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (isSetText) {
                        mTvJin.setText(propertyEntity.getGoldCount() + "");
                        mTvYin.setText(propertyEntity.getSceatCount() + "");
                        mTvTong.setText(propertyEntity.getKlenieMuenzeCount() + "");
                    }
                    ArrayList<PropertyInfo> infos = propertyEntity.getInfoArrayList();
                    mData.addAll(infos);
                    mAdapter.addDatas(infos);
                    mRecyclerView.setLoadingMore(false);
                    // Example: with 20 records loaded and 20 more arriving, items 20 to 39 are
                    // reported as inserted starting at sizeBefore 20.
                    mAdapter.notifyItemRangeInserted(sizeBefore, infos.size());
                    // A page shorter than 20 items is taken as the last one. The more-listener is
                    // removed, so no new request is armed.
                    if (infos.size() < 20) {//没满一页，不会在询问触发加载更多了
                        mRecyclerView.setLoadingMore(false);
                        mRecyclerView.removeMoreListener();
                    } else {
                        // A full page re-arms the listener, with 1 passed as the library's item
                        // threshold.
                        mRecyclerView.setupMoreListener(mOnMoreListener
                                , 1);
                    }

                }
            }
        }, NOTIFY_WAIT_TIME);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_finsh) {
            finish();
        }
    }
}
