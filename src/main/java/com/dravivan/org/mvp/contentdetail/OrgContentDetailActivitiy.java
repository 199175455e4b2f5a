/*
 * Shows one organization content item (title, source organization, time, attachments and body
 * text), loading it from the local org service cache or, if it is not there, from the server.
 * viewData calls showOrgContentDetail, which either renders at once or hides the root view, shows
 * progress and requests the detail through mCallback; procQueryDetail then calls
 * showOrgContentDetail again. showContent builds the body from the inline content plus either an
 * extra text fetched from the server or a downloaded text file. Both download paths call
 * showContent again when they finish. The shared mCallback also handles the report request started
 * from the right-hand menu.
 */
package com.dravivan.org.mvp.contentdetail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.dravivan.commonlibs.baseui.DetailBaseActivitiy;
import com.dravivan.commonlibs.baseui.MediaViewFragment;
import com.dravivan.commonlibs.helper.TextLinkHelper;
import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.commonlibs.utils.ResourceUtil;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.orgdetail.OrgDetailActivity;
import com.dravivan.org.orgcontentdetail.OrgContentDetailFragment;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.component.file.HttpFileUrlHelper;
import com.dravivan.sdklib.yueyunsdk.component.file.http.FHttpCallback;
import com.dravivan.sdklib.yueyunsdk.org.OrgContentServiceProcess;
import com.dravivan.sdklib.yueyunsdk.org.OrgDefine;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

@Deprecated
public class OrgContentDetailActivitiy extends DetailBaseActivitiy implements View.OnClickListener {

    protected static final String TAG = OrgContentDetailActivitiy.class.getSimpleName();

    private MediaViewFragment mediaViewFragment;

    private OrgContentDetailFragment orgContentDetailFragment;


    private OrganizeContent noticeEntity;

    /**
     * 详情请求次数,不能一直请求
     */
    private int contentDetailReqLimit = 1;

    protected String orgId;
    protected String orgName;

    public static final String TITLE = "TITLE";
    public static final String LOGO = "LOGO";
    public static final String LINK_URL = "LINK_URL";
    /**
     * 信息来源ID
     */
    public static final String SRC_FROM_ID = "SRC_FROM_ID";
    public static final String SRC_FROM_NAME = "SRC_FROM_NAME";
    public static final String COLLECT_ID = "COLLECT_ID";

    protected String title;
    protected String logo;
    protected String linkUrl;

    private View rootView;


    /**
     * These first three overloads start OrgContentDetailLinkActivity, not this class, passing the
     * link data as extras under the keys above.
     */
    public static void actionLuanch(Context context, String title, String logo, String linkUrl, String srcFromId, String srcFromName) {
        context.startActivity(new Intent(context, OrgContentDetailLinkActivity.class)
                .putExtra(TITLE, title)
                .putExtra(LOGO, logo)
                .putExtra(LINK_URL, linkUrl)
                .putExtra(SRC_FROM_ID, srcFromId)
                .putExtra(SRC_FROM_NAME, srcFromName));
    }

    /**
     * Same as the six-argument launcher, but also passes the content id under the literal key
     * "notice_Id".
     */
    public static void actionLuanch(Context context, String title, String logo, String linkUrl, String srcFromId, String srcFromName, String notice_Id) {
        context.startActivity(new Intent(context, OrgContentDetailLinkActivity.class)
                .putExtra(TITLE, title)
                .putExtra(LOGO, logo)
                .putExtra(LINK_URL, linkUrl)
                .putExtra(SRC_FROM_ID, srcFromId)
                .putExtra(SRC_FROM_NAME, srcFromName)
                .putExtra("notice_Id", notice_Id));
    }

    /**
     * Starts the link activity for a result, so the caller gets the outcome in onActivityResult
     * under reqCode.
     */
    public static void actionLuanch(Activity activity, String title, String logo, String linkUrl, String srcFromId, String srcFromName, int reqCode) {
        activity.startActivityForResult(new Intent(activity, OrgContentDetailLinkActivity.class)
                .putExtra(TITLE, title)
                .putExtra(LOGO, logo)
                .putExtra(LINK_URL, linkUrl)
                .putExtra(SRC_FROM_ID, srcFromId)
                .putExtra(SRC_FROM_NAME, srcFromName), reqCode);
    }

    /**
     * Only this overload starts this activity. It passes the content id, the organization name
     * under "SRC_FROM_NAME" (same value as the SRC_FROM_NAME constant), the style and the
     * publisher id.
     */
    public static void actionLuanch(Context context, String contentId, String orgName, int style, int publisher_id) {
        context.startActivity(new Intent(context, OrgContentDetailActivitiy.class)
                .putExtra("notice_Id", contentId)
                .putExtra("SRC_FROM_NAME", orgName)
                .putExtra("style", style)
                .putExtra("publisher_id", publisher_id));
    }


