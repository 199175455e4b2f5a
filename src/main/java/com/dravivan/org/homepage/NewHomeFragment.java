/*
 * Builds the home screen: a row of tab headers above a ViewPagerFixed whose pages are the article,
 * subscription, hot and teacher lists. A fifth custom-module page exists only when
 * YueyunConfigs.isAreaCustomization() is true. That same check chooses the layout, the page count
 * and whether the scrolling header and custom tab views are looked up. Header clicks and swipes
 * both change the page, and onPageSelected recolors the headers. Red-dot badges for subscriptions
 * and hot content are raised by push callbacks registered in onCreateView and removed in
 * onDestroyView, and they are re-read from the content service on each resume.
 */
package com.dravivan.org.homepage;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.widget.ViewPagerFixed;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.org.OrgDefine;

public class NewHomeFragment extends BaseFragment implements View.OnClickListener, INotifyCallBack<UIData> {

    /**
     * The tab constants are pager positions. getCount drops the last position in builds without
     * area customization, so TAB_DINGZHI has to stay at the highest index.
     */
    private static final int TAB_ARTICLE = 0;
    private static final int TAB_SR = 1;
    private static final int TAB_TEACHER = 2;
    private static final int TAB_MY_SUB = 3;
    private static final int TAB_DINGZHI = 4;
    private static final int PAGE_COUNT = 5;


    private ViewPagerFixed mHomePage;

    private RelativeLayout mRlArticle;
    private RelativeLayout mRlMySub;
    private RelativeLayout mRlSr;
    private RelativeLayout mRlTeacher;

    private TextView mTvHot;
    private TextView mTvTeacher;
    private TextView mMySub;
    private TextView mTvOrgContent;
    private ImageView mTvHotRed;
    private ImageView mMySubRed;

    /**
     * These page fragments are filled either by restoreFragment, from fragments that were already
     * attached, or lazily by MainPageAdapter.getItem. Each one is created at most once per
     * instance of this fragment.
     */
    private NewArticleListFragment mNewArticleListFragment;
    private MySubscibeListFragment mMySubscibeListFragment;
    private SplendidListFragment mSplendidListFragment;
    private TeacherListFragment mTeacherListFragment;

