/*
 * Shows one leave message and, when present, its reply, backed by a LeaveMsgDetailContract
 * presenter. onCreate reads the message id from the intent, loads the entity, marks it read, then
 * renders the original and the reply. Missing body text, reply detail or text files are requested
 * from the presenter, and the screen re-renders when an UPDATE change for the same id arrives.
 * sendBean and replyBean are shared state set by initData and read by the render methods, so
 * initData must run before them. The reply button, shown only to the target user before a reply
 * exists, hands off to the advisory screen.
 */
package com.dravivan.org.mvp.leavemsg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.image.photo.PhotoDisplayActivity;
import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.commonlibs.widget.ExpandTextView;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.commonlibs.widget.MultiImageViewLayout;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;
import com.dravivan.org.mvp.advisory.OrgAdvisoryActivity;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgBean;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;

import java.util.ArrayList;
import java.util.List;

public class OrgLeaveMsgDetailActivity extends BaseActivity implements LeaveMsgDetailContract.View {
    private static final String TAG = OrgLeaveMsgDetailActivity.class.getSimpleName();
    private LeaveMsgDetailContract.Presenter presenter;

    public static final String LEAVE_MSG_ID = "LEAVE_MSG_ID";

    private TitleModule titleModule;

    private HeadView ivHead;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvReply;
    private MultiImageViewLayout miPics;
    private ExpandTextView textMore;

    private LinearLayout mLlReply;

    private HeadView ivReplyHead;
    private TextView tvReplyName;
    private TextView tvReplyTime;
    private MultiImageViewLayout miReplyPics;
    private ExpandTextView tvReplyMore;

    private OrgLeaveMsgEntity advisoryBean;

    private String leaveMsgid;

