/*
 * Displays an organization's linked web page in a WebView that is built in code and placed into
 * the layout's container, and offers a menu to share or report it. Every page load, including
 * in-page navigation, sends the signed-in user's id as an "iid" request header. The share menu
 * stays disabled until the first load reaches 100 percent. Forwarding to a chat runs through a
 * chat picker, a confirm dialog and then either a direct share or a group creation whose callback
 * sends the share. Page JavaScript can call back through the "organization" bridge to open an
 * organization or an image viewer.
 */
package com.dravivan.org.orgcontentdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.im.chat.common.SelectChatToShareActivity;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailActivitiy;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.group.constant.GroupDefine;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.im.ImDefine;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the base class's title, logo, linkUrl, orgId and orgName fields from intent extras, and
 * uses them for loading and every share path.
 */
public class OrgContentDetailLinkActivityOld extends OrgContentDetailActivitiy {

    protected static final String TAG = OrgContentDetailLinkActivityOld.class.getSimpleName();


    /**
     * Created lazily in initWebParams rather than inflated from the layout, and set back to null
     * in onDestroy.
     */
    private WebView webView;

    private LinearLayout webViewParent;

    /**
     * Set only in onCreate, and only when the package name matches one of the two checked there.
     */
    private IWXAPI api;

    private ProgressBar webProgress;

    private View moreMenu;

    private int chatType;

    private int chatId;

