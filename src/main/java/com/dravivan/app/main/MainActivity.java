package com.dravivan.app.main;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen after login: a bar of tabs, each one of the app's tab fragments.
 */
public class MainActivity extends BaseActivity {
    private final List<String> tabTitles = new ArrayList<>();
    private final List<Fragment> tabs = new ArrayList<>();
    private LinearLayout tabBar;
    private int current = -1;
    private boolean homeNew;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_main);
        tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        addTabs();
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(tabTitles.get(i));
            tab.setGravity(android.view.Gravity.CENTER);
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            tabBar.addView(tab);
        }
        if (!tabs.isEmpty()) {
            select(0);
        }
    }

    /** The tab fragments of this build, in bar order. */
    private void addTabs() {
    }

    private void select(int index) {
        if (index == current) {
            return;
        }
        current = index;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_tab_content, tabs.get(index)).commitAllowingStateLoss();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
    }

    /** Shows or hides the workbench's "new" mark (HomeFragment calls this by reflection). */
    public void updateHomeNew(boolean isNew) {
        homeNew = isNew;
    }
}
