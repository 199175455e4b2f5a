/*
 * Hosts a five-page home pager with a strip of tappable headers above it. A header tap or a swipe
 * sets the pager page, and onPageSelected then greys every header label, turns the chosen one red
 * and, for the hot and subscription pages, clears that push flag and hides its red dot. Three SDK
 * callbacks are registered in onCreateView and removed in onDestroyView; two of them show the red
 * dots, and onResume re-reads the stored push flags to keep the dots in step. The adapter creates
 * child pages lazily and caches them in fields. After recreation, restoreFragment refills those
 * fields from the child FragmentManager so that handRefreshs reaches the attached article list.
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
import com.dravivan.sdklib.yueyunsdk.org.OrgDefine;

/**
 * 首页
 */
public class NewHomeFragmentrd extends BaseFragment implements View.OnClickListener,INotifyCallBack<UIData> {

    /**
     * Pager positions: 0 is the custom module, 1 featured alumni, 2 the splendid list, 3 the new
     * article list and 4 the my-subscribe list.
     */
    private static final int TAB_ONE = 0;
    private static final int TAB_TWO = 1;
    private static final int TAB_THREE = 2;
    private static final int TAB_FOUR = 3;
    private static final int TAB_FIVE = 4;
    /**
     * Must equal the number of positions MainPageAdapter.getItem handles; any position beyond them
     * would get null.
     */
    private static final int PAGE_COUNT = 5;