    @Override
    protected void initTitle() {
        titleModule.setActionTitle(getString(R.string.org_contentdetail_title));
        titleModule.initActionMode(true, false, true, false, true);
        titleModule.setLeftEvent(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The right-hand menu icon and its click handler are added only when the current user is
        // not the publisher, so publishers get no report menu on their own content.
        int meId = YueyunClient.getAuthService().getSelfId();
        if (publisherId != meId){
            titleModule.setActionRightIcon(R.drawable.icon_menu_selector);
            titleModule.setRightEvent(this);
        }

    }

    @Override
    protected int obtainLayoutRes() {
        // Style 3 selects a different layout; showOrgContentDetail also skips the body rendering
        // for entities whose style is 3.
        return style == 3 ? R.layout.activity_org_content_detail : R.layout.activity_orgcon_detail_layout;
    }

    @Override
    protected void viewData() {
        rootView = findViewById(R.id.root_view);
        // An organization name passed by the launcher wins; showOrgContentDetail falls back to the
        // entity's own name only when this extra is empty.
        orgName = getIntent().getStringExtra(SRC_FROM_NAME);
        showOrgContentDetail();

    }

    private void showOrgContentDetail() {
        // The cache is checked first. Only on a cache miss is the root hidden and the server
        // asked, and the method returns early; procQueryDetail later re-enters here with the
        // entity loaded.
        if (noticeEntity == null) {
            noticeEntity = YueyunClient.getOrgService().queryContentsByContentId(noticeId);
            if (noticeEntity == null) {
                rootView.setVisibility(View.GONE);
                this.showProgress(getString(R.string.load_wait));
                YueyunClient.getOrgService().reqGetContentDetail(noticeId,mCallback);
                return;
            }
        }
        orgId = noticeEntity.getOrgnizeId();

        if (TextUtils.isEmpty(orgName)) {
            orgName = noticeEntity.getOrgnizeName();
        }

        YLog.d("viewData content Id ->" + noticeId + " orgName:" + orgName + " entity:" + noticeEntity);
        mTitle.setText(noticeEntity.getName());
        String contentFrom = getString(R.string.content_from, orgName);
        SpannableString ss = new SpannableString(contentFrom);
        // Colours characters 0 to 4 of the formatted source text, so that text must be at least
        // five characters long or setSpan throws IndexOutOfBoundsException.
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.bind_cancel)), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mPublisher.setText(ss);
        mPublisher.setOnClickListener(this);
        mTime.setText(DateUtil.getDateByteTime(noticeEntity.getTimeStamp()));

        mFileList = noticeEntity.getAttachs();

