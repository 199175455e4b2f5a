/*
 * Enterprise switcher screen: inflates activity_enterprise, titles the bar with the
 * switch_enterprise string, and finishes when the left icon is tapped.
 */
package com.dravivan.ent;

import android.os.Bundle;
import android.view.View;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.TitleModule;

public class EnterpriseActivity extends BaseActivity{
	private TitleModule titlemodule;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise);
	
		titlemodule = new TitleModule(findViewById(R.id.title_container));
		titlemodule.setActionTitle(getString(R.string.switch_enterprise));
		titlemodule.showActionLeftIcon(true);
		titlemodule.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
