/*
 * Shows the current user's published articles in a list, with a centered hint when there are none,
 * and opens the article detail screen when a row is tapped. onCreate first builds a
 * MyPubContentPresenter, which hands itself back through setPresenter. It then sets up the title
 * bar, the list and its adapter. Last, it loads data by asking the presenter for the user's id and
 * that user's contents. The loaded list is stored in mList and given to the adapter, so click
 * positions and rows come from the same list.
 */
package com.dravivan.org.mvp.mypubcontent;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailLinkActivity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的发表页面
 */

public class MyPubContentActivity extends BaseActivity implements MyPubContentContract.View {

    private MyPubContentContract.Presenter presenter;
    private TitleModule titlemodule;

    private int selfId;
    /**
     * Replaced by the presenter's result in initData, and the click listener reads this field at
     * click time, so after loading it indexes the same list the adapter shows.
     */
    private List<OrganizeContent> mList = new ArrayList<>();
    private ListView listView;
    private MyPubContentAdapter mAdapter;
    private TextView nullHint;


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is used directly as an index into mList, which matches the adapter
            // because both hold the same list.
            OrganizeContent organizeContent = mList.get(position);
            OrgContentDetailLinkActivity.actionLuanch(MyPubContentActivity.this, organizeContent
                    .getName(),
                    organizeContent.getLogoId(), organizeContent.getLinkUrl(), organizeContent
                            .getOrgId(),
                    organizeContent.getOrgnizeName());
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pub_content);

        // the presenter registers itself through setPresenter
        new MyPubContentPresenter(this);
        initTitle();
        // initViews must run before initData, because initData calls mAdapter.setData. Both need
        // the presenter built just above.
        initViews();
        initData();
    }

    private void initViews() {

        nullHint = (TextView) findViewById(R.id.null_hint);
        nullHint.setText(getString(R.string.you_have_no_article_yet));
        nullHint.setTextSize(18);
        nullHint.setGravity(Gravity.CENTER);
        nullHint.setTextColor(ContextCompat.getColor(this, R.color.color_b1b1b1));

        listView = (ListView) findViewById(R.id.list);
        // While the adapter reports zero items, the list shows nullHint in place of rows.
        listView.setEmptyView(nullHint);

        listView.setOnItemClickListener(onItemClickListener);
        mAdapter = new MyPubContentAdapter(this, mList);
        listView.setAdapter(mAdapter);

    }

    @Override
    protected void onDestroy() {
        // The presenter drops its view reference first, then the activity drops the presenter.
        presenter.recycle();
        setPresenter(null);
        super.onDestroy();
    }

    /**
     * 初始化数据，获取发表的文章
     */
    private void initData() {
        selfId = presenter.getSelfId();
        mList = presenter.queryContentsByUserId(selfId);
        // setData only swaps the list reference, so this explicit notify is what redraws the rows.
        mAdapter.setData(mList);
        mAdapter.notifyDataSetChanged();

    }

    private void initTitle() {
        titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.my_topic));
        titlemodule.setActionLeftIcon(R.drawable.icon_back);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon closes the screen.
                finish();
            }
        });
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(MyPubContentContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
