/*
 * Base list screen for one org's content, driven by a presenter that it creates in onCreateView.
 * There are two modes chosen by mIsHistory. In history mode, loads go through
 * presenter.loadContentUp and loadContentDown, and results are merged in
 * handleOrgContentListCallback. Otherwise, pushed content is read back synchronously from the
 * presenter. Every path ends in onDataLoadOk, which sorts mData newest first and shows or hides
 * the empty tip. Every path also ends in updateRefreshMode, which allows pulling up for older
 * items only while the oldest known index is above 1. Subclasses supply the adapter and item
 * clicks.
 */
package com.dravivan.org.mvp.contentlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.utils.Foreground;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.articaldrafts.ArticalDraftsActivity;
import com.dravivan.org.mvp.newcontentpub.OrgArticalEditActivity;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.org.mvp.orgdetail.OrgNewDetailActivity;
import com.dravivan.org.mvp.orguserlist.OrgMemberListActivity;
import com.dravivan.org.orgcontentlist.ShopActivity;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgContentListCallback;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class OrgContentListBaseFragment extends BaseFragment
        implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener,
        OrgContentListContract.View{

    private static final String TAG = OrgContentListBaseFragment.class.getSimpleName();


    public static final String WORK_ID = "strWorkId";
    public static final String PUB_TYPE = "PUB_TYPE";

    protected TextView emptyView;
    protected TitleModule titlemodule;
    protected ListView listView;
    protected PullToRefreshListView pullToRefreshListView;

    protected String orgId;
    protected String orgName;
    protected int orgType;
    protected boolean mIsHistory;

    /**
     * Holds only non-deleted items, sorted newest first by onDataLoadOk.
     */
    protected List<OrganizeContent> mData = new ArrayList<>();  //列表数据源
    /**
     * Deleted items are kept apart from the list only so that their indexes still count in
     * getLastIndex.
     */
    protected List<OrganizeContent> mInvalidData = new ArrayList<>();  //已删除的内容

    private OrgContentListContract.Presenter presenter;

    protected View publishView;
    protected View bottomButtons;
    protected View bottomDivider;
    protected View orgPublish;
    protected View orgInteraction;
    protected View orgDeatil;


    /**
     * Despite the field name, this orders by descending timestamp: an item with timestamp 200
     * sorts before one with 100, and equal stamps compare as 0.
     */
    Comparator<OrganizeContent> ascCompare = new Comparator<OrganizeContent>() {
        @Override
        public int compare(OrganizeContent lhs, OrganizeContent rhs) {
            return rhs.getTimeStamp() < lhs.getTimeStamp()?-1:(rhs.getTimeStamp() == lhs.getTimeStamp() ? 0:1);
        }
    };

    public boolean isUser(){
       return presenter.isMember(orgId);
    }

    @Override
    public void handleOrgContentPush(OrganizeContent content){

        // Pushes for other orgs are ignored. An existing equal entry is removed first, so the
        // pushed version replaces it instead of appearing twice.
        if(content!=null && orgId!=null && orgId.equals(content.getOrgnizeId()) ){
            int i = mData.indexOf(content);
            if(-1!= i){
                mData.remove(i);
            }
            mData.add(content);
            onDataLoadOk(mData);

            updateRefreshMode();
        }
    }

    @Override
    public void handleOrgChange(OrgChangeNotify orgChangeNotify) {
        // Reacts only to a disband of the org this list shows.
        if(orgChangeNotify.getType() == OrgChangeNotify.Type.DISBAND
                && orgChangeNotify.getOrgEntity().getOrgId().equals(orgId)){
            // A confirm dialog is shown only while the activity is in front; in the background it
            // finishes at once with no prompt.
            if (Foreground.isForeground(getActivity().getLocalClassName())) {
                mDialogHelper.showAlertConfirmTip(getActivity(), getString(R.string.org_has_been_dismissed), new DialogListener() {
                    @Override
                    public void onDialogClick(View view) {
                        getActivity().finish();
                    }
                });
            }else {
                getActivity().finish();
            }
        }
    }

    private void updateRefreshMode(){
        // A last index of 0 means no items, and 1 means the oldest item is already loaded, so only
        // pull-down is offered. Any other value also enables pull-up for older items.
        if(getLastIndex()==0||getLastIndex()==1) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }else{
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Returns the smaller non-zero index among the last elements of mData and mInvalidData,
     * treating 0 as "none". Example: mData ends at 20 and mInvalidData at 15, so the result is 15.
     * If mData ends at 0 and mInvalidData at 15, the result is still 15.
     */
    private int getLastIndex(){
        int result1 = 0;
        int result2 = 0;
        if(mData.size()>0){
            result1 = mData.get(mData.size()-1).getIndex();
        }
        if(mInvalidData.size()>0){
            result2 = mInvalidData.get(mInvalidData.size() - 1).getIndex();
        }

        if(result1!=0){
            if(result2 == 0 || result1 < result2){
                result2 = result1;
            }
        }

        return result2;

    }

    public OrgContentListBaseFragment() {

    }

    protected abstract BaseAdapter obtainAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.org_conlist_base_yueyun, container, false);
        root.setBackgroundResource(R.color.ui_background);

        // The result of the constructor is not kept. The next line reads presenter, which this
        // class assigns only in setPresenter, so the constructor must call it.
        new OrgContentListPresenter(this);

        // orgName is refreshed from the presenter before the title and the adapter use it.
        orgName = presenter.queryOrganizeName(orgId);
        initTitle(root);
        initViews(root, inflater);

        loadData();


        return root;
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void setPresenter(OrgContentListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void initTitle(View rootView) {
        titlemodule = new TitleModule(rootView.findViewById(R.id.title_container));
        titlemodule.setActionTitle(orgName);
        titlemodule.setActionLeftIcon(R.drawable.icon_back);
        // In history mode the detail icon is not added to the title.
        if(!mIsHistory) {
            titlemodule.setActionRightIcon(R.drawable.icon_org_to_detail);
        }
        titlemodule.setEvent(this);
    }

    private void initViews(View rootView, LayoutInflater inflater) {
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.act_list);
        pullToRefreshListView.setShowIndicator(false);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);

        listView = pullToRefreshListView.getRefreshableView();
        listView.setAdapter(obtainAdapter());
        emptyView = (TextView) rootView.findViewById(R.id.empty_tip_txt);

        publishView = rootView.findViewById(R.id.next_item);
        publishView.setOnClickListener(this);
        rootView.findViewById(R.id.img_btn).setOnClickListener(this);

        bottomButtons = rootView.findViewById(R.id.bottom_buttons);
        bottomDivider = rootView.findViewById(R.id.bottom_divider);
        orgPublish = rootView.findViewById(R.id.org_publish);
        orgPublish.setOnClickListener(this);
        orgInteraction = rootView.findViewById(R.id.org_interaction);
        orgInteraction.setOnClickListener(this);
        orgDeatil = rootView.findViewById(R.id.org_detail);
        orgDeatil.setOnClickListener(this);
        rootView.findViewById(R.id.img_btn).setOnClickListener(this);

        publishView.setVisibility(View.GONE);

        // Bottom buttons appear only when hosted by OrgContentListActivity. A shop entry is added
        // when the org name contains 千米.
        if(getActivity() instanceof OrgContentListActivity){
            bottomButtons.setVisibility(View.VISIBLE);
            if(orgName.contains("千米")){
                bottomButtons.findViewById(R.id.shop_divider).setVisibility(View.VISIBLE);
                bottomButtons.findViewById(R.id.org_shop).setVisibility(View.VISIBLE);
                bottomButtons.findViewById(R.id.org_shop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), ShopActivity.class));
                    }
                });
            }
        }else{
            bottomDivider.setVisibility(View.GONE);
            bottomButtons.setVisibility(View.GONE);
        }

        setItemEvent();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_img_event_layout) {
            Activity ack = getActivity();
            if (ack != null) {
                ack.finish();
            }
        } else if (v.getId() == R.id.right_img_event_layout) {
            OrgDetailActivity.actionLuanch(getActivity(), orgId);
        }else if(v.getId() == R.id.next_item || v.getId() == R.id.img_btn){
            //发表文章
            startActivity(new Intent(getActivity(), OrgArticalEditActivity.class)
                    .putExtra(PUB_TYPE, 81)
                    .putExtra(WORK_ID, orgId));
        }else if(v.getId() == R.id.org_publish){

            // Publishing is allowed only for members. With drafts present, a menu offers a new
            // article or the drafts list; with none, the editor opens straight away.
            if(isUser()){
                // 不存在草稿时
                if (presenter.queryDraftsCount() == 0) {
                    enterArticalEdit();
                }else{
                    String[] items = new String[]{getString(R.string.new_artical),getString(R.string.publish_drafts)};
                    DialogUtil.showYMenuDialog(getActivity(), new DialogUtil.DialogParams(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(v.getId() == R.id.item1){
                                enterArticalEdit();
                            }else if(v.getId() == R.id.item2){
                                Intent intent = new Intent(getActivity(),ArticalDraftsActivity.class);
                                intent.putExtra(PUB_TYPE, 81);
                                intent.putExtra(WORK_ID, orgId);
                                startActivity(intent);
                            }
                        }
                    },items),
                            true);
                }
            }else{
                Toast.makeText(getActivity(),R.string.no_publish_permission, Toast.LENGTH_SHORT).show();
            }
        }else if(v.getId() == R.id.org_interaction){
            // Passes the fragment itself, so any result comes back to this fragment.
            OrgMemberListActivity.actionLaunch(this, orgId, null);
        }else if(v.getId() == R.id.org_detail){
            // ProductConfig.isZijin picks which detail screen opens.
            if(ProductConfig.isZijin()){
                OrgNewDetailActivity.actionLuanch(getActivity(), orgId);
            }else{
                OrgDetailActivity.actionLuanch(getActivity(), orgId);
            }
        }
    }

    private void enterArticalEdit(){
        Intent intent = new Intent(getActivity(), OrgArticalEditActivity.class);
        intent.putExtra(PUB_TYPE, 81);
        intent.putExtra(WORK_ID, orgId);
        intent.putExtra("NEW_ARTICAL", true);
        startActivity(intent);
    }


    /**
     * orgName is not stored here; onCreateView fills it from the presenter instead. needReq
     * becomes mIsHistory.
     */
    public void setOrgParams(String orgId, int orgType, String orgName, boolean needReq){
        this.orgId = orgId;
        this.orgType = orgType;
        this.mIsHistory = needReq;
    }

    /**
     * 给Item设置点击事件
     *
     */
    protected void setItemEvent(){

    }

    protected void showEmptyView(boolean isShow){
        emptyView.setVisibility(isShow ? View.VISIBLE:View.GONE);
    }

    /**
     * In history mode no list comes back here; the data arrives in handleOrgContentListCallback.
     * Otherwise the pushed list replaces mData directly.
     */
    public void loadData() {
        showProgress(R.string.load_wait);

        if(mIsHistory) {
            presenter.loadContentUp(orgId, 0);
        }else{
            mData = presenter.loadPushContentList(orgId, 0);
            onDataLoadOk(mData);

            updateRefreshMode();
        }

    }

    @Override
    public void handleOrgContentListCallback(OrgContentListCallback contentListCallback){

        // A null callback just re-renders the current list and refresh mode.
        if(null==contentListCallback){
            onDataLoadOk(mData);
            updateRefreshMode();
        }else{
            String orgId = contentListCallback.getOrgId();
            // Callbacks for other orgs are ignored.
            if(orgId.equals(this.orgId)) {
                List<OrganizeContent> contents = contentListCallback.getContents();
                OrgContentListCallback.RefreshType refreshType =  contentListCallback.getRefreshType();

                // Deleted items are split out before merging, so mData never shows them but
                // mInvalidData still tracks their indexes.
                List<OrganizeContent> tmpInvalid = getInvalidData(contents);
                contents.removeAll(tmpInvalid);

                // 向上刷新，清空后加到集合头部
                if (refreshType == OrgContentListCallback.RefreshType.REFRESH_UP) {
                    // A refresh up replaces both lists with this page. A refresh down appends the
                    // next older page. Any other type adds nothing but still re-renders.
                    mData.clear();
                    mInvalidData.clear();
                    mInvalidData.addAll(0,tmpInvalid);
                    mData.addAll(0, contents);
                }else if(refreshType == OrgContentListCallback.RefreshType.REFRESH_DOWN){
                    mInvalidData.addAll(tmpInvalid);
                    mData.addAll(contents);
                }


                onDataLoadOk(mData);

                updateRefreshMode();
            }
        }

    }

    private List<OrganizeContent> getInvalidData(List<OrganizeContent> contents) {
        List<OrganizeContent> tmp = new ArrayList<>();
        for (OrganizeContent organizeContent : contents) {
            if(organizeContent.isDeleted()){
                tmp.add(organizeContent);
            }
        }
        return tmp;
    }

    protected void onDataLoadOk(List<OrganizeContent> data){
        // getString needs the fragment to be attached, so the text is set only when isAdded; the
        // tip is shown either way.
        if (mData.isEmpty()) {
            if (isAdded()) {
                emptyView.setText(getString(R.string.str_orgcontent_empty));
            }
            showEmptyView(true);
        }else {
            Collections.sort(mData, getCompare());
            showEmptyView(false);


            // The CONTENT_ID target is looked up again on every load, so each refresh re-selects
            // that item if it is still in the list.
            String contentId = getActivity().getIntent().getStringExtra(OrgContentListActivity.CONTENT_ID);
            if(!TextUtils.isEmpty(contentId)){
                for (int i=0; i < mData.size(); i++) {

                    if(mData.get(i).getContentId().equals(contentId)){
                        final int position = i;
                        // The selection is posted 100 ms later so that the adapter update has
                        // reached the list first. The header count is added because setSelection
                        // counts header rows.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.requestFocusFromTouch();
                                listView.setSelection(listView.getHeaderViewsCount()+position);
                            }
                        }, 100);
                        break;
                    }
                }
            }

        }
    }

    @Override
    public void completeRefresh(){
        // Called after any load; it only ends the pull animation when one is running.
        if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {

            pullToRefreshListView.onRefreshComplete();
        }
    }


    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if(mIsHistory) {
            // History mode asks for the page below the oldest index known from either list.
            int startIndex = getLastIndex();
            presenter.loadContentDown(orgId, 0, startIndex);

        }else{
            // The new items are appended after those above the highest index; order is restored by
            // the sort in onDataLoadOk.
            int startIndex = getMaxIndex(mData);
            YLog.d(TAG, "onPullUpToRefresh startIndex:" + startIndex);
            List<OrganizeContent> tmp = presenter.onPullUpPushContentToRefresh(orgId, 0, startIndex);
            mData.addAll(tmp);
            onDataLoadOk(mData);
            updateRefreshMode();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // History mode reloads from the top, and the REFRESH_UP callback clears the old data.
        if(mIsHistory) {
            presenter.loadContentUp(orgId, 0);

        }else {
            int startIndex = getMinIndex(mData);
            YLog.d(TAG, "onPullDownToRefresh startIndex:" + startIndex);
            // mData is replaced by what comes back from the lowest index. For an empty list,
            // getMinIndex passes Integer.MAX_VALUE.
            mData = presenter.onPullDownPushContentToRefresh(orgId, 0, startIndex);
            onDataLoadOk(mData);
            updateRefreshMode();
        }
    }

    /**
     * Starts at 0, so an empty list, or one with only negative indexes, yields 0.
     */
    private int getMaxIndex(List<OrganizeContent> mData) {

        int i = 0;
        for (OrganizeContent entry : mData) {
            if (entry.getIndex() > i) {
                i = entry.getIndex();
            }
        }

        return i;
    }

    private int getMinIndex(List<OrganizeContent> mData) {
        int i = Integer.MAX_VALUE;

        for (OrganizeContent entry: mData) {
            if (entry.getIndex() < i) {
                i = entry.getIndex();
            }
        }

        return i;
    }

    @Override
    public void onDestroy() {
        // The presenter is recycled before the reference is dropped; after this, any call that
        // reaches presenter would fail.
        presenter.recycle();
        setPresenter(null);
        super.onDestroy();
    }

   @Override
    public void onPause() {
        // Before leaving, the org's content status is updated with 1 through the presenter, and
        // any playing audio in the adapter is stopped.
        presenter.updateContentStatus(orgId, 1);

        OrgConListCivilAdapter adapter = (OrgConListCivilAdapter)obtainAdapter();
        if(adapter!=null){
            adapter.stopAudioPlay();
        }
        super.onPause();
    }

    private Comparator getCompare(){
        return ascCompare;
    }

}
