/*
 * Shows one shared circle post with its comments. The post sits in a one-item RecyclerView added
 * as the header of a pull-to-refresh ListView of comments, and a bar of praise, forward and
 * comment buttons sits below it. onCreate reads the post id from the intent, loads the post from
 * the local database through CircleDetailPresenter, builds the views and asks for the first page
 * of comments. Whole pages come back through handleCommentList, while single additions, updates
 * and deletions arrive through handleCommentChange; both edit mComments and push it to the comment
 * adapter. The activity implements both CircleMainContract.View and CircleDetailContract.View, and
 * it releases both presenters in onDestroy.
 */
package com.dravivan.circle.circlenew.mvp.circledetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.circle.R;
import com.dravivan.circle.circlenew.adapter.CircleAdapter;
import com.dravivan.circle.circlenew.adapter.CircleCommentAdapter;
import com.dravivan.circle.circlenew.mvp.circleforward.CircleForwardActivity;
import com.dravivan.circle.circlenew.mvp.circlemain.CircleMainContract;
import com.dravivan.circle.circlenew.mvp.circlemain.CirclePresenter;
import com.dravivan.circle.circlenew.mvp.circlepub.CirclePublishActivity;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.DivItemDecoration;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleListCallback;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CommentChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CommentListCallback;
import com.dravivan.sdklib.yueyunsdk.circle.entities.MyCircleUpdateNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.ShareComment;
import com.dravivan.sdklib.yueyunsdk.friend.entities.UserChangedNotify;

import java.util.ArrayList;
import java.util.List;

/**
 * 说　明: 圈子转发详情
 */
public class CircleDetailActivity extends BaseActivity implements CircleMainContract.View, View.OnClickListener, CircleDetailContract.View {
    protected static final String TAG = CircleDetailActivity.class.getSimpleName();

    /**
     * Presenter for post-level actions; it is also handed to circleAdapter so that the header item
     * can use it.
     */
    private CircleMainContract.Presenter presenter;

    /**
     * Serves comment loading, praise and comment deletion. It is created in onCreate before
     * shareEntity is queried through it.
     */
    private CircleDetailContract.Presenter detailPresenter;

    private PullToRefreshListView pullListView;

    /**
     * Inner ListView of pullListView; the post header and the comment adapter are attached to it.
     */
    private ListView refreshListView;

    private CircleAdapter circleAdapter;

    private CircleCommentAdapter commentAdapter;

    /**是否已经点赞**/
    private ImageView praiseIcon;

    /**
     * Id of the shown post, read from the "CIRCLE_ID" extra; every incoming notice and list result
     * is matched against it, so events for other posts are ignored.
     */
    private String shareId;

    /**评论数据**/
    private List<ShareComment> mComments = new ArrayList<ShareComment>();

    /**
     * Replaced in onCreate by the database result before initViews puts it into the header
     * adapter.
     */
    private CircleEntity shareEntity = new CircleEntity();

    /**
     * Closes the screen when the shown post is deleted; ADD notices take no action here.
     */
    @Override
    public void handleDataChange(CircleChangeNotify changeNotify) {
        CircleEntity circleEntity = changeNotify.getCircle();
        CircleChangeNotify.Type type = changeNotify.getType();
        if(type == CircleChangeNotify.Type.DELETE){/**删除我的圈子主页**/
            if(circleEntity.getCircleId().equals(shareId)){
                finish();
            }
        }else if(type == CircleChangeNotify.Type.ADD){

        }
    }

    @Override
    public void handleDelCircle() {
        showMsg(getString(R.string.str_del_ok));
    }

    @Override public void handleCircleReport() {
        showMsg(getString(R.string.str_share_report_ok));
    }

    /**
     * Swaps in the updated post only when its id matches shareId; showCircleDetail then redraws
     * just the praise icon.
     */
    @Override
    public void handleMyCircleUpdate(MyCircleUpdateNotify data) {
        CircleEntity circle = data.getCircle();
        if(circle != null && shareId.equals(circle.getCircleId())){
            this.shareEntity = circle;
            showCircleDetail();
        }
    }

