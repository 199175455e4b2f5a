/*
 * Screen consisting of a title bar whose title comes from the rss_no string and whose left icon
 * closes the activity.
 */
package com.dravivan.org.orgcontentlist;

import android.os.Bundle;
import android.view.View;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;

/**
 * Description: 空群消息列表界面
 */
public class OrgPushListActivity extends BaseActivity {

    private TitleModule titlemodule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_push_list);
        // TitleModule wraps the title_container view, so setContentView must run first, or
        // findViewById would return null.
        titlemodule  = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.rss_no));
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