    private RelativeLayout mRlCustom;
    private ViewPagerFixed mHomePage;
    private ImageView mTvHotRed;
    private ImageView mMySubRed;
    private TextView mTvCustom;
    private RelativeLayout mRlArticle;
    private RelativeLayout mRlMySub;
    private RelativeLayout mRlSr;
    private RelativeLayout mRlTeacher;
    private TextView mTvOrgContent;
    private TextView mTvTeacher;
    private TextView mTvHot;
    private TextView mMySub;
    /**
     * Child page fragments. They are set either by restoreFragment from fragments that survived
     * recreation or lazily by MainPageAdapter.getItem, then reused.
     */
    private MySubscibeListFragment mMySubscibeListFragment;
    private NewArticleListFragment mNewArticleListFragment;
    private SplendidListFragment mSplendidListFragment;
    private CustomModuleFragment mCustomModuleFragment;
    private TeacherListFragment mTeacherListFragment;
    private FeaturedAlumniFragment mFeaturedAlumniFragment;
    private RelativeLayout mRlFeturedAlumni;
    private TextView mTvFeturedAlumni;
    private HorizontalScrollView mScrollView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_home_rd, container, false);
        // From KitKat on, the top of root_layout is padded by getStatusBarHeight() so content
        // starts below the status bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootView.findViewById(R.id.root_layout).setPadding(0,getStatusBarHeight(),0,0);
        }
        // Each of these three registrations is paired with an unregistration of the same object in
        // onDestroyView.
        YueyunClient.getOrgService().registNotifier(OrgDefine.NOTIFY_CONTENT_PUSH,this);
        YueyunClient.getOrgService().registOrgPushArticals(mySubRedNotifyCallBack);
        YueyunClient.getContentService().registRecommend(myHotRedNotifyCallBack);
        // Runs before initView attaches the adapter, so the cached fields point at the child
        // fragments the FragmentManager restored. The adapter reattaches those by tag instead of
        // calling getItem; without this step the fields stay null after recreation and
        // handRefreshs does nothing.
        restoreFragment();
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mRlArticle = (RelativeLayout) rootView.findViewById(R.id.rl_article);
        mTvOrgContent = (TextView) rootView.findViewById(R.id.tv_org_content);
        mRlCustom = (RelativeLayout) rootView.findViewById(R.id.rl_custom);
        mTvCustom = (TextView) rootView.findViewById(R.id.tv_custom);
        mRlFeturedAlumni = (RelativeLayout) rootView.findViewById(R.id.rl_fetured_alumni);
        mTvFeturedAlumni = (TextView) rootView.findViewById(R.id.tv_fetured_alumni);
        mRlMySub = (RelativeLayout) rootView.findViewById(R.id.rl_my_sub);
        mRlSr = (RelativeLayout) rootView.findViewById(R.id.rl_sr);
        mRlTeacher = (RelativeLayout) rootView.findViewById(R.id.rl_teacher);
        mScrollView = (HorizontalScrollView) rootView.findViewById(R.id.scrollView);
        mRlCustom.setOnClickListener(this);
        mHomePage = (ViewPagerFixed) rootView.findViewById(R.id.home_page);
        rootView.findViewById(R.id.search_view).setOnClickListener(this);
        ImageView ivLogo = (ImageView) rootView.findViewById(R.id.iv_logo);
        mRlArticle.setOnClickListener(this);
        mRlMySub.setOnClickListener(this);
        mRlFeturedAlumni.setOnClickListener(this);
        mRlSr.setOnClickListener(this);
        mRlTeacher.setOnClickListener(this);
        mTvHotRed = (ImageView) rootView.findViewById(R.id.tv_hot_red);
        mMySubRed = (ImageView) rootView.findViewById(R.id.my_sub_red);
        mTvTeacher = (TextView) rootView.findViewById(R.id.tv_teacher);
        mTvHot = (TextView) rootView.findViewById(R.id.tv_hot);
        mMySub = (TextView) rootView.findViewById(R.id.my_sub);
        // Keeps up to three pages on each side alive. From page 0, pages 0 to 3 stay created and
        // page 4 may be destroyed; from page 2, all five stay.
        mHomePage.setOffscreenPageLimit(3);
        mHomePage.setAdapter(new MainPageAdapter(getChildFragmentManager()));
        mHomePage.addOnPageChangeListener(mOnPageChangeListener);
        // The pager already sits at 0, so this fires no onPageSelected, which is why the first
        // header is highlighted by hand next.
        mHomePage.setCurrentItem(0, false);
        mTvCustom.setTextColor(Color.parseColor("#ff0000"));
        ivLogo.setImageResource(R.drawable.rudonggaojizhongxue_logo);
    }

    private void restoreFragment() {
        // Each lookup uses the FragmentPagerAdapter tag for its position, and each cast assumes
        // the position still holds the type the adapter creates there.
        Fragment newArticleFragment = getActiveFragment(R.id.home_page, TAB_FOUR);
        if (newArticleFragment != null) {
            mNewArticleListFragment = (NewArticleListFragment) newArticleFragment;
        }
        Fragment mySubFragment = getActiveFragment(R.id.home_page, TAB_FIVE);
        if (mySubFragment != null) {
            mMySubscibeListFragment = (MySubscibeListFragment) mySubFragment;
        }
        Fragment splendidFragment = getActiveFragment(R.id.home_page, TAB_THREE);
        if (splendidFragment != null) {
            mSplendidListFragment = (SplendidListFragment) splendidFragment;
        }
        Fragment customFragment = getActiveFragment(R.id.home_page, TAB_ONE);
        if (customFragment != null) {
            mCustomModuleFragment = (CustomModuleFragment) customFragment;
        }
        Fragment featuredFragment = getActiveFragment(R.id.home_page, TAB_TWO);
        if (featuredFragment != null) {
            mFeaturedAlumniFragment = (FeaturedAlumniFragment) featuredFragment;
        }
    }

    /**
     * 根据位置返回ViewPager内当前显示的Fragment
     *
     * @param containerViewId ViewPager的container ID
     * @param position        Fragment的position
     */
    public Fragment getActiveFragment(int containerViewId, int position) {
        // FragmentPagerAdapter tags each page it adds with the pager's view id and the item id,
        // which defaults to the position. The lookup therefore finds a page only once the adapter
        // has instantiated it, and returns null otherwise.
        String name = makeFragmentName(containerViewId, position);
        return getChildFragmentManager().findFragmentByTag(name);
    }

    /**
     * 生成ViewPaer的Fragment的名字
     *
     * @param viewId Fragment的Container ID
     * @param index  Fragment的位置
     */
    private String makeFragmentName(int viewId, int index) {
        // Must match FragmentPagerAdapter's tag format exactly: for position 3 it is the prefix,
        // the view id, a colon and 3. Any change here breaks restoreFragment.
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * Header taps only move the pager and leave highlighting to onPageSelected. The subscription
     * and hot headers also clear their push flags here, because tapping the page that is already
     * current fires no onPageSelected.
     */
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.rl_article){
            mHomePage.setCurrentItem(TAB_FOUR, false);
        }else if (v.getId()==R.id.rl_my_sub){
            YueyunClient.getContentService().configSubPush(false);
            mHomePage.setCurrentItem(TAB_FIVE, false);
        }else if (v.getId()==R.id.rl_sr){
            YueyunClient.getContentService().configHotPush(false);
            mHomePage.setCurrentItem(TAB_THREE,false);
        }else if (v.getId()==R.id.search_view){
            HomeSearchActivity.jump(getActivity());
        }else if (v.getId()==R.id.rl_custom){
            mHomePage.setCurrentItem(TAB_ONE, false);
        }else if (v.getId()==R.id.rl_fetured_alumni){
            mHomePage.setCurrentItem(TAB_TWO, false);
        }
    }

    /**
     * Serves both swipes and header taps. resetTabText greys every header, then the selected
     * page's label turns red; pages 2 and 4 also clear their push flag and hide their red dot.
     */
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Called when scrolling of the page has been completed.
         *
         * @param position Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int position) {
            if (position == TAB_FOUR) {
                resetTabText();
                mTvOrgContent.setTextColor(Color.parseColor("#ff0000"));
                mHomePage.setCurrentItem(TAB_FOUR, false);
            } else if (position == TAB_FIVE) {
                YueyunClient.getContentService().configSubPush(false);
                mMySubRed.setVisibility(View.GONE);
                resetTabText();
                mMySub.setTextColor(Color.parseColor("#ff0000"));
                mHomePage.setCurrentItem(TAB_FIVE, false);
                // Scrolls the header strip right by up to its own width; HorizontalScrollView
                // clamps the value to its scroll range.
                mScrollView.scrollTo(mScrollView.getWidth(),0);
            } else if (position == TAB_THREE) {
                YueyunClient.getContentService().configHotPush(false);
                mTvHotRed.setVisibility(View.GONE);
                resetTabText();
                mTvHot.setTextColor(Color.parseColor("#ff0000"));
                mHomePage.setCurrentItem(TAB_THREE,false);
            } else if (position == TAB_ONE) {
                resetTabText();
                mTvCustom.setTextColor(Color.parseColor("#ff0000"));
                mHomePage.setCurrentItem(TAB_ONE, false);
                // Returns the header strip to its left edge for the first page.
                mScrollView.scrollTo(0,0);
            }else if (position == TAB_TWO) {
                resetTabText();
                mTvFeturedAlumni.setTextColor(Color.parseColor("#ff0000"));
                mHomePage.setCurrentItem(TAB_TWO, false);
            }
        }

        /**
         * Called when the scroll state changes. Useful for discovering when the user begins dragging,
         * when the pager is automatically settling to the current page, or when it is fully stopped/idle.
         *
         * @param state The new scroll state.
         * @see ViewPager#SCROLL_STATE_IDLE
         * @see ViewPager#SCROLL_STATE_DRAGGING
         * @see ViewPager#SCROLL_STATE_SETTLING
         */
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Shows the subscription red dot when an org article push arrives; selecting page 4 hides it
     * again.
     */
    private INotifyCallBack mySubRedNotifyCallBack = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object data) {
            mMySubRed.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Shows the hot red dot on a recommendation notification; selecting page 2 hides it again.
     */
    private INotifyCallBack myHotRedNotifyCallBack = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object data) {
            mTvHotRed.setVisibility(View.VISIBLE);
        }
    };

    /**
     * getItem runs only for positions that have no tagged fragment in the child FragmentManager.
     * Each page is created at most once per field and then cached.
     */
    private class MainPageAdapter extends FragmentPagerAdapter {

        MainPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            if (position == TAB_FOUR) {
                if (mNewArticleListFragment == null) {
                    mNewArticleListFragment = new NewArticleListFragment();
                }
                fragment = mNewArticleListFragment;
            } else if (position == TAB_FIVE) {
                if (mMySubscibeListFragment == null) {
                    mMySubscibeListFragment = new MySubscibeListFragment();
                }
                fragment = mMySubscibeListFragment;
            } else if (position == TAB_THREE) {
                if (mSplendidListFragment == null) {
                    mSplendidListFragment = new SplendidListFragment();
                }
                fragment = mSplendidListFragment;
            }else if (position == TAB_ONE) {
                if (mCustomModuleFragment == null) {
                    mCustomModuleFragment = new CustomModuleFragment();
                }
                fragment = mCustomModuleFragment;
            }else if (position == TAB_TWO) {
                if (mFeaturedAlumniFragment == null) {
                    mFeaturedAlumniFragment = new FeaturedAlumniFragment();
                }
                fragment = mFeaturedAlumniFragment;
            }
            // Stays null for a position outside 0 to 4; getCount keeps the pager from asking for
            // one.
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    /**
     * Greys all six header labels before a single one is highlighted. It needs a non-null
     * getContext(), so it must run only while the fragment is attached.
     */
    private void resetTabText() {
        mTvTeacher.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        mTvHot.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        mMySub.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        mTvOrgContent.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        mTvFeturedAlumni.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        mTvCustom.setTextColor(ContextCompat.getColor(getContext(),R.color.color_333333));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs both red dots with the SDK's stored flags on every resume, picking up flags set
        // or cleared while the fragment was paused.
        initVisibility();

    }

    private void initVisibility(){
        boolean subPush = YueyunClient.getContentService().getSubPush();
        boolean hotPush = YueyunClient.getContentService().getHotPush();
        if (subPush){
            mMySubRed.setVisibility(View.VISIBLE);
        }else {
            mMySubRed.setVisibility(View.GONE);
        }
        if (hotPush){
            mTvHotRed.setVisibility(View.VISIBLE);
        }else {
            mTvHotRed.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyCallBack(UIData uiData) {
    }

    /**
     * Forwards a refresh to the article list page once it has been created or restored; before
     * that the call does nothing.
     */
    public void handRefreshs() {
        if (mNewArticleListFragment != null) {
            mNewArticleListFragment.handRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the same three objects that onCreateView registered, so registrations do not
        // outlive the view.
        YueyunClient.getOrgService().unRegistNotifier(OrgDefine.NOTIFY_CONTENT_PUSH,this);
        YueyunClient.getOrgService().unRegistOrgPushArticals(mySubRedNotifyCallBack);
        YueyunClient.getContentService().unRegistRecommend(myHotRedNotifyCallBack);
    }
}
