/*
 * Shows one organisation article: its web page in a list header, its comments below, and a footer
 * bar to comment, praise, collect and share. onCreate reads the launch extras and cached state
 * through the presenter, then builds the views. After that it loads the page, and once the page
 * has finished loading it fetches the first page of comments. Requests go to the presenter, whose
 * results come back through the handle* methods of the view contract. Comment deletion instead
 * goes straight to the article service, with this activity as the notify callback. The tourist
 * flag, collect id, praise flag and comment list are shared state that the click handlers read and
 * the callbacks update.
 */
package com.dravivan.org.mvp.contentdetail;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.helper.LoginHelper;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.commonlibs.utils.SoundUtil;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.im.chat.common.SelectChatToShareActivity;
import com.dravivan.im.contact.contactinfo.ContactInfoActivity;
import com.dravivan.org.R;
import com.dravivan.org.UserProtocolActivity;
import com.dravivan.org.homepage.HomeFragmentGreen;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.artical.entities.Artical;
import com.dravivan.sdklib.yueyunsdk.artical.entities.ArticalComment;
import com.dravivan.sdklib.yueyunsdk.artical.entities.ArticleCommentListCallback;
import com.dravivan.sdklib.yueyunsdk.artical.entities.ArticleCommentNewNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the contract view, the adapter's load-more, item, delete and head listeners, and the
 * notify callback for comment deletion, so every list and service event lands on this one
 * instance.
 */
