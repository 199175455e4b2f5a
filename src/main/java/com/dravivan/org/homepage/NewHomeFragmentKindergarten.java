/*
 * Builds a home screen with a four-page pager, a row of tab labels and two red-dot badges, and
 * keeps them in step. onCreateView registers service callbacks and recovers any page fragments the
 * child manager kept. It then wires the labels and pager, so a label click, a swipe or a push all
 * funnel into the same pager state. onPageSelected is where label colours and the dots of pages
 * three and four are updated. onResume re-reads the stored push flags, and onDestroyView removes
 * the callbacks registered at view creation.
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

public class NewHomeFragmentKindergarten extends BaseFragment implements View.OnClickListener, INotifyCallBack<UIData> {

    /**
     * Page indices shared by the adapter, the page listener and the click handler; for example
     * index 3 maps to the subscription list, the mMySub label and the mMySubRed dot.
     */
    private static final int TAB_ONE = 0;
    private static final int TAB_TWO = 1;
    private static final int TAB_THREE = 2;
    private static final int TAB_FOUR = 3;
    /**
     * Used both for getCount and for the offscreen limit, so a fifth page needs a new constant, an
     * adapter branch and listener handling.
     */
    private static final int PAGE_COUNT = 4;

    private ViewPagerFixed mHomePage;
    /**
     * Page fragments are set either by restoreFragment from instances the child manager kept, or
     * lazily by getItem; handRefreshs relies on this reference to reach the article page.
     */
    private MySubscibeListFragment mMySubscibeListFragment;
    private SplendidListFragment mSplendidListFragment;
    private NewArticleListFragment mNewArticleListFragment;
    private TextView mTvHot;
    private TextView mMySub;
    private RelativeLayout mRlArticle;
    private RelativeLayout mRlMySub;
    private RelativeLayout mRlSr;
    private ImageView mTvHotRed;
    private ImageView mMySubRed;

    private CustomModuleFragment mCustomModuleFragment;

    private TextView mTvOrgContent;
    private RelativeLayout mRlCustom;
    private TextView mTvCustom;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_home_kindergarten, container, false);
        // On KitKat and later the root is padded by the status bar height so its content starts
        // below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            root.findViewById(R.id.root_layout).setPadding(0, getStatusBarHeight(), 0, 0);
        }

        // Each registration here is undone in onDestroyView with the same callback object, so one
        // view lifetime holds exactly one registration of each.
        YueyunClient.getOrgService().registNotifier(OrgDefine.NOTIFY_CONTENT_PUSH, this);

        YueyunClient.getOrgService().registOrgPushArticals(mySubRedNotifyCallBack);
        YueyunClient.getContentService().registRecommend(myHotRedNotifyCallBack);

        // Must run before initView sets the adapter: FragmentPagerAdapter reuses fragments it
        // finds by tag instead of calling getItem, so without this the fields would point at new
        // instances that are never shown.
        restoreFragment();

        initView(root);

        return root;
    }

    private void initView(View root) {
        mRlArticle = (RelativeLayout) root.findViewById(R.id.rl_article);
        mTvOrgContent = (TextView) root.findViewById(R.id.tv_org_content);
        mRlCustom = (RelativeLayout) root.findViewById(R.id.rl_custom);
        mTvCustom = (TextView) root.findViewById(R.id.tv_custom);

        mRlMySub = (RelativeLayout) root.findViewById(R.id.rl_my_sub);
        mRlSr = (RelativeLayout) root.findViewById(R.id.rl_sr);

        mRlCustom.setOnClickListener(this);

        mHomePage = (ViewPagerFixed) root.findViewById(R.id.home_page);
        root.findViewById(R.id.search_view).setOnClickListener(this);
        ImageView imageView = (ImageView) root.findViewById(R.id.iv_logo);
        mRlArticle.setOnClickListener(this);
        mRlMySub.setOnClickListener(this);
        mRlSr.setOnClickListener(this);

        mTvHotRed = (ImageView) root.findViewById(R.id.tv_hot_red);
        mMySubRed = (ImageView) root.findViewById(R.id.my_sub_red);
        mTvHot = (TextView) root.findViewById(R.id.tv_hot);
        mMySub = (TextView) root.findViewById(R.id.my_sub);

        // A limit of three keeps all four pages alive once created, so switching tabs never
        // destroys a page's view.
        mHomePage.setOffscreenPageLimit(PAGE_COUNT - 1);
        mHomePage.setAdapter(new MainPageAdapter(getChildFragmentManager()));
        mHomePage.addOnPageChangeListener(mOnPageChangeListener);
        // Item 0 is already current on a fresh pager, so no selection callback fires here; that is
        // why the next line colours the first label directly.
        mHomePage.setCurrentItem(TAB_ONE, false);
        mTvCustom.setTextColor(Color.parseColor("#ff0000"));

        imageView.setImageResource(R.drawable.qidongshiyou_logo);
    }

    private void restoreFragment() {

        // Each page is looked up under the tag the adapter gave it; null means it was never
        // created or not restored, and getItem creates it later.
        Fragment newArticleFragment = getActiveFragment(R.id.home_page, TAB_TWO);
        if (newArticleFragment != null) {
            this.mNewArticleListFragment = (NewArticleListFragment) newArticleFragment;
        }

        Fragment mySubFragment = getActiveFragment(R.id.home_page, TAB_FOUR);
        if (mySubFragment != null) {
            this.mMySubscibeListFragment = (MySubscibeListFragment) mySubFragment;
        }

        Fragment splendidFragment = getActiveFragment(R.id.home_page, TAB_THREE);
        if (splendidFragment != null) {
            this.mSplendidListFragment = (SplendidListFragment) splendidFragment;
        }

        Fragment customFragment = getActiveFragment(R.id.home_page, TAB_ONE);
        if (customFragment != null) {
            this.mCustomModuleFragment = (CustomModuleFragment) customFragment;
        }


    }

    /**
     * Returns the child fragment the pager adapter added for this position in this container, or
     * null if there is none.
     */
    public Fragment getActiveFragment(int containerViewId, int position) {
        String name = makeFragmentName(containerViewId, position);
        return getChildFragmentManager().findFragmentByTag(name);
    }

    // Same tag format FragmentPagerAdapter uses for the fragments it adds
    private String makeFragmentName(int viewId, int index) {
        // For position 1 this yields "android:switcher:" followed by the container id, a colon and
        // 1.
        return "android:switcher:" + viewId + ":" + index;
    }


    private class MainPageAdapter extends FragmentPagerAdapter {

        MainPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null only for positions outside 0 to 3, which getCount keeps the pager from
            // requesting.
            BaseFragment relFragment = null;
            // Each branch reuses the cached field when set, so a restored fragment is handed back
            // rather than replaced.
            if (position == TAB_FOUR) {
                if (mMySubscibeListFragment == null) {
                    mMySubscibeListFragment = new MySubscibeListFragment();
                }
                relFragment = mMySubscibeListFragment;
            }
            else if (position == TAB_THREE) {
                if (mSplendidListFragment == null) {
                    mSplendidListFragment = new SplendidListFragment();
                }
                relFragment = mSplendidListFragment;
            }
            else if (position == TAB_ONE) {
                if (mCustomModuleFragment == null) {
                    mCustomModuleFragment = new CustomModuleFragment();
                }
                relFragment = mCustomModuleFragment;
            } else if (position == TAB_TWO) {
                if (mNewArticleListFragment == null) {
                    mNewArticleListFragment = new NewArticleListFragment();
                }
                relFragment = mNewArticleListFragment;
            }
            return relFragment;
        }


        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Every selection, whether from a swipe or a click's setCurrentItem, resets all labels
            // to grey and marks the chosen one red; only pages three and four also clear a dot and
            // its stored flag.
            if (position == TAB_FOUR) {
                // Clearing the flag that getSubPush reads keeps the dot hidden when initVisibility
                // runs on the next resume.
                YueyunClient.getContentService().configSubPush(false);
                mMySubRed.setVisibility(View.GONE);
                resetTabText();
                mMySub.setTextColor(Color.parseColor("#ff0000"));
                // Re-selecting the item that is already current, without animation.
                mHomePage.setCurrentItem(TAB_FOUR, false);

            } else if (position == TAB_THREE) {
                YueyunClient.getContentService().configHotPush(false);
                mTvHotRed.setVisibility(View.GONE);
                resetTabText();
                mTvHot.setTextColor(Color.parseColor("#ff0000"));
                mHomePage.setCurrentItem(TAB_THREE, false);

            }
            else if (position == TAB_ONE) {
                resetTabText();
                mTvCustom.setTextColor(Color.parseColor("#ff0000"));
                mHomePage.setCurrentItem(TAB_ONE, false);

            } else if (position == TAB_TWO) {
                resetTabText();
                mTvOrgContent.setTextColor(Color.parseColor("#ff0000"));
                mHomePage.setCurrentItem(TAB_TWO, false);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onClick(View v) {

        // Clicks only move the pager; label colours and dot hiding follow in onPageSelected when
        // the page actually changes.
        if (v.getId() == R.id.rl_article) {
            mHomePage.setCurrentItem(TAB_TWO, false);
        } else if (v.getId() == R.id.rl_my_sub) {
            // The flag is cleared here too, so it is cleared even when this page is already
            // current and no selection callback follows.
            YueyunClient.getContentService().configSubPush(false);
            mHomePage.setCurrentItem(TAB_FOUR, false);
        } else if (v.getId() == R.id.rl_sr) {
            YueyunClient.getContentService().configHotPush(false);
            mHomePage.setCurrentItem(TAB_THREE, false);
        } else if (v.getId() == R.id.search_view) {
            // The search view opens a separate activity instead of changing pages.
            HomeSearchActivity.jump(getActivity());
        }
        else if (v.getId() == R.id.rl_custom) {
            mHomePage.setCurrentItem(TAB_ONE, false);
        }

    }

    /**
     * Push callbacks only show a dot; selecting the page hides it, and initVisibility resyncs it
     * with the stored flag on resume.
     */
    private INotifyCallBack mySubRedNotifyCallBack = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object o) {
            mMySubRed.setVisibility(View.VISIBLE);
        }
    };

    private INotifyCallBack myHotRedNotifyCallBack = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object o) {
            mTvHotRed.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Called before any single label is highlighted, so at most one label is red at a time.
     */
    private void resetTabText() {
        mTvHot.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        mMySub.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        mTvOrgContent.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        mTvCustom.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
    }

    @Override
    public void onResume() {
        super.onResume();
        initVisibility();
    }

    /**
     * Overrides whatever dot state was set while paused, using the service's stored flags: true
     * shows the dot, false hides it.
     */
    private void initVisibility() {
        boolean isMySubShowRed = YueyunClient.getContentService().getSubPush();
        boolean isHotShowRed = YueyunClient.getContentService().getHotPush();

        if (isMySubShowRed) {
            mMySubRed.setVisibility(View.VISIBLE);
        } else {
            mMySubRed.setVisibility(View.GONE);
        }

        if (isHotShowRed) {
            mTvHotRed.setVisibility(View.VISIBLE);
        } else {
            mTvHotRed.setVisibility(View.GONE);
        }

    }

    @Override
    public void notifyCallBack(UIData uiData) {

    }

    /**
     * Forwards a refresh only to the article page, and does nothing before that page has been
     * created or restored.
     */
    public void handRefreshs() {
        if (mNewArticleListFragment != null) {
            mNewArticleListFragment.handRefresh();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the same objects registered in onCreateView; the two badge callbacks touch
        // view fields, which belong to the layout being destroyed.
        YueyunClient.getOrgService().unRegistNotifier(OrgDefine.NOTIFY_CONTENT_PUSH, this);
        YueyunClient.getOrgService().unRegistOrgPushArticals(mySubRedNotifyCallBack);
        YueyunClient.getContentService().unRegistRecommend(myHotRedNotifyCallBack);
    }
}