        if (noticeEntity.getStyle() != 3) {
            if (mFileList != null && !mFileList.isEmpty()) {

                // This cast assumes the chosen layout contains a MediaViewFragment with id
                // fragment_media; if it doesn't, f is null and setFileList throws.
                MediaViewFragment f = (MediaViewFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_media);
                f.setFileList(mFileList);
                showContent();
            } else {
                showContent();
            }
        }


    }

    public OrganizeContent getNoticeEntity() {
        return noticeEntity;
    }

    @Override
    public void onClick(View v) {
        // The publisher line opens the organization detail; item1 sends a report; the right title
        // icon opens a one-item menu dialog, which is passed this activity together with the
        // items.
        if (v == mPublisher) {
            OrgDetailActivity.actionLuanch(this, orgId);
        }else if (v.getId() == R.id.item1 ){
            reportContent();
        }else if (v.getId() == R.id.img_right){
            String[] items = new String[]{getString(R.string.str_share_contextmenu2)};
            DialogUtil.showMenuDialog(this, new DialogUtil.DialogParams(this, items), true);
        }
    }

    /**
     * The body text is chosen in one of three ways. If haveMore is 1, content plus the
     * server-fetched addition is shown, fetching it once if it is empty. Otherwise, if there is a
     * file key, content plus the cached text file is shown, downloading it first if missing.
     * Otherwise only content is shown.
     */
    private void showContent() {
        int flagContent = noticeEntity.getHaveMore();
        String fContent = noticeEntity.getfContent();
        String content = noticeEntity.getContent();
        String addtionContent = noticeEntity.getAddtion();
        // content must not be null here, since the StringBuilder constructor throws
        // NullPointerException on null.
        StringBuilder sbContent = new StringBuilder(content);
        if (flagContent == 1) {
            if (TextUtils.isEmpty(addtionContent)) {
                // Example: first pass, limit 1 < 2, request sent and limit becomes 2; if the reply
                // leaves the addition empty, the second pass sees 2 < 2 false and sends no
                // request, so no body text is set.
                if (contentDetailReqLimit < 2) {
                    downloadContent(noticeEntity.getContentId());
                    contentDetailReqLimit++;
                }
            } else {
                mTextConent.setText(TextLinkHelper.obtainShowText(content+addtionContent));
            }
        } else if (!TextUtils.isEmpty(noticeEntity.getfContent())) {
            // Once downloadContentFile has saved the file under the same txt name, the re-run of
            // showContent takes this branch and reads it.
            if (YFileHelper.isTxtExist(fContent)) {
                mTextConent.setText(TextLinkHelper.obtainShowText(content + FileUtils.readTxtFileContent(YFileHelper.makeTxtName(fContent), true)));
            } else {
                downloadContentFile(fContent);
            }
        } else {
            mTextConent.setText(TextLinkHelper.obtainShowText(content));
        }
    }

    private void downloadContent(String circleId) {

        YueyunClient.getOrgService().reqGetContentDetail(circleId, new INotifyCallBack() {

            @Override
            public void notifyCallBack(Object param) {
                UIData uiData = (UIData) param;
                Object object = uiData.getData();
                int errCode = uiData.getErrorCode();

                // Only a zero error code with a loaded entity updates it. Null data is stored as
                // an empty string, and showContent then runs again with the new addition.
                if (errCode == 0) {
                    if (null != noticeEntity) {
                        String s;
                        if (object == null) {
                            s = "";
                        } else {
                            s = object.toString();
                        }
                        noticeEntity.setAddtion(s);
                        showContent();
                    }
                }
            }
        });
    }

    private void downloadContentFile(String fContent) {
        // The text file is stored locally under the name from makeTxtName(fContent), the same name
        // isTxtExist checks, which links the download to the cached-file branch of showContent.
        String url = HttpFileUrlHelper.getDownloadUrl(fContent, 7, "", 2);
        String txtFile = YFileHelper.getPathByName(YFileHelper.makeTxtName(fContent));
        YueyunClient.getFileHttpManager().download(fContent, txtFile, url, null, new FHttpCallback() {

            @Override
            public void callback(boolean isUpload, String cbUrl, int errorCode) {

                // A failed download does nothing, so the body stays unset. On success, showContent
                // is posted to the UI thread because it updates views.
                if (0 == errorCode) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showContent();
                        }
                    });
                }
            }
        }, false);
    }

    @Override
    protected boolean isCurrentTextFile(String url) {
        // Returns false until the entity is loaded; url must not be null because equals is called
        // on it.
        if (null != noticeEntity) {
            return url.equals(noticeEntity.getfContent());
        }
        return false;
    }

    /**
     * One callback serves both the detail request and the report request, so replies are told
     * apart by module id and function id; other replies are ignored.
     */
    protected INotifyCallBack mCallback = new INotifyCallBack() {

        @Override
        public void notifyCallBack(Object param) {
            UIData uiData = (UIData) param;

            int mid = uiData.getMid();
            int funcId = uiData.getFuncId();
            int errorCode = uiData.getErrorCode();

            // 22: org service; 369098750: content detail; 369098849: content report
            if (mid == OrgDefine.MID_ORG) {
                if (funcId == OrgContentServiceProcess.FUNC_CONTENT_DETAIL) {
                    procQueryDetail(errorCode);
                }else if (funcId == 369098849){
                    procContentJubao(errorCode);
                }
            }
        }
    };

    protected void reportContent(){

        YueyunClient.getOrgService().reqOrgContnetJubao(noticeId,mCallback);
    }


    private void procContentJubao(int errorCode) {

        if (0 == errorCode){
            showTip(getString(R.string.str_share_report_ok));
        }else {
            showTip(ResourceUtil.getErrorString(errorCode));
        }
    }

    private void procQueryDetail(int errorCode){
        // The cache is re-read only when the entity is still missing and the request succeeded,
        // since a successful detail reply is expected to have filled the org service cache.
        if (null == noticeEntity && 0 == errorCode){
            noticeEntity = YueyunClient.getOrgService().queryContentsByContentId(noticeId);
        }

        // Progress is dismissed on both outcomes. On failure, a one-button dialog closes the
        // activity when it is dismissed, so the hidden root view is never shown.
        dismissProgress();
        if (0 == errorCode){
            rootView.setVisibility(View.VISIBLE);
            showOrgContentDetail();
            uploadReadReport();
        }else {
            DialogUtil.showOneButtonDialog(this, new DialogUtil.DialogParams(null, getString(R.string.str_orgdetail_failure), null, new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            }));
        }

    }

    @Override
    protected void uploadReadReport() {

    }
}