    /**
     * Request code passed to the chat picker and matched again in onActivityResult.
     */
    public static final int REQ_SHARE_TO_CHAT = 199;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id registered with the WeChat API is chosen by the running package name.
        if ("com.dravivan.std96186".equals(getPackageName())) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID_1");
            api.registerApp("YOUR_WX_APP_ID_1");
        } else if ("com.dravivan.sep".equals(getPackageName())) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID_2");
            api.registerApp("YOUR_WX_APP_ID_2");
        }
    }

    @Override
    public void initArgs() {
        super.initArgs();
        title = getIntent().getStringExtra("TITLE");
        logo = getIntent().getStringExtra("LOGO");
        linkUrl = getIntent().getStringExtra("LINK_URL");
        orgId = getIntent().getStringExtra("SRC_FROM_ID");
        orgName = getIntent().getStringExtra("SRC_FROM_NAME");
    }

    @Override
    protected int obtainLayoutRes() {
        return R.layout.activity_common_web;
    }

    @Override
    protected void initViews() {
        moreMenu = findViewById(R.id.img_right);
        // Kept disabled so the share menu cannot open before the page has finished its first load;
        // onProgressChanged enables it at 100.
        moreMenu.setEnabled(false);
        webViewParent = (LinearLayout) findViewById(R.id.webview_contaner);
        webProgress = (ProgressBar) findViewById(R.id.web_progress);
    }

    @Override
    protected void viewData() {
        initWebParams();
        // addView throws if the child already has a parent, so the WebView is detached from any
        // earlier parent first.
        ViewParent parent = webView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parent;
            parentGroup.removeView(webView);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webViewParent.addView(webView, params);
        showLink();
    }


    private void showLink() {
        // Session cookies are cleared before the page loads.
        synCookies(this, "");

        YLog.d("showLink  url->" + linkUrl);
        Map<String, String> map = new HashMap<>();
        // Header value is the current user's id as a decimal string, so id 42 is sent as "iid:
        // 42".
        map.put("iid", String.valueOf(YueyunClient.getAuthService().getSelfId()));
        webView.loadUrl(linkUrl, map);

    }

    /**
     * CookieSyncManager.createInstance must run before getInstance, or getInstance throws; the
     * method enables cookie acceptance, drops session cookies, then syncs.
     */
    public static void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebParams() {
        // Settings, the JavaScript bridge and the WebViewClient are applied only when the WebView
        // is first created, while the chrome client below is replaced on every call.
        if (webView == null) {
            YLog.d("web view init..");
            webView = new WebView(this);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDatabaseEnabled(true);
            // Page scripts reach the Organization methods as window.organization.
            webView.addJavascriptInterface(new Organization(), "organization");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Map<String, String> map = new HashMap<>();
                    map.put("iid", String.valueOf(YueyunClient.getAuthService().getSelfId()));
                    // Reloading the URL here is what attaches the iid header to each navigation;
                    // returning true stops the WebView from also loading it without the header.
                    view.loadUrl(url, map);

                    return true;
                }
            });
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is tracked only while the bar is visible, so once it is hidden at 100
                // later page loads neither show progress nor touch the menu.
                if (webProgress.getVisibility() == View.VISIBLE) {
                    webProgress.setProgress(newProgress);
                    if (newProgress == 100) {
                        moreMenu.setEnabled(true);
                        webProgress.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    private void forwardContent() {
        Intent intent = null;
        try {
            // The forward screen is looked up by class name at run time; if the class is not on
            // the classpath the exception is logged and nothing opens.
            intent = new Intent(OrgContentDetailLinkActivityOld.this, Class.forName("com.dravivan.circle.circlenew.mvp.circleforward.CircleForwardActivity"));
            intent.putExtra("CIRCLE_FORWARD_TITLE", title);
            intent.putExtra("CIRCLE_FORWARD_LOGO", logo);
            intent.putExtra("CIRCLE_FORWARD_LINK_URL", linkUrl);
            intent.putExtra("CIRCLE_FORWARD_ORG_ID", orgId);
            intent.putExtra("CIRCLE_FORWARD_ORG_NAME", orgName);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            YLog.e(e);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item1) {
            sendToWXCircle();
        } else if (v.getId() == R.id.item2) {
            OrgDetailActivity.actionLuanch(OrgContentDetailLinkActivityOld.this, orgId);
        } else if (v.getId() == R.id.item3) {
            SelectChatToShareActivity.jumpForResult(this, REQ_SHARE_TO_CHAT);
        } else if (v.getId() == R.id.item4) {
            // Reporting happens only after the user confirms the dialog.
            showAlertTip(getString(R.string.whether_to_report), new DialogListener() {
                @Override
                public void onDialogClick(View view) {
                    reportContent();
                }
            }, null);
        } else if (v.getId() == R.id.img_right) {
            // The four labels are listed in the same order as the item1 to item4 branches above:
            // WeChat timeline, organization detail, forward to chat, report.
            String[] items = {getString(R.string.share_to_weixin_circle), getString(R.string.org_label_title), getString(R.string.forward_to_chat), getString(R.string.str_share_contextmenu2)};
            DialogUtil.showMenuDialog(OrgContentDetailLinkActivityOld.this, new DialogUtil.DialogParams(OrgContentDetailLinkActivityOld.this, items), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Continues only when the picker returned data; resultCode itself is not checked.
        if (requestCode == REQ_SHARE_TO_CHAT && data != null) {
            DialogUtil.showShareDialog2(this, title, logo, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String chatId = data.getStringExtra("chat_id");
                    int chatType = data.getIntExtra("chat_type", -1);
                    // An existing chat needs a non-empty id and a type other than -1; with no id
                    // but type 2, a group is created from "group_name" and "member_ids", and
                    // mCallbackLink shares into it once creation succeeds.
                    if (!TextUtils.isEmpty(chatId) && chatType != -1) {
                        YueyunClient.getImService().reqShareOrgContentToChat(
                                createShareContent(), 1,
                                getResources().getString(R.string.other_message_tip), chatId, chatType, mCallbackLink);
                    } else if (chatType == 2) {
                        int id = YueyunClient.getAuthService().getSelfId();
                        String name = YueyunClient.getAuthService().getSelfName();
                        YueyunClient.getGroupService().reqCreateGroup(
                                id, name, data.getStringExtra("group_name"),
                                (List) data.getSerializableExtra("member_ids"), 0, mCallbackLink);
                    }
                }
            });
        }

    }

    /**
     * Builds the JSON payload for a chat share; org.json drops a key whose value is null, and a
     * JSONException yields an empty string.
     */
    private String createShareContent() {
        String content = "";
        try {
            JSONObject msg = new JSONObject();
            msg.put("webTitle", title);
            msg.put("webLogoId", logo);
            msg.put("urlStr", linkUrl);
            msg.put("webSourceName", orgName);
            msg.put("orgId", orgId);
            content = msg.toString();
        } catch (JSONException e) {
            YLog.e(e);
        }
        return content;
    }


    private void sendToWXCircle() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = linkUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;

        // The thumbnail is the app icon rather than the page logo; it is PNG-encoded and the
        // bitmap is recycled afterwards.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo);
        msg.thumbData = bmpToByteArray(thumb, true);  //设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneTimeline posts to the user's timeline rather than to a single chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * Encodes as PNG, where the quality argument of 100 has no effect; with needRecycle true the
     * caller's bitmap is unusable after the call.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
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

    private String buildTransaction(final String type) {
        // Gives a tag unique per millisecond, such as "webpage" followed by the current millis; a
        // null type yields the millis alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        // Pauses the WebView's JavaScript and timers together with the activity, and onResume
        // restarts them.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The container is emptied first so the WebView is detached before it is cleared, blanked
        // with a single-space page and destroyed.
        webViewParent.removeAllViews();
        if (webView != null) {
            webView.removeAllViews();
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.loadData(" ", "text/html", "UTF-8");
            webView.destroy();
            webView = null;
            System.gc();
            YLog.d("onDestroy webView destoryed");
        }
    }


    private final class Organization {

        @JavascriptInterface
        public void jump(String param) {
            OrgDetailActivity.actionLuanch(OrgContentDetailLinkActivityOld.this, param);
        }

        @JavascriptInterface
        public void viewImg(String curPicId, String picIds) {
            // picIds is a comma-separated list; curPicPos ends as the index of the last match, or
            // 0 if none matches, so "a,b,c" with "b" opens at index 1.
            String[] pictureIds = picIds.split(",");
            ArrayList<String> files = new ArrayList<>();
            int curPicPos = 0;
            for (int i = 0; i < pictureIds.length; i++) {
                files.add(pictureIds[i]);
                if (pictureIds[i].equals(curPicId)) {
                    curPicPos = i;
                }
            }
            PhotoDisplayActivity.jumpForResult(OrgContentDetailLinkActivityOld.this,
                    curPicPos, files, String.valueOf(2));
        }
    }

    /**
     * Every result is passed to the base mCallback first, and then handled here for the
     * share-to-chat paths.
     */
    private INotifyCallBack mCallbackLink = new INotifyCallBack() {

        @Override
        public void notifyCallBack(Object param) {
            mCallback.notifyCallBack(param);

            UIData uiData = (UIData) param;
            Object object = uiData.getData();
            int serviceId = uiData.getMid();
            int funcId = uiData.getFuncId();
            int errorCode = uiData.getErrorCode();

            // A send-message result is matched by function id alone, whatever the service id; 0
            // means success and anything else shows an error toast.
            if (ImDefine.FUNC_SEND_MSG == funcId) {
                // 判断errorCode
                if (errorCode == 0) {
                    Toast.makeText(OrgContentDetailLinkActivityOld.this, getString(R.string.share_pub_ok), Toast.LENGTH_SHORT).show();
                } else {
                    showErrorToast(errorCode);
                }
            } else if (GroupDefine.MID_GROUP == serviceId
                    && GroupDefine.FUNC_CREATE_GROUP == funcId
                    && errorCode == 0) {
                // On successful group creation the data is the new GroupEntity, and the share then
                // goes to its id with chat type 2.
                GroupEntity entity = (GroupEntity) object;

                YueyunClient.getImService().reqShareOrgContentToChat(
                        createShareContent(), 1,
                        getResources().getString(R.string.other_message_tip), entity.getGroupId(), 2, mCallbackLink);
            }
        }
    };


}
