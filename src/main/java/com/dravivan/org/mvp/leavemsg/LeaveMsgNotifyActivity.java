/*
 * Screen that shows the leave-message notify layout under a title bar whose left icon closes it.
 * onCreate sets the layout, wraps the title container in a TitleModule, sets the leave-message
 * title and wires the left icon to finish.
 */
package com.dravivan.org.mvp.leavemsg;

import android.os.Bundle;
import android.view.View;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;

public class LeaveMsgNotifyActivity extends BaseActivity {
    private TitleModule titleSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_message_notify);
        // The title container is looked up in the layout, so setContentView must run first.
        titleSecond = new TitleModule(findViewById(R.id.title_container));
        titleSecond.setActionTitle(getString(R.string.leave_messge));
        titleSecond.showActionLeftIcon(true);
        titleSecond.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