    /**
     * These three views are looked up only in area-customization builds and stay null otherwise.
     * Every use of them is guarded by the same check.
     */
    private RelativeLayout mRlCustom;
    private HorizontalScrollView mScrollView;
    private TextView mTvCustom;
    // 订制模块
    private CustomModuleFragment mCustomModuleFragment;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (YueyunConfigs.isAreaCustomization()) {
            view = inflater.inflate(R.layout.fragment_new_home, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_new_home_xh, container, false);
        }
        // Android 4.4 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.findViewById(R.id.root_layout).setPadding(0, getStatusBarHeight(), 0, 0);
        }

        // Each registration here is undone in onDestroyView. The badge callbacks change views, so
        // they must not outlive the view.
        YueyunClient.getOrgService().registNotifier(OrgDefine.NOTIFY_CONTENT_PUSH, this);
        YueyunClient.getOrgService().registOrgPushArticals(mySubRedNotifyCallBack);
        YueyunClient.getContentService().registRecommend(myHotRedNotifyCallBack);

        // FragmentPagerAdapter does not call getItem for a position whose fragment is already
        // attached. Without this lookup, after the activity is recreated the cached fields would
        // stay null even though the pages are showing. handRefreshs would then do nothing.
        restoreFragment();
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRlArticle = (RelativeLayout) view.findViewById(R.id.rl_article);
        mRlMySub = (RelativeLayout) view.findViewById(R.id.rl_my_sub);
        mRlSr = (RelativeLayout) view.findViewById(R.id.rl_sr);
        mRlTeacher = (RelativeLayout) view.findViewById(R.id.rl_teacher);
        if (YueyunConfigs.isAreaCustomization()) {
            mScrollView = (HorizontalScrollView) view.findViewById(R.id.scrollView);
            mTvCustom = (TextView) view.findViewById(R.id.tv_custom);
            mRlCustom = (RelativeLayout) view.findViewById(R.id.rl_custom);
            mRlCustom.setOnClickListener(this);
        }
        mHomePage = (ViewPagerFixed) view.findViewById(R.id.home_page);
        View search_view = view.findViewById(R.id.search_view);
        search_view.setOnClickListener(this);
        ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_logo);


        mRlArticle.setOnClickListener(this);
        mRlMySub.setOnClickListener(this);
        mRlSr.setOnClickListener(this);
        mRlTeacher.setOnClickListener(this);
        mTvHotRed = ((ImageView) view.findViewById(R.id.tv_hot_red));
        mMySubRed = ((ImageView) view.findViewById(R.id.my_sub_red));
        mTvTeacher = (TextView) view.findViewById(R.id.tv_teacher);
        mTvHot = (TextView) view.findViewById(R.id.tv_hot);
        mMySub = (TextView) view.findViewById(R.id.my_sub);
        mTvOrgContent = (TextView) view.findViewById(R.id.tv_org_content);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild their lists.
        mHomePage.setOffscreenPageLimit(3);
        mHomePage.setAdapter(new MainPageAdapter(getChildFragmentManager()));
        mHomePage.addOnPageChangeListener(mOnPageChangeListener);
        mHomePage.setCurrentItem(TAB_ARTICLE, false);
        // Selecting page 0 while the pager is already at page 0 does not call onPageSelected. The
        // first tab is therefore highlighted by hand here.
        mTvOrgContent.setTextColor(Color.parseColor("#ff0000"));
        if (YueyunConfigs.isAreaCustomization()) {
            ivLogo.setImageResource(R.drawable.qdyj_home_head_bg_new);
        } else if (YueyunConfigs.isRd()) {
            ivLogo.setImageResource(R.drawable.xuehao_logo);
        }
    }

    private void restoreFragment() {
        // Each page is looked up by the tag the pager adapter gave it. A null result means that
        // page has not been attached yet, and getItem will create it later.
        Fragment fragment = getActiveFragment(R.id.home_page, TAB_ARTICLE);
        if (fragment != null) {
            mNewArticleListFragment = (NewArticleListFragment) fragment;
        }
        Fragment fragment1 = getActiveFragment(R.id.home_page, TAB_MY_SUB);
        if (fragment1 != null) {
            mMySubscibeListFragment = (MySubscibeListFragment) fragment1;
        }
        Fragment fragment2 = getActiveFragment(R.id.home_page, TAB_SR);
        if (fragment2 != null) {
            mSplendidListFragment = (SplendidListFragment) fragment2;
        }
        Fragment fragment3 = getActiveFragment(R.id.home_page, TAB_TEACHER);
        if (fragment3 != null) {
            mTeacherListFragment = (TeacherListFragment) fragment3;
        }
        if (YueyunConfigs.isAreaCustomization()) {
            Fragment fragment4 = getActiveFragment(R.id.home_page, TAB_DINGZHI);
            if (fragment4 != null) {
                mCustomModuleFragment = (CustomModuleFragment) fragment4;

            }
        }
    }

    /**
     * Finds the fragment the pager adapter has already attached for the given pager id and position.
     *
     * @param containerViewId
     * @param index
     */
    public Fragment getActiveFragment(int containerViewId, int index) {
        String name = makeFragmentName(containerViewId, index);
        return getChildFragmentManager().findFragmentByTag(name);
    }

    /**
     * The tag has to match the format FragmentPagerAdapter uses for the pages it attaches.
     * Example: a pager id of 100 at index 3 gives "android:switcher:100:3". If the two formats
     * differ, every lookup returns null.
     */
    private String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_article) {
            mHomePage.setCurrentItem(TAB_ARTICLE, false);
        } else if (v.getId() == R.id.rl_my_sub) {
            // Opening the subscription or hot tab clears that tab's push flag before switching.
            // onPageSelected clears it again and hides the badge.
            YueyunClient.getContentService().configSubPush(false);
            mHomePage.setCurrentItem(TAB_MY_SUB, false);
        } else if (v.getId() == R.id.rl_sr) {
            YueyunClient.getContentService().configHotPush(false);
            mHomePage.setCurrentItem(TAB_SR, false);
        } else if (v.getId() == R.id.rl_teacher) {
            mHomePage.setCurrentItem(TAB_TEACHER, false);
        } else if (v.getId() == R.id.search_view) {
            HomeSearchActivity.jump(getActivity());
        }
        if (YueyunConfigs.isAreaCustomization()) {
            // 订制
            if (v.getId() == R.id.rl_custom) {
                mHomePage.setCurrentItem(TAB_DINGZHI, false);
            }
        }
    }


    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (position == TAB_ARTICLE) {
                resetTabText();
                mTvOrgContent.setTextColor(Color.parseColor("#ff0000"));
                if (YueyunConfigs.isAreaCustomization()) {
                    mScrollView.scrollTo(0, 0);
                }
                mHomePage.setCurrentItem(TAB_ARTICLE, false);
            } else if (position == TAB_MY_SUB) {
                YueyunClient.getContentService().configSubPush(false);
                mMySubRed.setVisibility(View.GONE);
                resetTabText();
                mMySub.setTextColor(Color.parseColor("#ff0000"));
                if (YueyunConfigs.isAreaCustomization()) {
                    int width = mScrollView.getWidth();
                    mScrollView.scrollTo(width, 0);
                }
                mHomePage.setCurrentItem(TAB_MY_SUB, false);
            } else if (position == TAB_SR) {
                YueyunClient.getContentService().configHotPush(false);
                mTvHotRed.setVisibility(View.GONE);
                resetTabText();
                mTvHot.setTextColor(Color.parseColor("#ff0000"));
                mHomePage.setCurrentItem(TAB_SR, false);
            } else if (position == TAB_TEACHER) {
                resetTabText();
                mTvTeacher.setTextColor(Color.parseColor("#ff0000"));
                mHomePage.setCurrentItem(TAB_TEACHER, false);
            } else if (position == TAB_DINGZHI) {
                resetTabText();
                mTvCustom.setTextColor(Color.parseColor("#ff0000"));
                mHomePage.setCurrentItem(TAB_DINGZHI, false);
            }
        }

        @Override
            public void onPageScrollStateChanged(int state) {

            }
    };

    /**
     * These two fields are anonymous callbacks kept so the same objects can be unregistered in
     * onDestroyView. Each push only shows its badge; hiding it happens when the tab is selected or
     * on resume.
     */
    private INotifyCallBack mySubRedNotifyCallBack = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object data) {
            mMySubRed.setVisibility(View.VISIBLE);
        }
    };
    private INotifyCallBack myHotRedNotifyCallBack = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object data) {
            mTvHotRed.setVisibility(View.VISIBLE);
        }
    };

    private void resetTabText() {
        mTvTeacher.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        mTvHot.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        mMySub.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        mTvOrgContent.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        // mTvCustom exists only in area-customization builds, so it is reset only under the same
        // check.
        if (YueyunConfigs.isAreaCustomization()) {
            mTvCustom.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initVisibility();
    }


    /**
     * On each resume the badges are re-read from the content service flags. A push that arrived
     * while this screen was paused still shows, and a flag cleared elsewhere hides its badge.
     */
    private void initVisibility() {
        boolean flag = YueyunClient.getContentService().getSubPush();
        boolean hotFlag = YueyunClient.getContentService().getHotPush();
        if (flag) {
            mMySubRed.setVisibility(View.VISIBLE);
        } else {
            mMySubRed.setVisibility(View.GONE);
        }
        if (hotFlag) {
            mTvHotRed.setVisibility(View.VISIBLE);
        } else {
            mTvHotRed.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyCallBack(UIData data) {

    }

    /**
     * getItem creates each page at most once and caches it in the matching field, so handRefreshs
     * and restoreFragment see the same instance. A position with no matching tab returns null.
     * This can only be reached if getCount ever returns more positions than there are tabs.
     */
    private class MainPageAdapter extends FragmentPagerAdapter {


        MainPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment baseFragment = null;
            if (position == TAB_ARTICLE) {
                if (mNewArticleListFragment == null) {
                    mNewArticleListFragment = new NewArticleListFragment();
                }
                baseFragment = mNewArticleListFragment;
            } else if (position == TAB_MY_SUB) {
                if (mMySubscibeListFragment == null) {
                    mMySubscibeListFragment = new MySubscibeListFragment();
                }
                baseFragment = mMySubscibeListFragment;
            } else if (position == TAB_SR) {
                if (mSplendidListFragment == null) {
                    mSplendidListFragment = new SplendidListFragment();
                }
                baseFragment = mSplendidListFragment;
            } else if (position == TAB_TEACHER) {
                if (mTeacherListFragment == null) {
                    mTeacherListFragment = new TeacherListFragment();
                }
                baseFragment = mTeacherListFragment;
            } else if (position == TAB_DINGZHI) {
                if (mCustomModuleFragment == null) {
                    mCustomModuleFragment = new CustomModuleFragment();
                }
                baseFragment = mCustomModuleFragment;
            }
            return baseFragment;
        }


        /**
         * Example: with area customization the pager has 5 pages (positions 0 to 4). Without it
         * there are 4 pages, which leaves out TAB_DINGZHI.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (YueyunConfigs.isAreaCustomization()) {
                count = PAGE_COUNT;
            } else {
                count = PAGE_COUNT - 1;
            }
            return count;
        }
    }

    /**
     * The request is passed on only if the article page has been created. handRefresh then runs
     * only when that page is visible and idle.
     */
    public void handRefreshs() {
        if (mNewArticleListFragment != null) {
            mNewArticleListFragment.handRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These calls undo the three registrations made in onCreateView.
        YueyunClient.getOrgService().unRegistNotifier(OrgDefine.NOTIFY_CONTENT_PUSH, this);
        YueyunClient.getOrgService().unRegistOrgPushArticals(mySubRedNotifyCallBack);
        YueyunClient.getContentService().unRegistRecommend(myHotRedNotifyCallBack);
    }
}