public class OrgArticleDetailActivity extends BaseActivity implements OrgContentDetailContract.View,
        View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener,
        CommentAdapter.OnDeleteClickListener,INotifyCallBack<UIData> ,CommentAdapter.OnHeadClickListener {

    /**
     * Intent extra keys; when a launch helper omits the head or foot flag, initArgs reads it as
     * true.
     */
    private static final String IS_SHOW_HEAD = "IS_SHOW_HEAD";
    private static final String IS_SHOW_FOOT = "IS_SHOW_FOOT";
    private static final String ARTICAL_ID = "ARTICAL_ID";
    public static final String ORG_ID = "ORG_ID";
    public static final String ORG_NAME = "ORG_NAME";
    public static final String TITLE = "TITLE";
    public static final String LOGO = "LOGO";
    public static final String LINK_URL = "LINK_URL";
    private static final String TAG = OrgArticleDetailActivity.class.getSimpleName();
    private IWXAPI api;
    protected TitleModule titleModule;
    private OrgContentDetailContract.Presenter presenter;
    private String title;
    private String logo;
    private String articalId;
    /**
     * Derived in initArgs from whether a collect id exists for linkUrl, and kept in step with
     * collectId by the collection callbacks.
     */
    private boolean isCollected;
    private String linkUrl;
    /**
     * Null or empty while the page is not collected; it is what reqDelCollectShare needs to undo a
     * collection.
     */
    private String collectId;
    private String mOrgID;
    private boolean isPraise = false;
    private ShareAction mShareAction;
    /**
     * Cached article looked up by id; it may be null, so logo reads fall back to the LOGO extra.
     */
    private Artical mArtical;


    private int selfId;
    private String selfName;

    private RecyclerView mRvComment;

    private CommentAdapter mCommentAdapter;
    /**
     * Only the loaded comments, oldest last; the adapter shows them after its one header view, so
     * list index i is adapter position i + 1.
     */
    private List<ArticalComment> mCommentList = new ArrayList<>();

    private ImageView mIvBadge;
    private ImageView mIvParise;
    private LinearLayout mLlComment;
    private LinearLayout mTvComment;
    private ImageView mIvCollect;
    private ImageView mIvForward;
    private String mOrgName;
    private int mOrgType;
    private String mOrgHeadID;
    private ImageView mIvIcon;
    private boolean mIsShow;
    private boolean mIsShowFoot;
    /**
     * Holds whichever comment input dialog was opened last; each send callback dismisses the
     * dialog stored here at the time it fires.
     */
    private KeyMapDailog dialog;
    private OrgArticleHeadView mHeaderView;
    /**
     * Id of the own comment whose deletion was confirmed, read back in notifyCallBack once the
     * service answers.
     */
    private String mCommentId;
    /**
     * Read once in onCreate; every guarded action checks this copy, not the live client state.
     */
    private boolean mTouristLogin;

    /**
     * linkUrl：新闻的链接， title：新闻的标题
     */
    public static void actionLuanch(Context context, String articalId,String title,String logo, String linkUrl) {
        // Without ORG_NAME and ORG_ID extras, mOrgID is null, so initViews hides the organisation
        // row.
        context.startActivity(new Intent(context, OrgArticleDetailActivity.class)
                .putExtra(ARTICAL_ID,articalId)
                .putExtra(TITLE,title)
                .putExtra(LOGO,logo)
                .putExtra(LINK_URL,linkUrl));
    }

    public static void actionLuanch(Context context, String articalId,String title,String logo, String linkUrl,String orgName,String orgID) {
        context.startActivity(new Intent(context, OrgArticleDetailActivity.class)
                .putExtra(ARTICAL_ID,articalId)
                .putExtra(TITLE,title)
                .putExtra(LOGO,logo)
                .putExtra(LINK_URL,linkUrl)
                .putExtra(ORG_NAME,orgName)
                .putExtra(ORG_ID,orgID)
        );
    }
    /**
     * The two Boolean flags control the organisation row and the comment footer; the shorter
     * overloads leave both visible.
     */
    public static void actionLuanch(Context context, String articalId,String title,String logo, String linkUrl,String orgName,String orgID,Boolean isShow,Boolean isShowFooter) {
        context.startActivity(new Intent(context, OrgArticleDetailActivity.class)
                .putExtra(ARTICAL_ID,articalId)
                .putExtra(TITLE,title)
                .putExtra(LOGO,logo)
                .putExtra(LINK_URL,linkUrl)
                .putExtra(ORG_NAME,orgName)
                .putExtra(ORG_ID,orgID)
                .putExtra(IS_SHOW_HEAD,isShow)
                .putExtra(IS_SHOW_FOOT,isShowFooter)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initArgs calls the presenter right away, so constructing it must already have handed it
        // to setPresenter.
        new OrgContentDetailPresenter(this);
        HomeFragmentGreen.isNeedUpdate = true;
        mShareAction = new ShareAction(this).setDisplayList( SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .addButton("xuehao_share_im", "xuehao_share_im", "xuehao_share_im_message_new", "xuehao_share_im_message_new")
                .addButton("xuehao_copy_link", "xuehao_copy_link", "xuehao_icon_copy_link", "xuehao_icon_copy_link")
                .setShareboardclickCallback(shareBoardlistener);
        mTouristLogin =  YueyunClient.isTouristLogin();
        // Must run before setContentView and initViews, because they draw the collect and praise
        // icons, org name and logo from the state it loads.
        initArgs();
        setContentView(R.layout.activity_article_detail);
        titleModule = new TitleModule(findViewById(R.id.title_container));
        initTitle();
        initViews();
        // Last step, since it needs mHeaderView, which initViews creates.
        viewData();
    }

    ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // The four platform shares add "&lxst=1" to the link, e.g. "…?id=7" becomes
            // "…?id=7&lxst=1"; the two custom buttons are told apart by the keyword given in
            // addButton.
            if (share_media == SHARE_MEDIA.WEIXIN) {
                sendShare(linkUrl+"&lxst=1",SHARE_MEDIA.WEIXIN);
            }else if(share_media == SHARE_MEDIA.WEIXIN_CIRCLE){
                sendShare(linkUrl+"&lxst=1",SHARE_MEDIA.WEIXIN_CIRCLE);
            }else if(share_media == SHARE_MEDIA.QQ){
                sendShare(linkUrl+"&lxst=1",SHARE_MEDIA.QQ);
            }else if(share_media == SHARE_MEDIA.QZONE){
                sendShare(linkUrl+"&lxst=1",SHARE_MEDIA.QZONE);
            }else if("xuehao_share_im".equals(snsPlatform.mKeyword)){
                handleItem1Click();
            }else if("xuehao_copy_link".equals(snsPlatform.mKeyword)){
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard gets the bare linkUrl, without the suffix the platform shares add.
                cm.setText(linkUrl);
                ToastUtils.showMessage("链接已复制...");
            }
        }
    };

    /**
     * Reports only the final outcome of a platform share; start and cancel are silent.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showMessage("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showMessage("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    private void sendShare(String url,SHARE_MEDIA platform){
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        // The thumbnail URL is built from the cached article's logo file id if there is one, else
        // from the LOGO extra; the description is the organisation name.
        web.setThumb(new UMImage(this,getPhotoUrl(mArtical==null?logo:mArtical.getLogo())));  //缩略图
        web.setDescription(mOrgName);//描述
        new ShareAction(this).setPlatform(platform)
                .withMedia(web)
                .setCallback(shareListener)
                .share();

    }


    private void touristLogin(){
        DialogUtil.showTwoButtonDialog(
                OrgArticleDetailActivity.this,
                new DialogUtil.DialogParams(null, getString(R.string.touristLogin),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.dialog_sure_btn) {
                                    // Only a successful logout switches account; any other
                                    // response leaves the user where they are.
                                    YueyunClient.getAuthService().reqLogout(new UICallback<UIData>() {
                                        @Override
                                        public void callback(UIData uiData) {
                                            if (uiData.isRspSuccess()){
                                                LoginHelper.switchAccount(OrgArticleDetailActivity.this,false);
                                            }
                                        }
                                    });

                                    // Runs as soon as the logout is requested, whatever its
                                    // outcome.
                                    SoundUtil.ins.stopPlay();
                                }
                            }
                        }));
    }

    public static String getPhotoUrl(String fileId){
        StringBuffer picUrl = new StringBuffer("http://").append(OkHttpUtils.ipText)
                .append(":").append("28112")
                .append("/file/downLoad?")
                .append("ft=").append(1).append("&u=").append(2)
                .append("&fid=").append(fileId);
        return picUrl.toString();
    }

    protected void initTitle() {
        titleModule.setActionTitle(getString(R.string.org_contentdetail_title));
        titleModule.initActionMode(true, false, true, false, true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleModule.setTitleBackground(Color.WHITE);
        titleModule.setActionTitleColor(Color.parseColor("#333333"));
        titleModule.setActionLeftIcon(R.drawable.xuehao_org_iv_finsh);
        titleModule.setActionRightIcon(R.drawable.xuehao_org_iv_more);
        // The right "more" icon opens the share, report and collect menu, but a tourist gets only
        // the login prompt.
        titleModule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTouristLogin){
                    touristLogin();
                }else{
                    handleShowDialog();
                }

            }
        });
    }

    public void initArgs() {
        mOrgID = getIntent().getStringExtra("ORG_ID");
        mOrgName = getIntent().getStringExtra("ORG_NAME");
        // The org name falls back to the presenter's lookup only when the extra is missing and an
        // org id exists.
        if (TextUtils.isEmpty(mOrgName) && !TextUtils.isEmpty(mOrgID)){
            mOrgName = presenter.queryOrgName(mOrgID);
        }
        // Logo and type are looked up even when mOrgID is null; whatever comes back is used as is
        // by initViews.
        mOrgHeadID = presenter.queryOrgLogo(mOrgID);
        mOrgType   = presenter.queryOrgType(mOrgID);
        articalId = getIntent().getStringExtra(ARTICAL_ID);
        title = getIntent().getStringExtra(TITLE);
        logo  = getIntent().getStringExtra(LOGO);
        linkUrl = getIntent().getStringExtra(LINK_URL);
        // Defaults are true, so the row and footer show unless the caller passes false.
        mIsShow = getIntent().getBooleanExtra(IS_SHOW_HEAD,true);
        mIsShowFoot = getIntent().getBooleanExtra(IS_SHOW_FOOT,true);
        collectId = presenter.queryCollectIdByUrl(linkUrl);
        // An empty or null collect id means the page at linkUrl is not collected.
        isCollected = !TextUtils.isEmpty(collectId);
        mArtical = presenter.queryArticleById(articalId);
        if (mArtical != null){
            // Praise counts as given only when the cached article's flag is 1; with no cached
            // article it stays false.
            isPraise = mArtical.isPraise()==1;
        }
        selfId = presenter.getSelfId();
        selfName = presenter.getSelfName();
    }

    protected void initViews() {

        mRvComment = (RecyclerView)this. findViewById(R.id.rv_comment);
        mRvComment.setLayoutManager(new LinearLayoutManager(this));

        // A change duration of zero makes item change updates appear at once instead of
        // cross-fading.
        mRvComment.getItemAnimator().setChangeDuration(0L);

        mRvComment.setHasFixedSize(true);

        mCommentAdapter = new CommentAdapter(R.layout.item_comment,mCommentList);
        mRvComment.setAdapter(mCommentAdapter);
        mCommentAdapter.setOnItemClickListener(this);
        mCommentAdapter.setOnDeleteClickListener(this);
        mCommentAdapter.setOnHeadClickListener(this);

        mHeaderView = new OrgArticleHeadView(this);

        // The article web view becomes adapter position 0, which is why new comments are inserted
        // at position 1.
        mCommentAdapter.addHeaderView(mHeaderView);

        mIvBadge = (ImageView)findViewById(R.id.iv_badge);
        mIvParise = (ImageView)findViewById(R.id.iv_parise);
        mLlComment = (LinearLayout)findViewById(R.id.ll_comment);
        mTvComment = (LinearLayout)findViewById(R.id.tv_comment);
        mIvCollect = (ImageView)findViewById(R.id.iv_collect);
        mIvForward = (ImageView)findViewById(R.id.iv_forward);

        mCommentAdapter.setEnableLoadMore(true);
        mCommentAdapter.setOnLoadMoreListener(this, mRvComment);
        // The "no comments" view is set only when the footer is shown; setHeaderAndEmpty keeps the
        // header visible together with that empty view.
        if (mIsShowFoot)
            mCommentAdapter.setEmptyView(R.layout.pager_no_comment);
        mCommentAdapter.setHeaderAndEmpty(true);

        mIvCollect.setImageResource(isCollected  ? R.drawable.xuehao_org_iv_collect_two:R.drawable.xuehao_org_iv_collect);
        mIvParise.setImageResource(isPraise  ? R.drawable.xuehao_org_iv_parise_two:R.drawable.xuehao_org_iv_parise);

        mIvIcon = (ImageView)findViewById(R.id.iv_icon);
        RelativeLayout rlComeOrg = (RelativeLayout)findViewById(R.id.rl_come_org);
        rlComeOrg.setOnClickListener(this);
        TextView name = (TextView)findViewById(R.id.name);

        mTvComment.setOnClickListener(this);
        mIvCollect.setOnClickListener(this);
        mIvForward.setOnClickListener(this);
        mIvParise.setOnClickListener(this);

        YImageLoader.getInstance().displayThumbImage(mOrgHeadID,mIvIcon);

        name.setText(mOrgName);
        // Shown per the head flag, but the check just below hides it anyway for an org id of "0"
        // or none.
        rlComeOrg.setVisibility(mIsShow==true?View.VISIBLE:View.GONE);

        mLlComment.setVisibility(mIsShowFoot?View.VISIBLE:View.GONE);

        if ("0".equals(mOrgID) || TextUtils.isEmpty(mOrgID))
            rlComeOrg.setVisibility(View.GONE);
        // the badge is shown only for organisations of type 5
        mIvBadge.setVisibility(mOrgType==5?View.VISIBLE:View.GONE);
    }

    protected void viewData() {
        showProgress("正在加载...");
        // The progress dialog stays until the header's page has loaded; then onLoadMoreRequested
        // runs with an empty list, so it asks for the first page with timestamp 0.
        mHeaderView.setDetail(linkUrl, new OrgArticleHeadView.LoadWebListener() {
            @Override
            public void onLoadFinished() {
                dismissProgress();
                onLoadMoreRequested();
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
    public void handlePraise() {
        // Called after a successful praise request; from then on the praise icon click only shows
        // the "already praised" toast.
        isPraise = true;
        mIvParise.setImageResource(R.drawable.xuehao_org_iv_parise_two);
    }

    @Override
    public void setPresenter(OrgContentDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleSendMsg(ImMessage msg) {
        // These extras are read from the launch intent, which none of the launch helpers here set;
        // the broadcast fires only if the caller added both, while the success toast is always
        // shown.
        String chatId = getIntent().getStringExtra("CHAT_ID");
        int chatType = getIntent().getIntExtra("CHAT_TYPE", -1);

        if (!TextUtils.isEmpty(chatId) && chatType != -1) {
            Intent intent = new Intent("android.intent.action.NOTIFY_SHARE_TO_CHAT");
            intent.putExtra("share_to_chat", msg);
            sendBroadcast(intent);
        }
        Toast.makeText(this, getString(R.string.share_pub_ok), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleCreateGroup(GroupEntity groupEntity) {
        // Completes the "new group" branch of onActivityResult: once the group exists, the article
        // is shared into it as chat type 2.
        presenter.reqShareOrgContentToChat(createShareContent(), 1,
                getResources().getString(R.string.other_message_tip), groupEntity.getGroupId(), 2);
    }

    public void handleCollect(CollectionEntity entity) {
        // Collection events for other URLs are ignored; only this page's URL changes collectId,
        // the flag and the icon.
        if (linkUrl.equals(entity.getUrl())) {
            collectId = entity.getCollectId();
            isCollected = true;
            mIvCollect.setImageResource(R.drawable.xuehao_org_iv_collect_two);
        }
    }

    public void handleCancelCollect(CollectionEntity entity) {
        if (linkUrl.equals(entity.getUrl())) {
            collectId = null;
            isCollected = false;
            mIvCollect.setImageResource(R.drawable.xuehao_org_iv_collect);
        }
    }

    @Override
    public void handleComment() {
        showTip("评论成功!");
    }

    @Override
    public void handleReport() {
        showTip(getString(R.string.str_share_report_ok));
    }

    @Override
    public void handleGetCommentList(ArticleCommentListCallback data) {
        String articleId = data.getArticleId();
        // Results for another article id are dropped, since the service may deliver lists for
        // other articles.
        if (articalId.equals(articleId)) {
            List<ArticalComment> comments = data.getData();
            if (comments != null && !comments.isEmpty()) {
                mCommentList.addAll(comments);
                mCommentAdapter.notifyDataSetChanged();
                // Pages hold up to 10 comments: e.g. 7 results mean no more pages (loadMoreEnd),
                // while exactly 10 keep loading on; if the last full page is followed by an empty
                // result, that empty result also ends loading.
                if (comments.size() < 10)
                    mCommentAdapter.loadMoreEnd();
                else
                    mCommentAdapter.loadMoreComplete();
            } else
                mCommentAdapter.loadMoreEnd();//当没有数据的时候显示empty

            // The header count is the number of comments loaded so far, not a server total.
            mHeaderView.setCommentCount(mCommentList.size());
        }
    }

    @Override
    public void handlePubComment() {
        showTip("评论发送成功!");
    }

    @Override
    public void handleCommentNew(ArticleCommentNewNotify notify) {

        // The new comment goes to list index 0, which is adapter position 1 because the header
        // fills position 0; the list is then scrolled to show it.
        mCommentList.add(0,notify.getNewComment());
        mCommentAdapter.notifyItemInserted(1);
        mHeaderView.setCommentCount(mCommentList.size());
        mRvComment.scrollToPosition(1);
    }

    @Override
    public void handleCollectionChange(CollectionChangeNotify data) {

        // ADD collects; every other notify type is handled as a cancel.
        if (data.getType() == CollectionChangeNotify.Type.ADD)
            handleCollect(data.getEntity());
        else
            handleCancelCollect(data.getEntity());
    }

    @Override
    public void handleCollectSucc() {
        ToastUtils.showMessage(getString(R.string.collect_success));
    }

    @Override
    public void handleCancelCollect() {
        ToastUtils.showMessage("已取消收藏");
    }

    private void forwardContent(){
        Class<?> forwardCls = null;
        try {
            // The forward screen is looked up by class name at runtime; if that class is absent,
            // the exception is only logged and nothing opens.
            forwardCls = Class.forName("com.dravivan.circle.circlenew.mvp.circleforward.CircleForwardActivity");

            Intent intent = new Intent(this, forwardCls);
            intent.putExtra("CIRCLE_FORWARD_TITLE", title);
            intent.putExtra("CIRCLE_FORWARD_LOGO", logo);
            intent.putExtra("CIRCLE_FORWARD_LINK_URL", linkUrl);
            intent.putExtra("CIRCLE_FORWARD_ARTICLE_ID", articalId);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            YLog.e(e);
        }

    }

    @Override
    public void onClick(View v) {
        // item1 to item6 are the menu dialog's buttons (the dialog is given this listener); the
        // other ids belong to the footer bar and the organisation row.
        if (v.getId() == R.id.item1) {

            if (mTouristLogin){
                touristLogin();
            }else{
                mShareAction.open();
            }

        }else if (v.getId() == R.id.item2) {
            if (mTouristLogin){
                touristLogin();
            }else{
                handleItem2Click();
            }
        }else if (v.getId() == R.id.item3) {
            // Toggles collection: deletes by collectId when collected, else creates a collection.
            handleCollectClick();
        }else if (v.getId() == R.id.item4 || v.getId() == R.id.item5 || v.getId() == R.id.item6) {
            // nothing to do for these menu items
        }else if (v.getId() == R.id.iv_forward) {
            mShareAction.open();
        }else if (v.getId() == R.id.tv_comment) {
            if (mTouristLogin){
                touristLogin();
            }else{
                handleCommentArticle();
            }
        }else if (v.getId() == R.id.iv_collect) {
            if (mTouristLogin) {
                touristLogin();
            } else {
                handleCollectClick();
            }
        }else if (v.getId() == R.id.rl_come_org) {
            // Links that carry both school parameters open a web list of the school's content on
            // port 18121, with mOrgID and mOrgName as query values; all other links open the
            // native organisation detail.
            if(this.linkUrl.contains("&schId=") && this.linkUrl.contains("&schName=")) {
                UserProtocolActivity.actionLuanch(this, this.mOrgName, "http://" + OkHttpUtils.ipText + ":18121//bmsWeb/html/column/qdSchContentList.html?schId="+mOrgID+ "&schName="+mOrgName, false, false);
            }
            else
            {
                OrgDetailActivity.actionLuanch(this, mOrgID);
            }
        }else if (v.getId() == R.id.iv_parise) {
                // Repeat praise is blocked locally by isPraise; a new request is sent only while
                // it is false.
                if (isPraise) {
                    ToastUtils.showMessage("您已经点过赞了...");
                } else {
                    presenter.reqContentPraise(articalId);
                }

        }
    }

    private void handleItem4Click() {
        if (ProductConfig.isProductNameIndosino()) {
            forwardContent();

        }else {
            report();
        }
    }

    private void handleItem3Click() {
        forwardContent();
    }

    private void handleJump2Detail(){

    }

    protected void reportContent() {
        // The outcome returns through handleReport, which shows the report tip.
        presenter.reqOrgContentReport(articalId);
    }

    private void report(){
        // The report request is sent only from the dialog's confirm listener; the second listener
        // is null, so cancelling just closes it.
        showAlertTip(getString(R.string.whether_to_report), new DialogListener() {

            @Override
            public void onDialogClick(View view) {
                OrgArticleDetailActivity.this.reportContent();
            }
        }, null);
    }

    private void handleItem2Click() {
        report();
    }

    private void handleShareToChat(){
        // Request code 199 is the one onActivityResult matches to finish the share.
        SelectChatToShareActivity.jumpForResult(this, 199);

    }


    private void handleItem1Click() {
        handleShareToChat();
    }

    private void handleShowDialog(){
        // The third entry's label is chosen from isCollected when the menu opens, so it reads
        // "cancel collect" for a collected page.
        DialogUtil.showMenuDialog(this, new DialogUtil.DialogParams(this, "分享", getString(R.string.str_share_contextmenu2),
                isCollected ? getString(R.string.cancel_collect) : getString(R.string.collect)),true);
    }
    private void handleCommentArticle(){
        dialog = new KeyMapDailog("请输入评论:(最多140字)", new KeyMapDailog.SendBackListener() {
            @Override
            public void sendBack(String inputText) {
                // Blank or whitespace-only input is refused, but the untrimmed text is what gets
                // sent; the three null arguments mean a top-level comment, not a reply.
                if (!TextUtils.isEmpty(inputText.trim())){
                    presenter.reqPubComment(articalId,inputText,null,null,null);
                    dialog.dismissAllowingStateLoss();
                }else{
                    ToastUtils.showMessage("评论不能为空哦");
                }

            }
        });
        // Committed with commitNow and dismissed with the state-loss variant, so neither step
        // throws if the activity state has already been saved.
        getSupportFragmentManager().beginTransaction().add(dialog,"dialog").commitNowAllowingStateLoss();
    }


    private void handleCollectClick() {
        if (isCollected){
            presenter.reqDelCollectShare(collectId);
        }else {
            presenter.reqCollectShare(title, mArtical==null ? logo:mArtical.getLogo(), linkUrl, mOrgID, articalId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handed to the share SDK first so it can finish platform shares; the chat share below
        // uses its own request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // With a picked chat id and type, the article is shared there; with no id and chat type 2
        // the picker's members and name create a group, and handleCreateGroup then shares into it.
        if (requestCode == 199 && data != null) {
            DialogUtil.showShareDialog2(this, title, mArtical==null ? logo:mArtical.getLogo(), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String chatId = data.getStringExtra("chat_id");
                    int chatType = data.getIntExtra("chat_type", -1);

                    if (!TextUtils.isEmpty(chatId) && chatType != -1) {
                        presenter.reqShareOrgContentToChat(createShareContent(), 1,
                                getResources().getString(R.string.other_message_tip), chatId, chatType);
                    } else {
                        //创建群
                        if (chatType == 2) {
                            List<Integer> members = (List<Integer>) data.getSerializableExtra("member_ids");
                            String groupName = data.getStringExtra("group_name");
                            presenter.reqCreateGroup(selfId, selfName, groupName, members, 0);
                        }
                    }
                }
            });
        }
    }


    /**
     * Builds a JSON array of {"k","v"} pairs in fixed order: webTitle, webLogoId, urlStr,
     * contentId, orgId, orgName; org.json's put drops a null value, so e.g. a missing title yields
     * {"k":"webTitle"} with no "v".
     */
    private String createShareContent() {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject msg = new JSONObject();
            msg.put("k", "webTitle");
            msg.put("v", title);
            jsonArray.put(msg);
            msg = new JSONObject();
            msg.put("k", "webLogoId");
            msg.put("v", mArtical==null ? logo:mArtical.getLogo());
            jsonArray.put(msg);
            msg = new JSONObject();
            msg.put("k", "urlStr");
            msg.put("v", linkUrl);
            jsonArray.put(msg);
            msg = new JSONObject();
            msg.put("k", "contentId");
            msg.put("v", articalId);
            jsonArray.put(msg);
            msg = new JSONObject();
            msg.put("k", "orgId");
            msg.put("v", mOrgID);
            jsonArray.put(msg);
            msg = new JSONObject();
            msg.put("k", "orgName");
            msg.put("v", mOrgName);
            jsonArray.put(msg);

            return jsonArray.toString();
        } catch (JSONException e) {
            YLog.e(e);
        }

        // Reached only after a JSONException; the share request then gets an empty string as
        // content.
        return "";
    }

    private void sendToWXCircle(){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = linkUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = title;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo);
        msg.thumbData = bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene =  SendMessageToWX.Req.WXSceneTimeline;//朋友圈
        api.sendReq(req);
    }

    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(DateUtil.currentTime()) : type + String.valueOf(DateUtil.currentTime());
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect; the bitmap may be recycled right after
     * compress, because its bytes are already in the stream.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            YLog.e(e);
        }

        return result;
    }


    @Override
    protected void onPause() {
        if (mHeaderView != null){
            // Forwarded before super so the header's web content pauses with the activity.
            mHeaderView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the article is marked read again each time the screen comes
        // back.
        presenter.setArticleReaded(articalId);
        if (mHeaderView != null){
            mHeaderView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // The presenter is released and the field cleared, so later load-more calls see null
            // and do nothing.
            presenter.recycle();
            setPresenter(null);
        }
        if (mHeaderView != null){
            mHeaderView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLoadMoreRequested() {
        if (presenter != null){
            // The cursor is the timestamp of the last loaded comment; 0 means nothing is loaded
            // yet and asks for the first page.
            long timestamp = 0;
            if (mCommentList != null && !mCommentList.isEmpty())
                timestamp = mCommentList.get(mCommentList.size()-1).getTimestamp();
            presenter.loadCommentsDown(timestamp,articalId);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // The adapter's position is used directly as an index into mCommentList.
        final ArticalComment articalComment = mCommentList.get(position);

        final String commentData = articalComment.getCommentData();

        // The reply quotes at most the first 40 characters of the parent comment, e.g. a
        // 55-character comment is cut to its first 40.
        final String substring = commentData.length()>40? commentData.substring(0,40):commentData;

        dialog = new KeyMapDailog("回复评论:(最多140字)", new KeyMapDailog.SendBackListener() {
            @Override
            public void sendBack(String inputText) {
                if (!TextUtils.isEmpty(inputText.trim())){
                    presenter.reqPubComment(articalId, inputText,articalComment.getCommentId(),substring,articalComment.getPubUserNick());
                    dialog.dismiss();
                }else{
                    ToastUtils.showMessage("评论不能为空哦");
                }

            }
        });
        dialog.show(getSupportFragmentManager(),"dialog");
    }

    @Override
    public void onItemClick(View view,final ArticalComment commentData) {

        final String commentData1 = commentData.getCommentData();

        // Tapping your own comment asks to delete it; tapping anyone else's opens a reply box.
        if (commentData.getPubUserId() == YueyunClient.getSelfId()){
            // Stored before the dialog opens so notifyCallBack knows which comment the delete
            // response is for.
            mCommentId = commentData.getCommentId();
            DialogUtil.showTwoButtonDialog(this, new DialogUtil.DialogParams(null, getString(R.string.delete_comment),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.dialog_sure_btn) {
                                // This activity is the callback, so the result arrives in
                                // notifyCallBack.
                                YueyunClient.getArticalService().reqArticleDelete(commentData.getArticalId(),commentData.getCommentId(),OrgArticleDetailActivity.this);
                            }
                        }
                    }));
        }else{

            final String substring = commentData1.length()>40? commentData1.substring(0,40):commentData1;

            dialog = new KeyMapDailog("回复评论:(最多140字)", new KeyMapDailog.SendBackListener() {
                @Override
                public void sendBack(String inputText) {
                    if (!TextUtils.isEmpty(inputText.trim())){
                        presenter.reqPubComment(articalId, inputText,commentData.getCommentId(),substring,commentData.getPubUserNick());
                        dialog.dismiss();
                    }else{
                        ToastUtils.showMessage("评论不能为空哦");
                    }

                }
            });
            dialog.show(getSupportFragmentManager(),"dialog");
        }


    }

    @Override
    public void notifyCallBack(UIData data) {

        // A failed delete leaves the list and the local store unchanged.
        if (!data.isRspSuccess()) {
            return;
        }
        // Removes the comment from the local store, then removes every list entry with that id and
        // redraws the adapter.
        YueyunClient.getArticalService().deleteComment(mCommentId);
        for (int i = 0; i < mCommentList.size(); i++) {
            if (mCommentList.get(i).getCommentId().equals(mCommentId)){
                mCommentList.remove(i);
            }
        }
        mCommentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int userID) {
        // Head taps carry only the author's user id, which opens that user's contact page.
        ContactInfoActivity.actionLuanch(this,userID);
    }

}
