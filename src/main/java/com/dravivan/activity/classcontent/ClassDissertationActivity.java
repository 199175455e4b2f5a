/*
 * Lists a class's topic entries with load-more paging. onCreate reads the class extras, builds the
 * list, creates the load-more listener and requests the first page with timestamp 0. One callback
 * handles every page. It appends the entries, then attaches or removes the load-more listener
 * depending on page size. So paging starts only after a first page of at least 9 entries has
 * arrived.
 */
package com.dravivan.activity.classcontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.dravivan.adapter.ClassDissertationAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.DivItemDecoration;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.DissertationEntity;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ClassDissertationActivity extends BaseActivity {
    private int mClassID;
    private String mClassName;
    private SuperRecyclerView mRecyclerView;
    private List<DissertationEntity> mData = new ArrayList<>();
    private OnMoreListener mOnMoreListener;
    private ClassDissertationAdapter mAdapter;

    public static void actionLuanch(Context context, int classID, String className) {
        context.startActivity(new Intent(context, ClassDissertationActivity.class).putExtra("CLASS_ID", classID).putExtra("CLASS_NAME", className));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_dissertation);

        // Falls back to -1 when the launching Intent has no CLASS_ID.
        mClassID = getIntent().getIntExtra("CLASS_ID", -1);
        mClassName = getIntent().getStringExtra("CLASS_NAME");
        initView();
        initEvent();
        YueyunClient.getClassSercice().reqClassDissertationList(mClassID, 0L, mNotifyCallBack);
    }

    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle("班级专题");
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecyclerView = (SuperRecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DivItemDecoration(2, false));
        // -1 is MATCH_PARENT, so the load-more progress row spans the full width.
        mRecyclerView.getMoreProgressView().getLayoutParams().width = -1;
        ((TextView) mRecyclerView.findViewById(R.id.tvEmpty)).setText("没有班级专题噢...");
        mAdapter = new ClassDissertationAdapter(this);
        mAdapter.setData(mData, true);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initEvent() {
        // Only created here, not attached. The response callback attaches it after a full page.
        mOnMoreListener = new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                YueyunClient.getClassSercice().reqClassDissertationList(mClassID, getLastTimestamp(), mNotifyCallBack);
            }
        };
    }

    private long getLastTimestamp() {
        // Paging cursor is the timestamp of the last loaded entry, or 0 when mData is empty, which
        // repeats the first request.
        return mData != null && !mData.isEmpty() ? mData.get(mData.size() - 1).getTimestamp() : 0L;
    }

    private INotifyCallBack<UIData> mNotifyCallBack = new INotifyCallBack<UIData>() {
        @Override
        public void notifyCallBack(UIData data) {
            // The loading-more state is cleared and its row hidden on every response, so a failed
            // page can be asked for again.
            mRecyclerView.setLoadingMore(false);
            mRecyclerView.hideMoreProgress();
            // On failure nothing is appended and the load-more listener keeps its previous state.
            if (data.isRspSuccess()) {
                List<DissertationEntity> articals = (List<DissertationEntity>) data.getData();
                // A null list also leaves the load-more listener unchanged.
                if (articals != null) {
                    mData.addAll(articals);
                    mAdapter.notifyDataSetChanged();
                    // a short page means there is nothing more to load
                    if (articals.size() < 9) {
                        mRecyclerView.removeMoreListener();
                    } else {
                        mRecyclerView.setupMoreListener(mOnMoreListener, 1);
                    }
                }
            }
        }

    };
}
