/*
 * Header view for an article detail screen. It inflates a layout holding a web view for the
 * article body and a comment-count label. setDetail configures the web view, registers two
 * JavaScript bridges, loads the URL through showLink, and then installs a client that calls the
 * LoadWebListener when a page finishes. Page script calls the Organization methods to open
 * organization details, to open a photo viewer, or to start video after a network check.
 * NoticeAttachDownload gets mHandler, whose messages arrive at processMessage. The host must
 * forward onPause and onResume and call onDestroy; webView is null after onDestroy, so no web
 * method may follow it.
 */
package com.dravivan.org.mvp.contentdetail;

import android.content.Context;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.org.mvp.orgdetail.OrgNewDetailActivity;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.utils.HandlerUtil;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

 public class OrgArticleHeadView extends FrameLayout implements IHandlerProcessor {

    /**
     * Message codes handled in processMessage: MSG_SHOW_DIALOG shows a downloading toast, and
     * MSG_DISMISS_DIALOG is accepted but does nothing.
     */
    private static final int MSG_DISMISS_DIALOG = 2;
    private static final int MSG_SHOW_DIALOG = 1;
    private TextView mTvCommentCount;

    /**
     * Handler given to the NoticeAttachDownload bridge; what it delivers reaches processMessage.
     */
    private WeakReferenceHandler mHandler = new WeakReferenceHandler(this);

    /**
     * Keeps link clicks inside the same web view: it loads the URL itself and returns true so the
     * host does not handle it.
     */
    private WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
            return true;
        }
    };
    private WebView webView;

    public OrgArticleHeadView(@NonNull Context context) {
        this(context,null);
    }

    public OrgArticleHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The shorter constructors chain here, so every creation path inflates the layout and finds
     * its views.
     */
    public OrgArticleHeadView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's children directly to this
        // FrameLayout, so the findViewById calls below find them.
        inflate(getContext(), R.layout.header_news_detail,this);
        webView=(WebView)findViewById(R.id.wv_content);
        mTvCommentCount=(TextView)findViewById(R.id.tv_comment_count);
    }

    public void onDestroy(){
        if(mWebListener!=null){
            mWebListener=null;
        }
        // The null check and the null assignment below make a second onDestroy a no-op.
        if (webView != null) {
            // Loads blank content first, which stops the current page before the web view is torn
            // down.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

     private LoadWebListener mWebListener;
    /**
     * Call once after construction with the article URL; the listener is kept until onDestroy
     * clears it.
     */
    public void setDetail(String url,LoadWebListener loadWebListener){
            mWebListener=loadWebListener;
            webView.setDrawingCacheEnabled(true);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // A wide viewport together with overview mode scales the page to fit the view's width.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);

            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);

            settings.setAllowFileAccess(true);//设置可以访问文件

            settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口

            settings.setLoadsImagesAutomatically(true);//支持自动加载图片

            settings.setDefaultTextEncodingName("utf-8");//设置编码格式

            // With LOAD_NO_CACHE every load fetches from the network.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Page script reaches these objects by the names "organization" and
            // "NoticeAttachDownload"; only methods marked @JavascriptInterface are exposed.
            webView.addJavascriptInterface(new Organization(), "organization");
            webView.addJavascriptInterface(new NoticeAttachDownload(getContext(),mHandler),"NoticeAttachDownload");
            webView.setFocusableInTouchMode(false);
            webView.setFocusable(false);
            // The page load starts before the finish client is set; that client replaces any
            // earlier one and reports through mWebListener.
            showLink(url);

            webView.setWebViewClient(new WebViewClient(){
                public void onPageFinished(WebView view, String url) {
                    if(mWebListener!=null){
                        mWebListener.onLoadFinished();
                    }

                }
            });
      }


    public void onPause() {
        webView.onPause();
        webView.pauseTimers();

    }

    public void onResume() {
        webView.onResume();
        webView.resumeTimers();
    }

    /**
     * JavaScript bridge calls arrive off the UI thread, which is why isPlayVideo posts its UI work
     * to the main handler.
     */
    private final class Organization {

        @JavascriptInterface
        public void jump(String orgId){
            // An empty orgId is ignored; ProductConfig.isZijin decides which of the two detail
            // screens opens.
            if(!TextUtils.isEmpty(orgId)) {
                if(ProductConfig.isZijin()) {
                    OrgNewDetailActivity.actionLuanch(getContext(), orgId);
                }else{
                    OrgDetailActivity.actionLuanch(getContext(),orgId);
                }
            }
        }

        /**
         * picIds is split on commas and each entry is turned into a fid. curPicPos is the index of
         * the raw entry equal to curPicId, 0 when none matches, and the last match when there are
         * duplicates. For example, with "a,b,c" and curPicId "b" the viewer opens three files at
         * position 1.
         */
        @JavascriptInterface
        public void viewImg(String curPicId,String picIds){
            String[] pictureIds=picIds.split(",");
            ArrayList<String> files=new ArrayList<>();
            int curPicPos=0;
            for(int i=0;i<pictureIds.length;i++){
                String fid= StringCommonUtil.getFidFormUrlNew(pictureIds[i]);
                files.add(fid);
                if(pictureIds[i].equals(curPicId)){
                    curPicPos=i;
                }
            }
            PhotoDisplayActivity.jumpTcp(getContext(),curPicPos,files,"11");

        }

        @JavascriptInterface
        public void isPlayVideo(){
            YLog.d("ContentValues","is isPlayVideo");
            // The network type is read on the bridge thread; only the dialog and loadUrl work is
            // moved to the main thread.
            final int protocolStatus = YueyunClient.getAuthService().getNetType();
            YLog.d("ContentValues","is protocolStatus"+protocolStatus);
            HandlerUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
            // 0: no connection
            if(protocolStatus== 0){
                ToastUtils.showMessage("无网络...");
                return;
            }
            // 1: wifi connected
            if(protocolStatus== 1){
                YLog.d("ContentValues","is STATE_WIFI_CONNECTED");
                // Calls the page's own playVi function to start playback.
                webView.loadUrl("javascript:playVi()");
            }else {
                YLog.d("ContentValues","is STATE_MOBILE_CONNECTED");
                // On a mobile connection the user must confirm first; only the sure button starts
                // playback, and any other click does nothing.
                DialogUtil.showTwoButtonDialog(getContext(), new DialogUtil.DialogParams(null, getContext().getString(R.string.show_message_org), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.getId()== R.id.dialog_sure_btn){
                            HandlerUtil.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:playVi()");
                                }
                            });
                        }
                    }
                }));

            }
                }
            });
        }
    }


    /**
     * Clears session cookies, then appends from=0 with "&" when the URL already has a query and
     * "?" otherwise. For example, "h/a?x=1" becomes "h/a?x=1&from=0" and "h/a" becomes
     * "h/a?from=0". URLs containing OkHttpUtils.ipText also send an iid header carrying the
     * client's own id.
     */
    private void showLink(String url){
        synCookies(getContext(),"");
        YLog.d("showLink  url->"+url);
        if (url.contains(OkHttpUtils.ipText)) {
            Map<String, String> headers = new HashMap<>();
            headers.put("iid", String.valueOf(YueyunClient.getSelfId()));
            url = url + (url.contains("?") ? "&" : "?") + "from=0";
            webView.loadUrl(url, headers);
        } else {
            if (url.contains("?")) {
                url = url + "&from=0";
            } else {
                url = url + "?from=0";
            }
            webView.loadUrl(url);
        }
    }

    /**
     * Enables cookies, removes session cookies, and syncs the cookie store; persistent cookies are
     * kept.
     */
    public static void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
    }


    /**
     * Called from onPageFinished each time a page in the web view finishes loading.
     */
    interface LoadWebListener{
        void onLoadFinished();
    }


    /**
     * Zero hides the label; any other value shows it, for example 5 gives "全部评论 5".
     */
    public void setCommentCount(int Count) {
        if(Count==0) {
            mTvCommentCount.setVisibility(GONE);
        }else {
            mTvCommentCount.setVisibility(VISIBLE);
            mTvCommentCount.setText("全部评论 "+Count);
        }
    }

    /**
     * Runs when mHandler delivers a message from the download bridge; codes other than the two
     * constants are ignored.
     */
    @Override
    public void processMessage(Message msg) {
        switch (msg.what){
            case MSG_SHOW_DIALOG:
                ToastUtils.showMessage("正在下载请稍后...");
                break;
            case MSG_DISMISS_DIALOG:
                break;
        }
    }
}
