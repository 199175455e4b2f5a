/*
 * Hosts AdvisoryFragment under a title bar whose right button sends or replies. Callers pass
 * arguments as intent extras under the keys defined here, and the fragment reads them from the
 * same intent. isReply is also read here, to choose the title texts and which fragment method the
 * right button calls.
 */
package com.dravivan.org.mvp.advisory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;

/**
 * 机构咨询
 */
public class OrgAdvisoryActivity extends BaseActivity {

    /**
     * Keys are shared with AdvisoryFragment.initArgs; renaming one side breaks the other.
     */
    public static final String ORG_ID = "ORG_ID";
    public static final String TARGET_USER_ID = "TARGET_USER_ID";
    public static final String TARGET_USER_NICK = "TARGET_USER_NICK";
    public static final String LEAVE_MSG_ID = "LEAVE_MSG_ID";
    public static final String IS_REPLY = "IS_REPLY";

    private TitleModule titleModule;
    private AdvisoryFragment advisoryFragment;

    boolean isReply;

    /**
     * 标准的启动该Activity的方法
     * @param context 上下文
     * @param orgId 机构id
     * @param targetUserId 目标用户id
     * @param targetUserNickName 目标用户昵称
     */
    public static void actionLuanch(Context context, String orgId, int targetUserId, String targetUserNickName) {
        // Sets no IS_REPLY or LEAVE_MSG_ID, so a screen started this way is in send mode.
        context.startActivity(new Intent(context, OrgAdvisoryActivity.class).putExtra(ORG_ID, orgId)
                .putExtra(TARGET_USER_ID, targetUserId)
                .putExtra(TARGET_USER_NICK, targetUserNickName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_advisory);
        titleModule = new TitleModule(findViewById(R.id.title_container));
        // initData must run before initTitle, since it sets the isReply that initTitle reads.
        initData();
        initTitle();
    }

    private void initData() {
        isReply = getIntent().getBooleanExtra(IS_REPLY, false);
        advisoryFragment = new AdvisoryFragment();
        // replace keeps a single fragment in the container; commit applies the transaction
        // asynchronously.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.org_advisory_fragment, advisoryFragment)
                .commit();
    }

    private void initTitle() {
        if(!isReply) {
            titleModule.setActionTitle(getString(R.string.publish_advisory_title));
            titleModule.setActionRightText(getString(R.string.publish_advisory));
        }else {
            titleModule.setActionTitle(getString(R.string.reply_advisory_title));
            titleModule.setActionRightText(getString(R.string.reply_advisory));
        }
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrgAdvisoryActivity.this.finish();
            }
        });
        titleModule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment methods check the input themselves and show the progress dialog.
                if(isReply) {
                    replyAdvisory();
                }else {
                    publishAdvisory();
                }
            }
        });
    }

    private void publishAdvisory() {
        advisoryFragment.publishAdvisory();
    }

    private void replyAdvisory() {
        advisoryFragment.replyAdvisory();
    }
}
