package com.dravivan.app.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.activity.ClassInfoFlowFragment;
import com.dravivan.app.R;
import com.dravivan.app.personalcenter.PersonalCenterFragment;
import com.dravivan.app.personalcenter.PersonalCenterFragmentGreen;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.org.homepage.NewHomeFragment;
import com.dravivan.org.homepage.NewHomeFragmentKindergarten;
import com.dravivan.org.homepage.NewHomeFragmentrd;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen after login: a bar of tabs, each one of the app's tab fragments.
 */
public class MainActivity extends BaseActivity {
    private final List<String> tabTitles = new ArrayList<>();
    private final List<Fragment> tabs = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    private LinearLayout tabBar;
    private int current = -1;
    private boolean homeNew;
    /** The home tab (one of the NewHomeFragment variants), or null when this build has none. */
    private Fragment homeTab;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_main);
        tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        // Tab fragments put back into the container after a recreate are replaced by fresh ones.
        List<Fragment> restored = getSupportFragmentManager().getFragments();
        if (restored != null && !restored.isEmpty()) {
            FragmentTransaction removal = getSupportFragmentManager().beginTransaction();
            for (Fragment f : restored) {
                if (f != null && f.getId() == R.id.main_tab_content) {
                    removal.remove(f);
                }
            }
            removal.commitAllowingStateLoss();
        }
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
            tabViews.add(tab);
        }
        showHomeNew();
        if (!tabs.isEmpty()) {
            select(0);
        }
    }

    /** The tab fragments of this build, in bar order: messages, home, classes, me. */
    private void addTabs() {
        addTab(getString(R.string.tab_message), new TabFragmentMessage());
        if (YueyunConfigs.isRd()) {
            homeTab = new NewHomeFragmentrd();
        } else if (YueyunConfigs.isKindergarten()) {
            homeTab = new NewHomeFragmentKindergarten();
        } else {
            homeTab = new NewHomeFragment();
        }
        addTab(getString(R.string.main_tab_home), homeTab);
        addTab(getString(R.string.main_tab_class_class15), new ClassInfoFlowFragment());
        addTab(getString(R.string.main_tab_me),
                ProductConfig.isGreenUI() ? new PersonalCenterFragmentGreen() : new PersonalCenterFragment());
    }

    private void addTab(String title, Fragment fragment) {
        tabTitles.add(title);
        tabs.add(fragment);
    }

    private void select(int index) {
        if (index == current) {
            return;
        }
        // Tabs are added once and then hidden or shown, so a tab keeps its view and its lists.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(tabs.get(current));
        }
        current = index;
        Fragment tab = tabs.get(index);
        if (tab.isAdded()) {
            transaction.show(tab);
        } else {
            transaction.add(R.id.main_tab_content, tab);
        }
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
        if (tab instanceof TabFragmentMessage && tab.isAdded()) {
            ((TabFragmentMessage) tab).onCurrentSelected();
        }
    }

    /**
     * A broadcast with this class's name as its action (sent by the personal center) refreshes
     * the home tab's article feed.
     */
    @Override
    protected void doRefresh(Intent intent) {
        if (homeTab instanceof NewHomeFragmentrd) {
            ((NewHomeFragmentrd) homeTab).handRefreshs();
        } else if (homeTab instanceof NewHomeFragmentKindergarten) {
            ((NewHomeFragmentKindergarten) homeTab).handRefreshs();
        } else if (homeTab instanceof NewHomeFragment) {
            ((NewHomeFragment) homeTab).handRefreshs();
        }
    }

    /** Shows or hides the workbench's "new" mark (HomeFragment calls this by reflection). */
    public void updateHomeNew(boolean isNew) {
        homeNew = isNew;
        showHomeNew();
    }

    /** The mark: a red dot after the home tab's title. */
    private void showHomeNew() {
        int index = tabs.indexOf(homeTab);
        if (homeTab == null || index < 0 || index >= tabViews.size()) {
            return;
        }
        tabViews.get(index).setCompoundDrawablesWithIntrinsicBounds(0, 0, homeNew ? R.drawable.start_red_dot : 0, 0);
    }
}
