/*
 * Shows the user's classes in a two-page ViewPager: classes created and classes joined. onCreate
 * asks the class service for the class list and related users, with null callbacks, then recovers
 * any fragments the FragmentManager restored and builds the views. Restored fragments are found by
 * the tag FragmentPagerAdapter gives them, so getItem reuses them instead of creating duplicates.
 * Pages change through the two header taps or by swiping, and onPageSelected shows the indicator
 * under the chosen tab. Any SHOW_FRAGMENT extra other than -1 opens the joined page first.
 */
package com.dravivan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.ViewPagerFixed;
import com.dravivan.fragment.ClassListFragment;
import com.dravivan.fragment.MyJoinClassFragment;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;

/**
 * 我的班级
 */
public class MyClassActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These indices are both the pager positions and the index part of the fragment tags.
     */
    private static final int TAB_MY_CREATE = 0;// 我创建的
    private static final int TAB_MY_JOIN = 1;// 我加入的
    private TextView mViewMyCreate;
    private TextView mViewMyJoin;
    /**
     * Holds -1 when the launching intent carries no SHOW_FRAGMENT extra.
     */
    private int mShowFragment;
    private ViewPagerFixed mMyClassPage;
    private ClassListFragment mMyCreateClassFragment;
    private MyJoinClassFragment mMyJoinClassFragment;
    private static final int PAGE_COUNT = 2;// TAB 个数

    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity.getBaseContext(),
                MyClassActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_class);
        mShowFragment = getIntent().getIntExtra("SHOW_FRAGMENT", -1);
        // These requests pass null callbacks, so their results are not handled by this activity.
        YueyunClient.getClassSercice().reqClassList(null);
        YueyunClient.getClassSercice().reqMyAboutUser(null);
        // This must run before initView sets the pager adapter, so that getItem finds the restored
        // fragments already held in the fields.
        restoreFragment();
        initView();
    }

    private void restoreFragment() {
        Fragment fm1 = getActiveFragment(R.id.my_class_page, TAB_MY_CREATE);
        if (fm1 != null) {
            mMyCreateClassFragment = (ClassListFragment) fm1;
        }

        Fragment fm2 = getActiveFragment(R.id.my_class_page, TAB_MY_JOIN);
        if (fm2 != null) {
            mMyJoinClassFragment = (MyJoinClassFragment) fm2;
        }
    }

    /**
     * 获取对应视图中指定位置已存在的Fragment
     */
    public Fragment getActiveFragment(int viewId, int index) {
        // Returns null when no fragment with that tag exists, for example on a first launch with
        // no saved state.
        String tag = makeFragmentName(viewId, index);
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    // 生成标签
    private String makeFragmentName(int viewId, int position) {
        // Matches the tag FragmentPagerAdapter gives its fragments; for a view id V and position 1
        // it yields "android:switcher:V:1".
        return "android:switcher:" + viewId + ":" + position;
    }

    /**
     * 初始化视图
     */
    private void initView() {

        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.my_class));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyClassActivity.this.finish();
            }
        });

        LinearLayout llMyCreateClass = (LinearLayout) findViewById(R.id.ll_my_create_class);
        LinearLayout llMyJoinClass = (LinearLayout) findViewById(R.id.ll_my_join_class);

        llMyCreateClass.setOnClickListener(this);
        llMyJoinClass.setOnClickListener(this);

        mViewMyCreate = (TextView) findViewById(R.id.view_my_create);
        mViewMyJoin = (TextView) findViewById(R.id.view_my_join);
        mMyClassPage = (ViewPagerFixed) this.findViewById(R.id.my_class_page);
        // A limit of 3 is more than the 2 pages, so both fragments stay alive while switching.
        mMyClassPage.setOffscreenPageLimit(3);
        mMyClassPage.setAdapter(new ClassPageAdapter(getSupportFragmentManager()));
        mMyClassPage.addOnPageChangeListener(mOnPageChangeListener);

        // Any SHOW_FRAGMENT value other than -1 selects the joined page; smoothScroll false jumps
        // without animation.
        if (mShowFragment == -1) {
            mMyClassPage.setCurrentItem(0, false);
        } else {
            mMyClassPage.setCurrentItem(1, false);
        }

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // A header tap only moves the pager; the indicator is then updated by onPageSelected.
        if (v.getId() == R.id.ll_my_create_class) {
            mMyClassPage.setCurrentItem(0, false);
        } else if (v.getId() == R.id.ll_my_join_class) {
            mMyClassPage.setCurrentItem(1, false);
        }
    }

    class ClassPageAdapter extends FragmentPagerAdapter {

        public ClassPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions other than the two tabs return null, but getCount limits positions to 0
            // and 1.
            BaseFragment fragment = null;
            if (position == TAB_MY_CREATE) {
                // A fragment is created only when restoreFragment found none, which keeps one
                // instance per tab across recreation.
                if (mMyCreateClassFragment == null) {
                    mMyCreateClassFragment = new ClassListFragment();
                }
                fragment = mMyCreateClassFragment;
            } else if (position == TAB_MY_JOIN) {
                if (mMyJoinClassFragment == null) {
                    mMyJoinClassFragment = new MyJoinClassFragment();
                }
                fragment = mMyJoinClassFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    /**
     * Both indicators are hidden first, so exactly one is visible after onPageSelected shows the
     * selected tab's indicator.
     */
    private void visibilityView() {
        mViewMyCreate.setVisibility(View.GONE);
        mViewMyJoin.setVisibility(View.GONE);
    }

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Hides both indicators, then shows the one for the selected page.
            if (arg0 == 0) {
                visibilityView();
                mViewMyCreate.setVisibility(View.VISIBLE);
                mMyClassPage.setCurrentItem(0, false);
            } else if (arg0 == 1) {
                visibilityView();
                mViewMyJoin.setVisibility(View.VISIBLE);
                mMyClassPage.setCurrentItem(1, false);
            }
        }
    };

}