    @Override
    public void clickHeadView(int userId) {

    }

    @Override
    public void clickComment(String circleId, int commentMaxIndex) {

    }

    @Override
    public void handleCircleListCallback(CircleListCallback callback) {

    }

    @Override
    public void refreshComplete() {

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
    public void showError(int errorcode) {
        showErrorToast(errorcode);
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showMessage(msg);
    }

    /**
     * Passes the id under "CIRCLE_ID", the same key onCreate reads back.
     */
    public static void actionLuanch(Context context, String shareId){
        context.startActivity(new Intent(context, CircleDetailActivity.class)
                .putExtra("CIRCLE_ID", shareId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_detail);
        presenter = new CirclePresenter(this);
        detailPresenter = new CircleDetailPresenter(this);
        shareId = getIntent().getStringExtra("CIRCLE_ID");
        // The order below matters: shareEntity must be loaded before initViews puts it in the
        // header list, initViews must run before showCircleDetail because it looks up praiseIcon,
        // and loadCommentsData needs refreshListView from initViews.
        shareEntity = detailPresenter.queryShareByIdDB(shareId);
        initTitle();
        initViews();
        // Starts with pull-down only; handleCommentList widens this to BOTH once a page of 10 or
        // more comments arrives.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        showCircleDetail();
        circleAdapter.notifyDataSetChanged();
        loadCommentsData();
    }

    private void initTitle() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.share_content_title));
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        titleModule.setEvent(this);
    }

    private void initViews(){
        pullListView = ((PullToRefreshListView) findViewById(R.id.detail_list));
        // Inflated with no parent, because its RecyclerView is added below as a ListView header
        // rather than into a layout here.
        View head = LayoutInflater.from(this).inflate(R.layout.circle_detail_header_new, null);
        RecyclerView lvHeadDetail = ((RecyclerView) head.findViewById(R.id.lv_circle_detail));
        lvHeadDetail.addItemDecoration(new DivItemDecoration(10, false));

        lvHeadDetail.setLayoutManager(new LinearLayoutManager(this));
        circleAdapter = new CircleAdapter(this, false);
        /**设置此详情连的数据源**/
        List<CircleEntity> list = new ArrayList<CircleEntity>();
        list.add(shareEntity);
        circleAdapter.setDatas(list);
        circleAdapter.setCirclePresenter(presenter);
        lvHeadDetail.setAdapter(circleAdapter);

        pullListView.setOnRefreshListener(mOnPullFresh);
        pullListView.setShowIndicator(false);

        refreshListView = pullListView.getRefreshableView();

        refreshListView.addHeaderView(lvHeadDetail);

        LinearLayout praiseView = ((LinearLayout) findViewById(R.id.parise_view));
        LinearLayout forwardView = ((LinearLayout) findViewById(R.id.forward_view));
        LinearLayout commentView = ((LinearLayout) findViewById(R.id.comment_view));
        praiseIcon = ((ImageView) findViewById(R.id.parise_icon));
        // onClick tells these three views apart by their ids.
        praiseView.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        commentView.setOnClickListener(this);

    }

    /**
     * The adapter is created and attached before the request goes out, so the list callback finds
     * it ready to take data.
     */
    private void loadCommentsData() {
        commentAdapter = new CircleCommentAdapter(this, menuListener);
        refreshListView.setAdapter(commentAdapter);
        detailPresenter.loadShareCommentListUp(shareId);
    }

    private void showCircleDetail(){
        boolean praisedByMe = shareEntity.isParisedByMe();
        if(praisedByMe){
            praiseIcon.setImageResource(R.drawable.icon_circlemain_parise2);
        }else{
            praiseIcon.setImageResource(R.drawable.icon_circlemain_parise);
        }
    }

    /**评论有变化**/
    @Override
    public void handleCommentChange(CommentChangeNotify commentChangeNotify) {
        String circleId = commentChangeNotify.getCircleId();
        if(shareId.equals(circleId)){
            CommentChangeNotify.Type type = commentChangeNotify.getType();
            ShareComment comment = commentChangeNotify.getComment();
            if(type == CommentChangeNotify.Type.DELETE){
                handleDeleteComment(comment);
            }else if(type == CommentChangeNotify.Type.UPDATE){
                handleUpdateComment(comment);
            }else if(type == CommentChangeNotify.Type.ADD){
                if(!mComments.contains(comment)){
                    mComments.add(0, comment);
                    commentAdapter.setDataSource(mComments);
                }
            }
        }
    }

    /**
     * Matches by comment id and puts the new object back at the same index to keep the order. For
     * example, with [A, B, C] and an update for B, B is removed and B' is inserted at index 1,
     * giving [A, B', C]. The method stops at the first match, and an update with no match changes
     * nothing.
     */
    private void handleUpdateComment(ShareComment updateComment) {
        if(!mComments.isEmpty()){
            for(int i = 0; i < mComments.size(); i += 1){
                ShareComment shareComment = mComments.get(i);
                if(shareComment.getCommentId().equals(updateComment.getCommentId())){
                    mComments.remove(shareComment);
                    mComments.add(i, updateComment);
                    commentAdapter.setDataSource(mComments);
                    return;
                }
            }
        }
    }

    /**
     * Removes by equals; if no equal comment is found, the list is unchanged, but the adapter is
     * still refreshed.
     */
    private void handleDeleteComment(ShareComment deleteComment) {
        if(!mComments.isEmpty()){
            mComments.remove(deleteComment);
            commentAdapter.setDataSource(mComments);
        }
    }

    @Override
    public void handleUserChange(UserChangedNotify userChangedNotify) {
        // Only redraws, so the rows read names and avatars again; the comment list itself is not
        // changed.
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Results for other posts are dropped. REFRESH_UP clears the list so the new page replaces it,
     * and REFRESH_DOWN keeps it so the page is appended.
     */
    @Override
    public void handleCommentList(CommentListCallback commentListCallback) {
        String circleId = commentListCallback.getCircleId();
        if(circleId.equals(shareId)){
            List<ShareComment> addComments = commentListCallback.getAddComments();
            CommentListCallback.RefreshType type = commentListCallback.getType();
            if(type == CommentListCallback.RefreshType.REFRESH_DOWN){

            }else if(type == CommentListCallback.RefreshType.REFRESH_UP){
                mComments.clear();
            }
            if(addComments != null && !addComments.isEmpty()){
                mComments.addAll(addComments);
                commentAdapter.setDataSource(mComments);
                // 10 is treated as a full page. With 10 or more comments, pull-up is enabled to
                // fetch more; for example, a page of 7 leaves only pull-down, and so does an empty
                // result.
                if(addComments.size() < 10){
                    pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else{
                    pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }else{
                pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

        }
    }

    /**
     * Pull-down reloads the first page, while pull-up asks for the comments after the timestamp of
     * the last one held.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> mOnPullFresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            detailPresenter.loadShareCommentListUp(shareId);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            detailPresenter.loadShareCommentListDown(shareId, getLastTimestamp());
        }
    };

    private long getLastTimestamp(){
        // Gives 0 when no comments are held, so a pull-up with an empty list sends timestamp 0.
        return mComments != null && !mComments.isEmpty() ? mComments.get(mComments.size() - 1).getTimestamp(): 0;
    }

    @Override
    public void refreshCompleted() {
        // The null check covers a callback that arrives before initViews has set pullListView;
        // onRefreshComplete is called only while a refresh is showing.
        if(pullListView != null){
            if(pullListView.isRefreshing()){
                pullListView.onRefreshComplete();
            }
        }
    }

    @Override
    public void handleUserHeadNick(UserEntity userEntity) {
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Maps the row menu item ids to reply, copy and delete, each acting on the comment at the
     * given adapter position.
     */
    private CircleCommentAdapter.MenuListener menuListener = new CircleCommentAdapter.MenuListener() {

        @Override
        public void onMenuEvent(int type, int position) {
            if(type == R.id.item1){/**回复**/
                procReplyEvent(position);
            }else if(type == R.id.item2){/**复制**/
                procCopyEvent(position);
            }else if(type == R.id.item3){/**删除**/
                procDelCommentEvent(position);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.left_img_event_layout){
            finish();
        }else if(id == R.id.forward_view){
            procForwardEvent();
        }else if(id == R.id.parise_view){
            // Praise is only requested when the post is not yet praised by this user; a second tap
            // just shows a message, and this screen offers no cancel.
            if(!shareEntity.isParisedByMe()){/**没有点过赞**/
                detailPresenter.reqPraise(shareId);
            }else{
                ToastUtils.showMessage(getString(R.string.you_already_liked));
            }
        }else if(id == R.id.comment_view){
            procCommentEvent();
        }
    }

    /**
     * Opens the publish screen with type 33 and this post's id, passing the commenter's user id as
     * the reply target; a null item does nothing.
     */
    private void procReplyEvent(int position){
        ShareComment comment = commentAdapter.getItem(position);
        if(comment != null){
            int replyUserId = comment.getUserId();
            Intent intent = new Intent(this, CirclePublishActivity.class);
            intent.putExtra("CIRCLE_PUBLISH_TYPE", 33);
            intent.putExtra("CIRCLE_ID", shareEntity.getCircleId());
            intent.putExtra("CIRCLE_COMMENT_TO_USER_ID", replyUserId);
            startActivity(intent);
        }
    }

    private void procCopyEvent(int position){
        ShareComment comment = commentAdapter.getItem(position);
        if(comment != null){
            ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied text is the content followed by the addition when both exist. When the
            // content is null, an empty string is copied even if an addition exists: content "hi"
            // with a null addition copies "hi", and a null content copies "".
            cm.setText(comment.getContent() == null ? "" : comment.getContent() + (comment.getAddtion() == null ? "" : comment.getAddtion()));
            showTip(getString(R.string.str_copy_ok));
        }
    }

    /**
     * Only sends the delete request; mComments changes only when a DELETE notice reaches
     * handleCommentChange.
     */
    private void procDelCommentEvent(int position){
        ShareComment comment = commentAdapter.getItem(position);
        if(comment != null){
            if(shareEntity != null){
                detailPresenter.reqDelComment(shareEntity.getCircleId(), comment.getCommentId());
            }
        }
    }

    /**
     * Hands the post's title, logo, link and content id to the forward screen.
     */
    private void procForwardEvent(){
        Intent intent = new Intent(this, CircleForwardActivity.class);
        intent.putExtra("CIRCLE_FORWARD_TITLE", shareEntity.getContentTitle());
        intent.putExtra("CIRCLE_FORWARD_LOGO", shareEntity.getPicLogo());
        intent.putExtra("CIRCLE_FORWARD_LINK_URL", shareEntity.getLinkUrl());
        intent.putExtra("CIRCLE_FORWARD_ARTICLE_ID", shareEntity.getContentId());
        startActivity(intent);
    }

    /**
     * Same publish screen and type as a reply, but without a target user, so it makes a comment on
     * the post itself.
     */
    private void procCommentEvent(){
        Intent intent = new Intent(this, CirclePublishActivity.class);
        intent.putExtra("CIRCLE_PUBLISH_TYPE", 33);
        intent.putExtra("CIRCLE_ID", shareEntity.getCircleId());
        startActivity(intent);
    }

    /**
     * Recycling the detail presenter unregisters its notifiers and clears its view reference, so
     * no SDK callback reaches this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if(presenter != null){
            presenter.recycle();
            presenter = null;
        }

        if(circleAdapter != null){
            circleAdapter.recycle();
            circleAdapter = null;
        }

        if(detailPresenter != null){
            detailPresenter.recycle();
            detailPresenter = null;
        }

        super.onDestroy();
    }


}
