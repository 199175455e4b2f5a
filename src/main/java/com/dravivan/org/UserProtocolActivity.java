/*
 * Shows a web page whose URL and title come from the launching intent, in a screen whose title bar
 * back button walks the page history and whose optional right button opens a share board. onCreate
 * reads the extras, builds the share action and title bar, and can fetch a phone number to show in
 * a dialog. It then configures the WebView and loads the page with an iid header. Pages call back
 * through two JavaScript bridges: one is handed the handler that routes download messages to
 * processMessage, and the other opens detail, photo and application screens. Links to other hosts
 * leave the WebView for an external app.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.mvp.contentdetail.IHandlerProcessor;
import com.dravivan.org.mvp.contentdetail.NoticeAttachDownload;
import com.dravivan.org.mvp.contentdetail.WeakReferenceHandler;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.org.mvp.orgdetail.OrgNewDetailActivity;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ActivityDeatilEntity;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserProtocolActivity extends BaseActivity implements IHandlerProcessor {

    public static final String URL = "URL";
    public static final String TITLE = "TITLE";
    private static final String SHOWSHARE = "SHOWSHARE";
    private static final String ISSHOWDIALOG = "ISSHOWDIALOG";
    private static final int MSG_SHOW_DIALOG = 1;
    private static final int MSG_DISMISS_DIALOG = 2;
    private WebView xwalkView;
    private String mUrl;
    private String mTitle;
    private ProgressBar webProgress;

    /**
     * Used only when the ISSHOWDIALOG extra is true. On success the response is turned into a
     * phone number, which is shown in an info dialog with an empty click listener. On failure a
     * network error toast appears.
     */
    private OkHttpUtils.ResultCallback<String> mResultCallbackTwo = new OkHttpUtils.ResultCallback<String>() {
        @Override
        public void onSuccess(String response) {
            String phoneNumber = YueyunClient.getAuthService().getPhoneNumber(response);
            DialogUtil.showInfoDialog(UserProtocolActivity.this, new DialogUtil.DialogParams(phoneNumber, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }));
        }

        @Override
        public void onFailure(Exception e) {
            ToastUtils.showMessage("网络异常...");

        }
    };

    /**
     * Boolean extras that are left out read back as false in onCreate, so the share menu and the
     * dialog stay off unless the caller asks for them.
     */
    public static void actionLuanch(Activity activity, String title, String url,boolean showShareMenue, boolean isShowDialog) {
        activity.startActivity(new Intent(activity.getBaseContext(), UserProtocolActivity.class)
                .putExtra(TITLE, title).putExtra(URL, url).putExtra(SHOWSHARE, showShareMenue).putExtra(ISSHOWDIALOG, isShowDialog));
    }

    private TitleModule mTitleModule;
    private ShareAction mShareAction;
    /**
     * Maps the tapped board entry to the platform passed to sendShare. The five built-in platforms
     * map to themselves, and the two custom keywords both map to WEIXIN. An entry that matches
     * none of these does nothing.
     */
    ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            if (share_media == SHARE_MEDIA.WEIXIN) {
                sendShare(SHARE_MEDIA.WEIXIN);
            } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                sendShare(SHARE_MEDIA.WEIXIN_CIRCLE);
            } else if (share_media == SHARE_MEDIA.SINA) {
                sendShare(SHARE_MEDIA.SINA);
            } else if (share_media == SHARE_MEDIA.QQ) {
                sendShare(SHARE_MEDIA.QQ);
            } else if (share_media == SHARE_MEDIA.QZONE) {
                sendShare(SHARE_MEDIA.QZONE);
            }else if("xuehao_share_im".equals(snsPlatform.mKeyword)){
				sendShare(SHARE_MEDIA.WEIXIN);
			}else if("xuehao_share_circle".equals(snsPlatform.mKeyword)){
				sendShare(SHARE_MEDIA.WEIXIN);
			}
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_protocol_activity);
        mUrl = getIntent().getStringExtra(URL);
        mTitle = getIntent().getStringExtra(TITLE);
        boolean showshare = getIntent().getBooleanExtra(SHOWSHARE, false);
        boolean isshowdialog = getIntent().getBooleanExtra(ISSHOWDIALOG, false);
        YLog.d("lmyurl","url"+mUrl);
        // The board lists four platforms, and a tap goes to shareBoardlistener instead of sharing
        // directly.
        mShareAction = new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setShareboardclickCallback(shareBoardlistener);
        mTitleModule = new TitleModule(findViewById(R.id.title_container));
        if (showshare) {
            // The two branches differ only in the last flag, which is true only when sharing was
            // requested. The right icon then depends on whether the rd product flag is set.
            mTitleModule.initActionMode(true, false, true, false, true);
            if (YueyunConfigs.isRd()) {
                mTitleModule.setActionRightIcon(R.drawable.xuehao_link_iv_share);
            } else {
                mTitleModule.setActionRightIcon(R.drawable.more);
            }
        } else {
            mTitleModule.initActionMode(true, false, true, false, false);
        }
        if (isshowdialog) {
            // Sent before the WebView is set up; the reply arrives in mResultCallbackTwo.
            OkHttpUtils.get(OkHttpUtils.getPhoneNumber, mResultCallbackTwo);
        }
        mTitleModule.setActionTitle(mTitle);
        mTitleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // xwalkView is looked up further down in onCreate, but this listener reads it only
                // at click time, after it has been set.
                if (xwalkView.canGoBack()) {
                    xwalkView.goBack();
                } else {
                    finish();
                }
            }
        });
        mTitleModule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleShowDialog();
            }
        });
        xwalkView = (WebView) findViewById(R.id.xwalk_view);
        webProgress = (ProgressBar) findViewById(R.id.web_progress);
        initWebParams();
        showLink();
    }

    /**
     * Builds the shared web card from the product flags. The rd build appends ?l=1 to the page URL
     * and uses a fixed title and text, while the kindergarten build shares the URL unchanged. When
     * neither flag holds, nothing is shared. The parameter is the target platform in both
     * branches.
     */
    private void sendShare(SHARE_MEDIA qzone) {
        if (YueyunConfigs.isRd()) {
            UMWeb web = new UMWeb(mUrl + "?l=1");
            web.setThumb(new UMImage(this, R.drawable.rd_logo_no_rudio));
            web.setTitle("如东高级中学80华诞庆典活动（10月18日）欢迎您！");
            web.setDescription("\u76db\u4e16\u534e\u7ae0\uff0c\u9e3f\u5ea0\u5e86\u745e\uff1b\n\u7825\u783a\u594b\u8fdb\uff0c\u5ce5\u5d58\u516b\u79e9\u3002");
            new ShareAction(this).setPlatform(qzone).withMedia(web).setCallback(shareListener).share();
        } else if (YueyunConfigs.isKindergarten()) {
            UMWeb web = new UMWeb(mUrl);
            web.setThumb(new UMImage(this, R.drawable.banshou_logo));
            web.setTitle("活动");
            web.setDescription("赶快参加活动吧...");
            new ShareAction(this).setPlatform(qzone).withMedia(web).setCallback(shareListener).share();
        }

    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override

        public void onStart(SHARE_MEDIA platform) {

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


    private void handleShowDialog() {
        if(YueyunConfigs.isShare()){
            mShareAction.open();
        }else{
            ToastUtils.showMessage("暂不支持分享");
        }

    }


    private void showLink() {
        // Session cookies are cleared before each load, so the page starts without session cookies
        // from earlier browsing.
        synCookies(this, "");
        Map<String, String> map = new HashMap<>();
        map.put("iid", String.valueOf(YueyunClient.getSelfId()));
        // The map is sent as extra HTTP request headers, which pass the current user's id to the
        // server.
        xwalkView.loadUrl(mUrl, map);
    }

    public static void synCookies(Context context, String url) {
        // 同步cookie
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true); // 设置cookies允许
        cookieManager.removeSessionCookie(); // 移除旧的Cookie；
        CookieSyncManager.getInstance().sync();
    }

    private void initWebParams() {
        WebSettings settings = xwalkView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(false);
        // Both the app cache and the cache mode are off, so each load goes to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); //缓存模式
        xwalkView.setWebViewClient(client);
        xwalkView.setWebChromeClient(mWebChromeClient);
        // mHandler is set by a field initializer, so it already exists when onCreate reaches this
        // line, even though it is declared lower in the class.
        xwalkView.addJavascriptInterface(new NoticeAttachDownload(UserProtocolActivity.this,mHandler),"NoticeAttachDownload");
        xwalkView.addJavascriptInterface(new Organization(), "organization");
    }

    private final class Organization {
        @JavascriptInterface
        public void jump(String param) {
            // In the Zijin product the new detail screen replaces this one. Otherwise the older
            // detail screen opens on top, and this page stays in the back stack.
            if(ProductConfig.isZijin()){
                OrgNewDetailActivity.actionLuanch(UserProtocolActivity.this, param);
                finish();
            }else {
                OrgDetailActivity.actionLuanch(UserProtocolActivity.this, param);
            }

        }

        @JavascriptInterface
        public void viewImg(String curPicId, String picIds) {
            // Example: picIds "a,b,c" with curPicId "b" gives curPicPos 1, and with no match the
            // viewer opens at 0. The match compares the raw entries, while the list holds the ids
            // extracted from them.
            String pictureIds[] = picIds.split(",");
            ArrayList<String> files = new ArrayList<>();
            int curPicPos = 0;
            for (int i = 0; i < pictureIds.length; i++) {
                String pictureIda = StringCommonUtil.getFidFormUrlNew(pictureIds[i]);
                files.add(pictureIda);
                if (pictureIds[i].equals(curPicId)) {
                    curPicPos = i;
                }
            }
            PhotoDisplayActivity.jumpTcp(UserProtocolActivity.this, curPicPos, files, "11");
        }

        @JavascriptInterface
        public void singUp(String contentID) {
            ActivityDeatilEntity activityEntity = YueyunClient.getClassSercice().getActivityEntity(contentID);
            if (activityEntity != null) {
                // Sign-up continues only when both the apply time and the finish time are at or
                // after the current time. A null entity does nothing at all.
                if (activityEntity.getApplyTime() >= System.currentTimeMillis() && activityEntity.getFinshTimel() >= System.currentTimeMillis()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("CONTENTID", contentID);
                    ActivityRouter.jump(UserProtocolActivity.this, "com.dravivan.app.personalcenter.ApplyInfoActivity", bundle);
                } else {
                    ToastUtils.showMessage("已停止报名...");
                }
            }
        }

        @JavascriptInterface
        public void sendSchId(String schoolID, String schName) {
            Bundle bundle = new Bundle();
            bundle.putString("SCHOOLID", schoolID);
            bundle.putString("SCHOOLNAME", schName);
            ActivityRouter.jump(UserProtocolActivity.this, "com.dravivan.app.personalcenter.SubmitApplyActivity", bundle);
        }
    }

    private WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Example: a link whose host matches mUrl's host, ignoring case, loads in this
            // WebView. Any other host, or a URL with no host, goes to an external app through
            // ACTION_VIEW, and if no app can open it the failure is only logged. Every path
            // returns true, so the WebView never performs the navigation on its own.
            String host = Uri.parse(url).getHost();
            if (host != null && host.equalsIgnoreCase(Uri.parse(mUrl).getHost())) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    YLog.d("lmyurl", "no handler for " + url);
                }
            }
            return true;
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int progressInPercent) {
            // Updates apply only while the bar is visible. It hides at 100 and nothing here shows
            // it again, so later page loads leave it hidden.
            if (webProgress.getVisibility() == View.VISIBLE) {
                webProgress.setProgress(progressInPercent);
                if (progressInPercent == 100) {
                    webProgress.setVisibility(View.GONE);
                }
            }
        }
    };

    private WeakReferenceHandler mHandler = new WeakReferenceHandler(this);
    @Override
    public void processMessage(Message msg) {
        // Only MSG_SHOW_DIALOG shows the downloading toast; MSG_DISMISS_DIALOG and any other code
        // are ignored.
        switch (msg.what){
            case MSG_SHOW_DIALOG:
                ToastUtils.showMessage("正在下载请稍后...");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle;
        // The hardware back key first steps back through the web history, and only falls to the
        // default behaviour when there is no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && xwalkView.canGoBack()) {
            xwalkView.goBack();
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and the field cleared before the base class finishes tearing
        // down the activity.
        xwalkView.destroy();
        xwalkView = null;
        super.onDestroy();
    }
}
