/*
 * Shows a linked web article in an in-app WebView, with a comment bar and a menu to share, report,
 * collect or praise it. A static actionLuanch overload starts it with the link, title, logo and
 * source org in extras. onCreate reads these in initArgs, builds the title bar and views, then
 * loads the page through initWebParams and showLink. Each request goes through the presenter, and
 * results come back through the Contract.View callbacks, which update isCollected, collectId and
 * the icons. The menu only opens from the title bar after the page reaches 100 percent progress,
 * and page scripts can call back into the activity through the Organization bridge.
 */
package com.dravivan.org.mvp.contentdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.im.chat.common.SelectChatToShareActivity;
import com.dravivan.org.R;
import com.dravivan.org.homepage.HomeFragmentGreen;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.org.mvp.orgdetail.OrgNewDetailActivity;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.artical.entities.ArticleCommentListCallback;
import com.dravivan.sdklib.yueyunsdk.artical.entities.ArticleCommentNewNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionChangeNotify;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgContentDetailLinkActivity extends BaseActivity implements OrgContentDetailContract.View, View.OnClickListener {

    /**
     * Log tag; the calls shown log through YLog without passing it.
     */
    private static final String TAG = OrgContentDetailLinkActivity.class.getSimpleName();

    /**
     * Intent extra keys read back in initArgs; keys no actionLuanch overload sets fall back to
     * their getXxxExtra defaults.
     */
    public static final String LINK_URL = "LINK_URL";
    private static final String ARTICAL_ID = "ARTICAL_ID";
    public static final String TITLE = "TITLE";
    public static final String LOGO = "LOGO";
    public static final String SRC_FROM_ID = "SRC_FROM_ID";
    private static final String NEED_COMMENT = "NEED_COMMENT";
    private static final String SRC_FROM_NAME = "SRC_FROM_NAME";
    private WebView xwalkView;
    /**
     * Neither STYLE nor PUBLISHER_ID is put by the actionLuanch overloads, so style and
     * publisherId stay 0 unless a caller adds these extras itself.
     */
    public static final String STYLE = "style";
    protected static final String PUBLISHER_ID = "publisher_id";
    private ProgressBar webProgress;
    protected TitleModule titleModule;
    protected int style;
    protected int publisherId;
    private String articalId;
    private String title;
    private String logo;
    /**
     * linkUrl keys the collection lookup, the praise fid and the matching in
     * handleCollectionChange, so all three follow the URL rather than the article id.
     */
    private String linkUrl;
    /**
     * Set from the presenter's lookup by URL and from collection notifications; an empty or null
     * value means the link is not collected.
     */
    private String collectId;
    private String orgId;
    private String orgName;
    private boolean isCollected;
    private boolean needComment;
    private OrgContentDetailContract.Presenter presenter;
    /**
     * Current user's id and name from the presenter; selfId is sent as the iid header and used
     * when creating a group.
     */
    private int selfId;
    private String selfName;
    public static final String NOTICE_ID = "notice_Id";
    /**
     * WeChat API handle; only assigned in onCreate when the package name matches one of the three
     * known ones.
     */
    private IWXAPI api;
    private boolean allowComment = true;
    private KeyMapDailog dialog;
    private String fid;
    private boolean isPraised;
    private ImageView mIvCollect;
    private ImageView mIvForward;
    private LinearLayout mLlComment;
    private TextView mTvComment;
    /**
     * Loads every clicked URL in this same WebView and returns true so no outside browser opens;
     * these loads carry no iid header, unlike showLink.
     */
    private WebViewClient client = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    /**
     * Drives the progress bar and, once the page first reaches 100, attaches the menu action to
     * the title bar and hides the bar; later progress events are skipped because the bar is no
     * longer visible.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int progressInPercent) {
            if (webProgress.getVisibility() == View.VISIBLE) {
                webProgress.setProgress(progressInPercent);
                if (progressInPercent == 100) {
                    titleModule.setRightEvent(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleShowDialog();
                        }
                    });
                    webProgress.setVisibility(View.GONE);
                }
            }

        }
    };
    public static final String IS_FROM_COLLECTION = "IS_FROM_COLLECTION";

    /**
     * Starts the activity without an article id or NEED_COMMENT, so articalId is null and the
     * comment bar is hidden.
     */
    public static void actionLuanch(Context context, String title, String logo, String linkUrl, String sourceFromId, String sourceFromName) {
        context.startActivity(
                new Intent(context, OrgContentDetailLinkActivity.class)
                        .putExtra(TITLE, title)
                        .putExtra(LOGO, logo)
                        .putExtra(LINK_URL, linkUrl)
                        .putExtra(SRC_FROM_ID, sourceFromId)
                        .putExtra(SRC_FROM_NAME, sourceFromName)
        );
    }

    public static void actionLuanch(Context context, String title, String logo, String linkUrl, String sourceFromId, String sourceFromName, boolean needComment) {
        context.startActivity(
                new Intent(context, OrgContentDetailLinkActivity.class)
                        .putExtra(TITLE, title)
                        .putExtra(LOGO, logo)
                        .putExtra(LINK_URL, linkUrl)
                        .putExtra(SRC_FROM_ID, sourceFromId)
                        .putExtra(SRC_FROM_NAME, sourceFromName)
                        .putExtra(NEED_COMMENT, needComment)
        );
    }

    /**
     * Only this overload passes the article id that read marking, comments and reports send to the
     * presenter.
     */
    public static void actionLuanch(Context context, String articalId, String title, String logo, String linkUrl, String sourceFromId, String sourceFromName, boolean needComment) {
        context.startActivity(
                new Intent(context, OrgContentDetailLinkActivity.class)
                        .putExtra(ARTICAL_ID, articalId)
                        .putExtra(TITLE, title)
                        .putExtra(LOGO, logo)
                        .putExtra(LINK_URL, linkUrl)
                        .putExtra(SRC_FROM_ID, sourceFromId)
                        .putExtra(SRC_FROM_NAME, sourceFromName)
                        .putExtra(NEED_COMMENT, needComment)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The WeChat app id registered depends on which of three package names this build has; any
        // other package leaves api null.
        if ("com.dravivan.std96186".equals(getPackageName())) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID_1");
            api.registerApp("YOUR_WECHAT_APP_ID_1");
        } else if ("com.dravivan.sep".equals(getPackageName())) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID_2");
            api.registerApp("YOUR_WECHAT_APP_ID_2");
        } else if ("com.dravivan.saprotan".equals(getPackageName())) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID_3");
            api.registerApp("YOUR_WECHAT_APP_ID_3");
        }
        // initArgs below dereferences presenter, which is only assigned through setPresenter, so
        // it must be set before initArgs runs.
        new OrgContentDetailPresenter(this);
        HomeFragmentGreen.isNeedUpdate = true;

        // initArgs must run before initTitle, which compares publisherId with selfId, and before
        // initViews, which draws the collect icon from isCollected.
        initArgs();
        setContentView(R.layout.activity_common_xwalk);

        titleModule = new TitleModule(findViewById(R.id.title_container));

        initTitle();
        initViews();
        viewData();
        // articalId is null when the activity was started by either overload without an article
        // id.
        presenter.setArticleReaded(articalId);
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
        // The menu icon and listener are only added when the publisher is not the current user;
        // initViews then clears this listener until the page has loaded.
        if (publisherId != selfId) {
            titleModule.setActionRightIcon(R.drawable.icon_menu_selector);
            titleModule.setRightEvent(this);
        }

    }

    public void initArgs() {
        articalId = getIntent().getStringExtra(ARTICAL_ID);
        style = getIntent().getIntExtra(STYLE, 0);
        publisherId = getIntent().getIntExtra(PUBLISHER_ID, 0);
        title = getIntent().getStringExtra(TITLE);
        logo = getIntent().getStringExtra(LOGO);
        linkUrl = getIntent().getStringExtra(LINK_URL);
        orgId = getIntent().getStringExtra(SRC_FROM_ID);
        orgName = getIntent().getStringExtra(SRC_FROM_NAME);
        needComment = getIntent().getBooleanExtra(NEED_COMMENT, false);
        // isCollected is derived from collectId: any non-empty id means collected.
        collectId = presenter.queryCollectIdByUrl(linkUrl);
        isCollected = !TextUtils.isEmpty(collectId);
        fid = presenter.getFid(linkUrl);
        isPraised = presenter.isPraiseByMe(fid);
        selfId = presenter.getSelfId();
        selfName = presenter.getSelfName();
    }

    protected void initViews() {
        // Clears the right button's listener set in initTitle, so the menu cannot open before
        // mWebChromeClient sees progress 100.
        titleModule.setRightEvent(null);
        webProgress = (ProgressBar) findViewById(R.id.web_progress);
        xwalkView = (WebView ) findViewById(R.id.xwalk_view);
        mTvComment = (TextView) findViewById(R.id.tv_comment);
        mIvCollect = (ImageView) findViewById(R.id.iv_collect);
        mIvForward = (ImageView) findViewById(R.id.iv_forward);
        mLlComment = (LinearLayout) findViewById(R.id.ll_comment);
        mIvCollect.setImageResource(isCollected ? R.drawable.icon_circlemain_parise2 : R.drawable.icon_circlemain_parise);
        // The comment bar shows only when NEED_COMMENT was true, and the Indosino product hides it
        // in every case.
        mLlComment.setVisibility(needComment ? View.VISIBLE : View.GONE);
        if (ProductConfig.isIndosino()) {
            mLlComment.setVisibility(View.GONE);
        }
        mTvComment.setOnClickListener(this);
        mIvCollect.setOnClickListener(this);
        mIvForward.setOnClickListener(this);
    }

    protected void viewData() {
        // Web settings and the script bridge must be set before showLink loads the page, so the
        // bridge is present on the first load.
        initWebParams();
        showLink();
        presenter.loadCommentsDown(0, articalId);
    }

    private void showLink() {
        // Called with an empty URL; it only clears session cookies before each load.
        synCookies(this, "");
        YLog.d("showLink  url->" + linkUrl);
        //创建带自定义参数的Header
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("iid",String.valueOf(selfId));
        // The initial load sends the current user id as the iid header, e.g. selfId 42 gives iid:
        // 42.
        xwalkView.loadUrl(linkUrl,extraHeaders);
    }

    /**
     * Enables cookies, removes session cookies and syncs the store, so the page starts without
     * session cookies from earlier loads.
     */
    public static void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();//移除
        CookieSyncManager.getInstance().sync();//同步cookie
    }

    private void initWebParams() {

        xwalkView.canZoomIn();
        xwalkView.canZoomOut();

        WebSettings webSettings = xwalkView.getSettings();

        // 设置webview放大和缩小
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        if (xwalkView.getX5WebViewExtension() != null) {

        }
        xwalkView.setWebViewClient(client);
        xwalkView.setWebChromeClient(mWebChromeClient);
        // Page scripts reach the Organization methods marked @JavascriptInterface as
        // window.organization.
        xwalkView.addJavascriptInterface(new Organization(), "organization");
    }

    @Override
    public void showError(final int actionId) {
        showErrorToast(actionId);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(OrgContentDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleSendMsg(ImMessage msg) {
        // CHAT_ID and CHAT_TYPE are read from the launch intent, not from the message; the
        // broadcast is sent only when both are present, but the success toast always shows.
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
        // After the presenter creates a group, the content is shared into it with chat type 2, the
        // same value onActivityResult treats as a new group.
        presenter.reqShareOrgContentToChat(createShareContent(), 1,
                getResources().getString(R.string.other_message_tip), groupEntity.getGroupId(), 2);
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

    }

    @Override
    public void handlePubComment() {
        showTip("评论发送成功!");
    }

    @Override
    public void handleCommentNew(ArticleCommentNewNotify notify) {

    }

    @Override
    public void handleCollectionChange(CollectionChangeNotify data) {
        // Collections are matched by link URL; others are ignored.
        if (linkUrl != null && linkUrl.equals(data.getEntity().getUrl())) {
            // ADD marks the link collected and keeps its new collect id; any other type clears
            // both, so the next collect click adds again.
            isCollected = data.getType() == CollectionChangeNotify.Type.ADD;
            collectId = isCollected ? data.getEntity().getCollectId() : null;
            mIvCollect.setImageResource(isCollected ? R.drawable.icon_circlemain_parise2 : R.drawable.icon_circlemain_parise);
        }
    }

    @Override
    public void handleCollectSucc() {
        ToastUtils.showMessage(getString(R.string.collect_success));
    }

    @Override
    public void handlePraise() {

    }

    private void forwardContent() {
        try {
            // Loaded by class name so this module does not depend on the circle module at compile
            // time; if that class is absent, the error is only logged and nothing opens.
            Intent intent = new Intent(this, Class.forName("com.dravivan.circle.circlenew.mvp.circleforward.CircleForwardActivity"));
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
        // item1 to item6 come from the menu built in handleShowDialog; each handler branches on
        // the same product check that chose the labels.
        if (v.getId() == R.id.item1) {
            handleItem1Click();
        } else if (v.getId() == R.id.item2) {
            handleItem2Click();
        } else if (v.getId() == R.id.item3) {
            handleItem3Click();
        } else if (v.getId() == R.id.item4) {
            handleItem4Click();
        } else if (v.getId() == R.id.item5) {
            handleCollectClick();
        } else if (v.getId() == R.id.item6) {
            handlePriseClick();
        } else if (v.getId() == R.id.img_right || v.getId() == R.id.iv_forward) {
            handleShowDialog();
        } else if (v.getId() == R.id.tv_comment) {
            handleCommentArticle();
        } else if (v.getId() == R.id.iv_collect) {
            handleCollectClick();
        }
    }

    private void handleItem4Click() {
        if (ProductConfig.isProductNameIndosino()) {
            forwardContent();
        } else {
            report();
        }
    }

    private void handlePriseClick() {
        // With no fid for this link, praise does nothing; otherwise it requests the opposite of
        // the current isPraised.
        if (!TextUtils.isEmpty(fid)) {
            presenter.reqContentPraise(fid, !isPraised);
        }
    }

    private void handleItem3Click() {
        if (ProductConfig.isProductNameIndosino()) {
            report();
        } else {
            handleShareToChat();
        }
    }

    private void handleJump2Detail() {
        if (ProductConfig.isZijin()) {
            OrgNewDetailActivity.actionLuanch(this, orgId);
        } else {
            OrgDetailActivity.actionLuanch(this, orgId);
        }
    }

    protected void reportContent() {
        presenter.reqOrgContentReport(articalId);
    }

    @Override
    public void handleCancelCollect() {
        ToastUtils.showMessage("已取消收藏");
    }

    private void report() {
        // Reporting only happens after the user confirms the dialog; the null argument gives the
        // other choice no action.
        showAlertTip(getString(R.string.whether_to_report), new DialogListener() {
            @Override
            public void onDialogClick(View view) {
                reportContent();
            }
        }, null);
    }

    private void handleItem2Click() {
        if (ProductConfig.isProductNameIndosino()) {
            handleShareToChat();
        } else {
            handleJump2Detail();
        }
    }

    private void handleShareToChat() {
        // Request code 199 is the one onActivityResult checks for the chosen chat.
        SelectChatToShareActivity.jumpForResult(this, 199);
    }

    private void handleItem1Click() {
        if (ProductConfig.isProductNameIndosino()) {
            OrgDetailActivity.actionLuanch(this, orgId);
        } else {
            sendToWXCircle();
        }
    }

    private void handleShowDialog() {
        String[] items;
        // Labels and their order depend on the product; the collect entry appears only for
        // Indosino and for Zijin with comments enabled, and the praise and collect labels read
        // isPraised and isCollected at the moment the menu opens.
        if (ProductConfig.isProductNameIndosino()) {
            items = new String[]{
                    getString(R.string.org_label_title),
                    getString(R.string.forward_to_chat),
                    getString(R.string.str_share_contextmenu2),
                    getString(R.string.str_share_to_circle),
                    isCollected ? getString(R.string.cancel_collect) : getString(R.string.collect)
            };
        } else if (ProductConfig.isZijin() && needComment) {
            items = new String[]{
                    getString(R.string.share_to_weixin_circle),
                    getString(R.string.org_label_title),
                    getString(R.string.forward_to_chat),
                    getString(R.string.str_share_contextmenu2),
                    isPraised ? getString(R.string.unparise) : getString(R.string.parise),
                    isCollected ? getString(R.string.cancel_collect) : getString(R.string.collect)
            };
        } else {
            items = new String[]{
                    getString(R.string.share_to_weixin_circle),
                    getString(R.string.org_label_title),
                    getString(R.string.forward_to_chat),
                    getString(R.string.str_share_contextmenu2),
                    isPraised ? getString(R.string.unparise) : getString(R.string.parise)
            };
        }
        DialogUtil.showMenuDialog(this, new DialogUtil.DialogParams(this, items), true);
    }

    private void handleCommentArticle() {
        dialog = new KeyMapDailog("请输入评论:", new KeyMapDailog.SendBackListener() {
            @Override
            public void sendBack(String inputText) {
                // When comments are not allowed the tip shows and the dialog closes; blank input
                // returns early so the dialog stays open for another try.
                if (!allowComment) {
                    showTip("该文章无法评论!");
                } else if (TextUtils.isEmpty(inputText.trim())) {
                    ToastUtils.showMessage("评论不能为空哦");
                    return;
                } else {
                    presenter.reqPubComment(articalId, inputText, null, null, null);
                }
                // Reached after the not-allowed tip or after the comment request, never after
                // blank input.
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    private void handleCollectClick() {
        if (isCollected) {
            // Removing needs the stored collectId; adding sends the article fields and the new id
            // comes back through handleCollectionChange.
            presenter.reqDelCollectShare(collectId);
        } else {
            presenter.reqCollectShare(title, logo, linkUrl, orgId, articalId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the chat picker started in handleShareToChat are handled, and a null
        // data intent means nothing was picked.
        if (requestCode == 199) {
            if (data != null)
                DialogUtil.showShareDialog2(this, title, logo, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String chatId = data.getStringExtra("chat_id");
                        int chatType = data.getIntExtra("chat_type", -1);
                        // An existing chat needs both an id and a type; with no id but type 2 a
                        // new group is created from group_name and member_ids, and
                        // handleCreateGroup then shares into it.
                        if (!TextUtils.isEmpty(chatId) && chatType != -1) {
                            presenter.reqShareOrgContentToChat(createShareContent(), 1,
                                    getResources().getString(R.string.other_message_tip), chatId, chatType);
                        } else if (chatType == 2) {
                            presenter.reqCreateGroup(selfId, selfName, data.getStringExtra("group_name"), (List) data
                                    .getSerializableExtra("member_ids"), 0);
                        }
                    }
                });
        }

    }

    /**
     * Builds the JSON share card sent to chats; org.json leaves out null values, and a
     * JSONException makes it return an empty string.
     */
    private String createShareContent() {
        String content = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("webTitle", title);
            jsonObject.put("webLogoId", logo);
            jsonObject.put("urlStr", linkUrl);
            jsonObject.put("webSourceName", orgName);
            jsonObject.put("orgId", orgId);
            content = jsonObject.toString();
        } catch (JSONException e) {
            YLog.e(e);
        }
        return content;
    }

    private void sendToWXCircle() {
        //初始化一个WXWebpageObject对象，填写分享的网页地址
        WXWebpageObject textObj = new WXWebpageObject();
        textObj.webpageUrl = linkUrl;

        //用WXWebpageObject对象初始化一个WXMediaMessage对象，填写标题
        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.title = title;

        //缩略图使用应用图标
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo);
        msg.thumbData = bmpToByteArray(thumb, true);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); //transaction字段用于唯一标识一个请求
        req.message = msg;
        // WXSceneTimeline posts to WeChat Moments rather than to a single chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        //调用api接口，发送数据到微信
        api.sendReq(req);
    }

    /**
     * 将bmp转成byte数组
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; recycling is safe afterwards
        // because the bytes are already in the stream.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the catch only logs.
            output.close();
        } catch (Exception e) {
            YLog.e(e);
        }
        return result;
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, e.g. "webpage" and 12345 give
        // "webpage12345"; a null type yields the time alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        if (xwalkView != null) {
            // Stops the page's JavaScript timers while the activity is in the background; onResume
            // restarts them.
            xwalkView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (xwalkView != null) {
            xwalkView.resumeTimers();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The presenter is recycled and dropped before the WebView is destroyed, so later
        // callbacks find no presenter through this field.
        presenter.recycle();
        setPresenter(null);
        if (xwalkView != null) {
            xwalkView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Bridge exposed to page scripts as "organization"; its methods take plain strings from the
     * page.
     */
    private final class Organization {
        @JavascriptInterface
        public void jump(String orgId){
            // Picks the org detail screen by product, the same choice handleJump2Detail makes.
            if (ProductConfig.isZijin()) {
                OrgNewDetailActivity.actionLuanch(OrgContentDetailLinkActivity.this, orgId);
            } else {
                OrgDetailActivity.actionLuanch(OrgContentDetailLinkActivity.this, orgId);
            }
        }

        @JavascriptInterface
        public void viewImg(String curPicId, String picIds){
            // picIds is a comma-separated list; each entry is converted with getFidFormUrlNew, and
            // the position is found by comparing the raw entry with curPicId, e.g. "b" within
            // "a,b,c" gives 1, and no match keeps 0.
            String[] pictureIds = picIds.split(",");
            ArrayList<String> files = new ArrayList<>();
            int curPicPos = 0;
            for (int i = 0; i < pictureIds.length; i++) {
                String pictureIda = StringCommonUtil.getFidFormUrlNew(pictureIds[i]);
                files.add(pictureIda);
                if (pictureIds[i].equals(curPicId)) {
                    curPicPos = i;
                }
            }
            PhotoDisplayActivity.jumpTcp(OrgContentDetailLinkActivity.this, curPicPos, files, "11");
        }
    }

}
