/*
 * Hosts the leave-message screen for one organisation: a title bar with a back arrow that closes
 * the screen, with the rest of the content defined by the inflated layout.
 */
package com.dravivan.org.mvp.leavemsg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;

public class OrgLeaveMsgActivity extends BaseActivity {
    private TitleModule titleSecond;

    /**
     * Stores the organisation id under the ORG_ID extra, which the list fragment reads back from
     * its host activity's intent.
     */
    public static void actionLaunch(Context context,String orgId) {
        Intent intent = new Intent(context, OrgLeaveMsgActivity.class);
        intent.putExtra("ORG_ID", orgId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_leave_message);

        titleSecond = new TitleModule(findViewById(R.id.title_container));
        titleSecond.setActionTitle(getString(R.string.leave_messge));
        titleSecond.showActionLeftIcon(true);
        // The left icon only finishes this activity.
        titleSecond.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
