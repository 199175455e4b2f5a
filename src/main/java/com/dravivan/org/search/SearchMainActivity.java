/*
 * Hosts the search screen: it sets the search layout, titles the bar with the search string and
 * closes the screen when the left title action is tapped.
 */
package com.dravivan.org.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;

public class SearchMainActivity extends BaseActivity {

	
	private TitleModule titlemodule;
	
	/**
	 * Starts this screen from the given activity with an explicit intent that carries no extras.
	 */
	public static void actionLuanch(Activity activitiy)
	{
		activitiy.startActivity(new Intent(activitiy.getBaseContext(),
				SearchMainActivity.class));
	}
	public static final String SEARCH_KEY="SEARCH_KEY";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_main_layout);
		titlemodule = new TitleModule(findViewById(R.id.title_container));
		titlemodule.setActionTitle(getString(R.string.search));
		titlemodule.initActionMode(true, false, true, false, false);
		// Left title action only finishes this activity, returning to whatever started it.
		titlemodule.setLeftEvent(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
	}
}
