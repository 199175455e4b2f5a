/*
 * Shows the content search layout over a transparent window background and closes without an exit
 * animation when back is pressed.
 */
package com.dravivan.org.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.org.R;

public class SearchRssActivity extends BaseActivity {

	/**
	 * Starts this screen with an explicit intent and no extras; SearchMainFragment follows it with
	 * overridePendingTransition(0, 0).
	 */
	public static void actionLuanch(Activity activity) {
		activity.startActivity(new Intent(activity.getBaseContext(),SearchRssActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search_rss);
		getWindow().getDecorView().setBackgroundResource(R.color.transparent);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}



}
