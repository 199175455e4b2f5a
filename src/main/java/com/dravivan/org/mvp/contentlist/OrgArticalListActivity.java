/*
 * Shows one organisation's article list with pull-to-refresh in both directions, reading the org
 * id and name from the launching Intent. onCreate reads the extras, lets OrgArticalListPresenter
 * attach itself through setPresenter, builds the views and starts the first load; the presenter's
 * callbacks then fill mData, which the inner adapter renders. Pushed articles and org disband
 * notices also arrive through the presenter, and onDestroy recycles it so its SDK listeners are
 * removed. The bottom buttons publish (members only, with a choice between a new article and
 * drafts), open the member list or open the org detail page.
 */
package com.dravivan.org.mvp.contentlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.utils.Foreground;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.articaldrafts.ArticalDraftsActivity;
import com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity;
import com.dravivan.org.mvp.newcontentpub.OrgArticalEditActivity;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.org.mvp.orgdetail.OrgNewDetailActivity;
import com.dravivan.org.mvp.orguserlist.OrgMemberListActivity;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.artical.entities.Artical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArticalListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class OrgArticalListActivity extends BaseActivity
        implements OrgArticalListContract.View, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private static final String TAG = OrgArticalListActivity.class.getSimpleName();

    /**@intent传入的机构id:ORG_ID*/
    public static final String ORG_ID = "ORG_ID";
    /**@intent传入的机构名称:ORG_NAME*/
    public static final String ORG_NAME = "ORG_NAME";

    private PullToRefreshListView pullToRefreshListView;
    private OrgArticalListAdapter adapter;
    private OrgArticalListContract.Presenter presenter;
    /**
     * Backing list for the adapter in display order; it is cleared on a pull-down refresh and
     * appended to on a pull-up, and its last item's pubTime is the cursor for the next page.
     */
    private List<OrgArtical> mData = new ArrayList();

    /**
     * Set when a disband notice for this org arrives while the screen is not in front; onResume
     * then finishes the activity.
     */
    private boolean orgNotExist = false;//机构不存在
    private String orgId;
    private String orgName;
    /**@跳转至机构文章列表*/
    public static void actionLuanch(Context context,String orgId,String orgName){
        context.startActivity(new Intent(context,OrgArticalListActivity.class)
        .putExtra(ORG_ID,orgId)
        .putExtra(ORG_NAME,orgName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_artical_list);
        // Order matters: the org id must be read before anything loads, the presenter must be
        // attached before loadData uses it, and the views must exist before a list callback
        // touches the adapter or the list.
        getIncomingData();
        new OrgArticalListPresenter(this);
        initTitle();
        initViews();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes on return when the org was disbanded while this screen was in the background.
        if (orgNotExist) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_img_event_layout) {
            finish();
        } else if(v.getId() == R.id.right_img_event_layout){
            OrgDetailActivity.actionLuanch(this, orgId);
        }else if(v.getId() == R.id.org_publish){
            // Only members may publish; membership is asked from the presenter on each click
            // rather than cached.
            if(isUser()){
                if (presenter.queryDraftsCount()==0) {//草稿数量为0直接跳转新建界面
                    enterArticalEdit();
                }else {//草稿数量不为0弹窗选择
                    String[] stringItems = {getString(R.string.new_artical),getString(R.string.publish_drafts)};
                    final DialogUtil.DialogParams params = new DialogUtil.DialogParams(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.item1) {
                                /**@新建正文*/
                                enterArticalEdit();
                            } else if (v.getId() == R.id.item2) {
                                /**@跳转至发布草稿界面*/
                                Intent intent = new Intent(OrgArticalListActivity.this, ArticalDraftsActivity.class);
                                // Same extras as enterArticalEdit except NEW_ARTICAL, so the
                                // drafts screen gets this org as the work id.
                                intent.putExtra("PUB_TYPE", 81);
                                intent.putExtra("strWorkId", orgId);
                                OrgArticalListActivity.this.startActivity(intent);
                            }
                        }
                    }, stringItems);
                    DialogUtil.showYMenuDialog(this,params,true);
                }
            }else {
                Toast.makeText(this,R.string.no_publish_permission,Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.org_interaction) {
            OrgMemberListActivity.actionLaunch(this,orgId,null);
        } else if (v.getId() == R.id.org_detail) {
            // ProductConfig.isZijin chooses between the two detail screens; the title bar's right
            // button always opens OrgDetailActivity.
            if(ProductConfig.isZijin()){
                OrgNewDetailActivity.actionLuanch(this,orgId);
            }else {
                OrgDetailActivity.actionLuanch(this,orgId);
            }
        }
    }
    /**@查看是否机构成员*/
    public boolean isUser(){
        return presenter.isMember(orgId);
    }

    public void loadData() {
        // Shows a progress dialog that the presenter's list callback dismisses on success or
        // failure.
        showProgress(R.string.load_wait);
        presenter.loadOrgArticalUp(orgId);
    }
    /**@跳入文章编辑页面*/
    private void enterArticalEdit() {
        Intent intent = new Intent(this, OrgArticalEditActivity.class);
        intent.putExtra("PUB_TYPE", 81);
        intent.putExtra("strWorkId", orgId);
        intent.putExtra("NEW_ARTICAL", true);
        startActivity(intent);

    }

    private void initTitle(){
        TitleModule titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(orgName);
        titlemodule.setActionLeftIcon(R.drawable.icon_back);
        titlemodule.setEvent(this);
    }

    private void initViews() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        pullToRefreshListView.setShowIndicator(false);
        // Both directions are enabled at first; handleOrgArticalListCallback narrows this to
        // pull-down only once a page returns fewer than 10 items.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);
        TextView emptyView =  (TextView) findViewById(R.id.empty_tip_txt);
        pullToRefreshListView.setEmptyView(emptyView);
        pullToRefreshListView.setDividerPadding(5);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one past the data index, so the first row, position 1,
                // reads mData.get(0); rows whose article has no URL do nothing.
                Artical artical = mData.get(position - 1);
                if (!TextUtils.isEmpty(artical.getUrl())) {
                    OrgArticleDetailActivity.actionLuanch(OrgArticalListActivity.this, artical.getContentId(),
                            artical.getTitle(),artical.getLogo(), artical.getUrl());
                }
            }
        });
        ListView listView = pullToRefreshListView.getRefreshableView();
        adapter = new OrgArticalListAdapter();
        listView.setAdapter(adapter);

        View orgPublish = findViewById(R.id.org_publish);
        orgPublish.setOnClickListener(this);

        View orgInteraction = findViewById(R.id.org_interaction);
        orgInteraction.setOnClickListener(this);

        View orgDeatil = findViewById(R.id.org_detail);
        orgDeatil.setOnClickListener(this);

    }

    private void getIncomingData(){
        orgId = getIntent().getStringExtra(ORG_ID);
        orgName = getIntent().getStringExtra(ORG_NAME);
    }

    @Override
    public void showError(int errorCode){
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {
        // Only ends the refresh animation when one is running, so results from the initial
        // loadData, which starts no pull, leave the widget alone.
        if(pullToRefreshListView != null && pullToRefreshListView.isRefreshing()){
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void setPresenter(OrgArticalListContract.Presenter presenter) {
       this.presenter = presenter;
    }

    @Override
    public void handleOrgArticalPush(OrgArtical artical) {
        // Ignores pushes for other orgs. A pushed article equal to one already listed replaces it
        // in place, found with indexOf and so with OrgArtical.equals: for [A, B, C] and a new B',
        // B' lands at index 1, giving [A, B', C]; an unknown article goes to the top.
        if (orgId.equals(artical.getOrgId())) {
            int i = mData.indexOf(artical);
            if (i != -1) {
                mData.remove(artical);
                mData.add(i, artical);
            } else {
                mData.add(0, artical);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleOrgArticalListCallback(OrgArticalListCallback orgArticalListCallback) {
         // Results for another org are ignored.
         if (orgId.equals(orgArticalListCallback.getOrgId())) {
             List<OrgArtical> contents = orgArticalListCallback.getContents();
             OrgArticalListCallback.RefreshType refreshType = orgArticalListCallback.getRefreshType();
             // A REFRESH_UP result replaces the list; any other refresh type is appended after the
             // existing items. Null contents count as an empty page.
             if (refreshType == OrgArticalListCallback.RefreshType.REFRESH_UP) {
                 mData.clear();
             }
             if (contents != null) {
                 mData.addAll(contents);
             }
             adapter.notifyDataSetChanged();
             // A page of 10 or more items keeps pull-up enabled; with 7 items the mode becomes
             // PULL_FROM_START and no further page is requested until a pull-down refresh returns
             // 10 or more again.
             if (contents != null && contents.size() >= 10) {
                 pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
             } else {
                 pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
             }
         }
      }

    @Override
    public void handleOrgChange(OrgChangeNotify orgChangeNotify) {
        // Reacts only to a disband of this org. In front, the user confirms a dialog before the
        // screen closes; otherwise orgNotExist defers the close to onResume.
        if (orgChangeNotify.getType() == OrgChangeNotify.Type.DISBAND) {
            if (orgChangeNotify.getOrgEntity().getOrgId().equals(orgId)) {
                if (Foreground.isForeground(getLocalClassName())) {
                    mDialogHelper.showAlertConfirmTip(this, getString(R.string.org_has_been_dismissed), new DialogListener() {
                        @Override
                        public void onDialogClick(View view) {
                            OrgArticalListActivity.this.finish();
                        }
                    });
                } else {
                    orgNotExist = true;
                }
            }

        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        presenter.loadOrgArticalUp(orgId);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // getLastArticalTimestamp needs at least one item, so an empty list falls back to a full
        // reload instead of paging.
        if (mData.isEmpty()) {
            presenter.loadOrgArticalUp(orgId);
            return;
        }
        long lastCategoryTime = getLastArticalTimestamp();
        presenter.loadOrgArticalDown(orgId, lastCategoryTime);
    }

    private long getLastArticalTimestamp() {
        // Precondition: mData is not empty; the last item's pubTime is the paging cursor passed to
        // loadOrgArticalDown.
        long lastTime = mData.get(mData.size() - 1).getPubTime();
        return lastTime;
    }

    @Override
    public void onDestroy() {
        // Recycling first unregisters the presenter's SDK listeners and detaches this view, so no
        // callback reaches it after destruction; the presenter field is cleared as well.
        presenter.recycle();
        setPresenter(null);
        super.onDestroy();
    }

    private class OrgArticalListAdapter extends BaseAdapter{

        /**
         * Placeholder image options shared by every row's thumbnail load.
         */
        private DisplayImageOptions options = new DisplayImageOptions();
        {
            options.setPlaceHolderResId(R.drawable.icon_photo_placeholder);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position itself as the id, so ids are not stable across list changes.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row gets its ViewHolder, which stores itself as the view's tag; recycled
            // rows reuse that holder through getTag, so the findViewById lookups run once per row
            // view.
            if(convertView == null){
                convertView = LayoutInflater.from(OrgArticalListActivity.this).inflate(R.layout.item_artical_default,parent,false);
                new ViewHolder(convertView);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            Artical artical = mData.get(position);
            viewHolder.tvPubTime.setText(DateUtil.format(artical.getPubTime(),"yyyy-MM-dd HH:mm"));
            viewHolder.tvTitle.setText(artical.getTitle());

            YImageLoader.getInstance().displayThumbImage(artical.getLogo(),viewHolder.ivLogo,options);
            return convertView;
        }

        class ViewHolder{
            ImageView ivLogo;
            TextView tvTitle;
            TextView tvPubTime;

            ViewHolder(View rootView){
                ivLogo = (ImageView) rootView.findViewById(R.id.iv_artical_logo);
                tvPubTime = (TextView) rootView.findViewById(R.id.tv_artical_pub_time);
                tvTitle = (TextView) rootView.findViewById(R.id.tv_artical_title);

                rootView.setTag(this);
            }
        }
    }
}