    private LeaveMsgBean sendBean;
    private LeaveMsgBean replyBean;

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.recycle();
            setPresenter(null);
        }
        super.onDestroy();
    }

    /**
     * Passes the message id under LEAVE_MSG_ID, the key initView reads back.
     */
    public static void actionLuanch(Context context, String leaveMsgid) {

        context.startActivity(new Intent(context, OrgLeaveMsgDetailActivity.class).putExtra(LEAVE_MSG_ID, leaveMsgid));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_advisory_detail);

        titleModule = new TitleModule(findViewById(R.id.title_container));
        // The presenter field is only assigned through setPresenter, so this constructor call must
        // leave it set, since queryLeaveMsg below uses it.
        new LeaveMsgDetailPresenter(this);

        // initView must come before the query because it is where leaveMsgid is read from the
        // intent.
        initView();
        initTitle();

        // A null result leaves sendBean and replyBean unset; initData and initAdvisory then do
        // nothing, and initReply hides the reply block.
        advisoryBean = presenter.queryLeaveMsg(leaveMsgid);

        presenter.setLeaveMsgReaded(leaveMsgid);

        initData();

        initAdvisory();

        initReply();

    }

    /**
     * Copies the two message parts out of the entity and asks the presenter for whatever is
     * missing. It requests the full body when the send part is flagged as having detail but has no
     * content yet, and the reply detail when the entity is marked replied but carries no reply
     * part.
     */
    private void initData() {
        if (advisoryBean != null) {
            sendBean = advisoryBean.getSendBean();
            replyBean = advisoryBean.getReplyBean();

            if (sendBean.isHasDetail() && TextUtils.isEmpty(sendBean.getMsgContent())) {
                presenter.reqLeaveMsgContent(leaveMsgid);
            }
            if (advisoryBean.isReplyed() && replyBean == null) {
                presenter.reqLeaveMsgReplayDetail(leaveMsgid);
            }
        }
    }

    /**
     * Hides the reply block when there is no reply part; otherwise fills it with the target user's
     * avatar and nickname, the joined reply text, the time and any attached images.
     */
    private void initReply() {
        if (replyBean == null) {
            mLlReply.setVisibility(View.GONE);
        } else {
            mLlReply.setVisibility(View.VISIBLE);

            // The reply is shown as coming from the message's target user.
            int targetUserId = advisoryBean.getTargetUserId();
            ivReplyHead.displayThumbHead(targetUserId);
            tvReplyName.setText(presenter.getUserNick(targetUserId));

            String replayTitle = replyBean.getMsgTitle();
            String replayContent = replyBean.getMsgContent();

            // Null or empty parts become empty strings so the concatenation below never shows the
            // word null.
            replayTitle = TextUtils.isEmpty(replayTitle)?"":replayTitle;
            replayContent = TextUtils.isEmpty(replayContent)?"":replayContent;

            String replayTxtFileId = replyBean.getTxtFileId();

            String replyTxt = "";
            // Longer text lives in a separate text file; if it is not on disk yet, a download is
            // started and the text shows without it until the screen renders again.
            if (!TextUtils.isEmpty(replayTxtFileId)) {
                if (!YFileHelper.isTxtExist(replayTxtFileId)) {
                    presenter.downloadLeaveMsgTxt(replayTxtFileId);
                } else {
                    replyTxt = FileUtils.readTxtFileContent(YFileHelper.makeTxtName(replayTxtFileId));
                }
            }

            tvReplyMore.setText(replayTitle+replayContent+replyTxt);

            // The reply time is the entity's last handle time, not a field of the reply part.
            long replyTime = advisoryBean.getLastHandleTime();
            tvReplyTime.setText(DateUtil.format(replyTime, "MM-dd HH:mm"));

            final List<FileParam> attachs = replyBean.getAttachs();

            if (attachs != null && !attachs.isEmpty()) {
                miReplyPics.setVisibility(View.VISIBLE);
                miReplyPics.setList(attachs);
                miReplyPics.setOnItemClickListener(new MultiImageViewLayout.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The id list is rebuilt on every tap from the attachments captured at
                        // bind time, and the tapped position picks the first photo shown.
                        ArrayList<String> fileIds = new ArrayList<>();
                        for (FileParam photo : attachs) {
                            fileIds.add(photo.getFileId());
                        }
                        PhotoDisplayActivity.jumpTcp(OrgLeaveMsgDetailActivity.this, position, fileIds, "11");
                    }
                });

            }
        }
    }

    private void initView() {

        leaveMsgid = getIntent().getStringExtra(LEAVE_MSG_ID);

        ivHead = (HeadView) findViewById(R.id.iv_head);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvReply = (TextView) findViewById(R.id.tv_reply);

        miPics = (MultiImageViewLayout) findViewById(R.id.multi_image_view);
        textMore = (ExpandTextView) findViewById(R.id.text_more);

        ivReplyHead = (HeadView) findViewById(R.id.iv_reply_head);
        tvReplyName = (TextView) findViewById(R.id.tv_reply_name);
        tvReplyTime = (TextView) findViewById(R.id.tv_reply_time);
        miReplyPics = (MultiImageViewLayout) findViewById(R.id.multi_reply_image_view);
        tvReplyMore = (ExpandTextView) findViewById(R.id.text_reply_more);

        mLlReply = (LinearLayout) findViewById(R.id.ll_reply);
    }

    /**
     * Renders the original message from advisoryBean and sendBean, and does nothing when no entity
     * has loaded.
     */
    private void initAdvisory() {
        if (advisoryBean != null) {


            // Reply is offered only when the current user is the message's target and no reply
            // exists yet.
            if (advisoryBean.getTargetUserId()==presenter.getSelfId()&&!advisoryBean.isReplyed()){
                tvReply.setVisibility(View.VISIBLE);
                tvReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the advisory screen in reply mode, addressed to the publisher and
                        // carrying the org and message id, then closes this screen so it is not
                        // left behind.
                        Intent intent = new Intent(OrgLeaveMsgDetailActivity.this, OrgAdvisoryActivity.class);
                        intent.putExtra("ORG_ID",advisoryBean.getOrgId());
                        intent.putExtra("TARGET_USER_ID", advisoryBean.getPubUserId());
                        intent.putExtra("TARGET_USER_NICK",presenter.getUserNick(advisoryBean.getPubUserId()));
                        intent.putExtra("IS_REPLY", true);
                        intent.putExtra("LEAVE_MSG_ID", leaveMsgid);

                        startActivity(intent);
                        finish();
                    }
                });
            } else
                tvReply.setVisibility(View.GONE);

            int pubUserId = advisoryBean.getPubUserId();

            ivHead.displayThumbHead(pubUserId);

            tvName.setText(presenter.getUserNick(pubUserId));

            // sendBean is set in initData, which must already have run for the current entity.
            String fileId = sendBean.getTxtFileId();
            String localText = "";
            if (!TextUtils.isEmpty(fileId)) {
                if (!YFileHelper.isTxtExist(fileId)) {
                    presenter.downloadLeaveMsgTxt(fileId);
                } else {
                    localText = FileUtils.readTxtFileContent(YFileHelper.makeTxtName(fileId));
                }
            }

            String title = sendBean.getMsgTitle();
            String content = sendBean.getMsgContent();

            title = TextUtils.isEmpty(title)?"":title;
            content = TextUtils.isEmpty(content)?"":content;

            textMore.setText(title+ content+localText);

            // The original message shows its publish time, in the same month-day hour:minute
            // format as the reply time.
            long disposeTime = advisoryBean.getPubTime();

            tvTime.setText(DateUtil.format(disposeTime, "MM-dd HH:mm"));

            final List<FileParam> attachs = sendBean.getAttachs();

            if (attachs != null && !attachs.isEmpty()) {
                miPics.setVisibility(View.VISIBLE);
                miPics.setList(attachs);
                miPics.setOnItemClickListener(new MultiImageViewLayout.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        ArrayList<String> fileIds = new ArrayList<>();
                        for (FileParam photo : attachs) {
                            fileIds.add(photo.getFileId());
                        }
                        PhotoDisplayActivity.jumpTcp(OrgLeaveMsgDetailActivity.this, position, fileIds, "11");
                    }
                });

            }
        }
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(LeaveMsgDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleLMChange(LeaveMsgChangeNotify data) {
        LeaveMsgChangeNotify.ChangeType changeType = data.getChangeType();
        OrgLeaveMsgEntity entity = data.getEntity();
        if (changeType == LeaveMsgChangeNotify.ChangeType.UPDATE) {
            if (entity.getMsgId().equals(leaveMsgid)) {
                advisoryBean = entity;
                initData();
                initAdvisory();
                initReply();
            }
        }

    }

    private void initTitle() {
        titleModule.setActionTitle(getString(R.string.leave_msg_detail));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void handleUserChange() {
        if (advisoryBean != null && presenter != null) {
            int targetUserId = advisoryBean.getTargetUserId();
            ivReplyHead.displayThumbHead(targetUserId);
            tvReplyName.setText(presenter.getUserNick(targetUserId));

            int pubUserId = advisoryBean.getPubUserId();
            ivHead.displayThumbHead(pubUserId);
            tvName.setText(presenter.getUserNick(pubUserId));
        }
    }
}
