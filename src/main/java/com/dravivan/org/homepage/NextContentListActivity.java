/*
 * Opens a screen that shows the activity_next_content_list layout. actionLuanch passes the content
 * id to it as an Intent string extra.
 */
package com.dravivan.org.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.org.R;

public class NextContentListActivity extends BaseActivity {

    private static String CONTENT_ID = "CONTENT_ID";

    /**
     * Starts the activity from the given one, putting contentId under the CONTENT_ID key that
     * onCreate reads back.
     */
    public static void actionLuanch(Activity activity,String contentId){
        activity.startActivity(
                new Intent(activity.getBaseContext(), NextContentListActivity.class)
                .putExtra(CONTENT_ID,contentId)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_content_list);
        getIntent().getStringExtra(CONTENT_ID);

    }
}
