/*
 * Shows a list of app entries as swipeable pages of four, with dots for the current page and
 * previous/next arrows that step the pager. onCreateView inflates the layout, binds views in
 * initView and registers the fragment with the org service under a function id, which onDestroy
 * unregisters. When notifyCallBack receives that id from the ent or org module and defaultOrgs is
 * set, handleDefaultOrgs matches those ids against the valid orgs, splits the matches into
 * AppPageItemGreen pages and passes them to the inner adapter. previousPointPosition is shared by
 * the arrows, the page listener and both rebuilds, acting as the current page index. Errors and
 * empty results hide the pager, dots and arrows.
 */
package com.dravivan.org.homepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.ent.EntDefine;
import com.dravivan.sdklib.yueyunsdk.ent.entities.AppEntity;
import com.dravivan.sdklib.yueyunsdk.org.OrgDefine;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表按分页展示
 */

public class AppPagerFragmentGreen extends BaseFragment implements ViewPager.OnPageChangeListener, INotifyCallBack {
    private ImageView ivHomeLogo;
    private LinearLayout llPointGroup;
    private ImageView prevPage;
    private ImageView nextPage;
    /**
     * Entries currently shown; the rebuild methods replace it, onResume checks it for emptiness,
     * and getmData returns this same list object.
     */
    private List<AppEntity.AppDetail> mData = new ArrayList<>();
    /**
     * Index of the selected page; the arrow handlers step from it, onPageSelected updates it, and
     * each rebuild limits it to the last page.
     */
    private int previousPointPosition = 0;
    private int pageSize; // APP的页面数量
    /**
     * Four entries per page, so 9 entries give 2 full pages plus 1 for the remainder, 3 pages
     * holding 4, 4 and 1.
     */
    public static final int APP_COUNT_PER_PAGE = 4;

    private ViewPager mViewPager;
    private AppPagerAdapter appPagerAdapter;

    private List<String> defaultOrgs;   // 逻辑层存储的公众号ID集合

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_pager_green, null);
        initView(rootView);
        // Registered until onDestroy, so notifications may still arrive after the view is gone
        // while the fields from initView stay referenced.
        YueyunClient.getOrgService().registNotifier(369125376, this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        YueyunClient.getOrgService().unRegistNotifier(369125376, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is shown yet, so returning to a filled fragment does not
        // refetch.
        if (mData.isEmpty()) {
            loadData();
        }
    }

    public List<AppEntity.AppDetail> getmData() {
        return mData;
    }

    private void loadData() {
    }

    private void initView(View rootView) {
        ivHomeLogo = (ImageView) rootView.findViewById(R.id.iv_home_logo);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        llPointGroup = (LinearLayout) rootView.findViewById(R.id.ll_point_group);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
        prevPage = (ImageView) rootView.findViewById(R.id.prev_page);
        nextPage = (ImageView) rootView.findViewById(R.id.next_page);
        prevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back one page unless the first page is current; the pager then calls
                // onPageSelected, which updates previousPointPosition.
                if(previousPointPosition > 0){
                    mViewPager.setCurrentItem(previousPointPosition - 1);
                }
            }
        });
        nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the pager for the next page while previousPointPosition is below pageSize;
                // onPageSelected records the page the pager actually selects.
                if(previousPointPosition < pageSize){
                    mViewPager.setCurrentItem(previousPointPosition + 1);
                }
            }
        });
    }

    private void handleAppList(int errorCode, Object object) {
        // Failures leave the current pages in the adapter but hide the pager, dots and arrows.
        if (errorCode != 0) {
            hideViewPager();
        } else {
            // The pager, dots and arrows are shown before the data is checked, since a null result
            // hides them all again.
            mViewPager.setVisibility(View.VISIBLE);
            llPointGroup.setVisibility(View.VISIBLE);
            prevPage.setVisibility(View.VISIBLE);
            nextPage.setVisibility(View.VISIBLE);
            llPointGroup.removeAllViews();
            if (object == null) {
                // 隐藏ViewPager
                hideViewPager();
            } else {
                mData = ((AppEntity) object).getAppDetails();
                // Ceiling division: 4 entries give exactly 1 page, 5 give 2.
                pageSize = mData.size() / APP_COUNT_PER_PAGE + (mData.size() % APP_COUNT_PER_PAGE > 0 ? 1 : 0);
                if (pageSize > 0) {
                    ArrayList<AppPageItemGreen> list = new ArrayList<>();
                    for (int i = 0; i < pageSize; i++) {
                        AppPageItemGreen appPageItem = new AppPageItemGreen(getActivity());
                        List<AppEntity.AppDetail> datas = new ArrayList<>();
                        for (int j = 0; j < APP_COUNT_PER_PAGE; j++) {
                            // Page i takes positions i*4 to i*4+3 and skips those past the end, so
                            // with 6 entries page 1 holds only 4 and 5.
                            int position = (i * APP_COUNT_PER_PAGE) + j;
                            if (position < mData.size()) {
                                datas.add(mData.get(position));
                            }
                        }
                        appPageItem.setData(datas);
                        list.add(appPageItem);
                        View pointView = new View(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2px(5), dp2px(5));

                        // A single page hides the dot row and adds no dot views, while the arrows
                        // stay visible.
                        if (pageSize == 1) {
                            llPointGroup.setVisibility(View.GONE);
                        } else {
                            if (i > 0) {
                                // Spacing is 10 raw pixels, whereas the dot size is converted from
                                // dp.
                                params.leftMargin = 10;
                            }
                            pointView.setLayoutParams(params);
                            pointView.setBackgroundResource(R.drawable.point_bg);
                            // All dots start disabled; the block after the loop enables the one
                            // for previousPointPosition.
                            pointView.setEnabled(false);
                            llPointGroup.addView(pointView);
                        }
                    }
                    if (pageSize > 1){
                        // Re-highlights the page last selected; the index is kept across reloads,
                        // limited to the last page.
                        previousPointPosition = Math.min(previousPointPosition, pageSize - 1);
                        llPointGroup.getChildAt(previousPointPosition).setEnabled(true);
                    }

                    // The adapter is created and attached once; later rebuilds only swap its page
                    // list.
                    if (appPagerAdapter == null) {
                        appPagerAdapter = new AppPagerAdapter();
                        mViewPager.setAdapter(appPagerAdapter);
                    }
                    // Because getItemPosition returns POSITION_NONE, this replaces every page view
                    // instead of reusing any.
                    appPagerAdapter.setPages(list);
                }
            }
        }
    }
    /**
     * 处理默认公众号返回点
     * @param errorCode
     * @param object
     */
    private void handleDefaultOrgs(int errorCode, Object object){
        if (errorCode != 0) {
            hideViewPager();
        } else {
            // Only the pager is shown again here; the dot row and arrows keep the visibility they
            // had from earlier calls.
            mViewPager.setVisibility(View.VISIBLE);
            llPointGroup.removeAllViews();
            // Clears the pager's current pages through the adapter, which removes their views,
            // before the new pages are installed.
            if (appPagerAdapter != null) {
                appPagerAdapter.setPages(new ArrayList<AppPageItemGreen>());
            }
            if (object == null) {
                // 隐藏ViewPager
                hideViewPager();
            } else {
                // 将默认公众号列表转换展示Entity形式
                List<String> defs = (List<String>) object;
                // Each default id is matched against every valid org, a later match overwriting an
                // earlier one; ids with no valid org are skipped, and the result keeps the order
                // of defs.
                List<OrgEntity> orgs = YueyunClient.getOrgService().getALLValidateOrgs();
                AppEntity appEntity = new AppEntity();
                for(int i=0;i<defs.size();i++){
                    boolean needAdd = false;
                    AppEntity.AppDetail temp = new AppEntity.AppDetail();
                    for(int j=0;j<orgs.size();j++){
                        if(orgs.get(j).getOrgId().equals(defs.get(i))){
                            needAdd = true;
                            temp.setOrgId(orgs.get(j).getOrgId());
                            temp.setAppName(orgs.get(j).getOrgName());
                            temp.setAppLogo(orgs.get(j).getLogoId());
                            temp.setOrgType(orgs.get(j).getType());
                        }
                    }
                    if(needAdd){
                        appEntity.getAppDetails().add(temp);
                    }
                }
                mData = appEntity.getAppDetails();
                pageSize = mData.size() / APP_COUNT_PER_PAGE + (mData.size() % APP_COUNT_PER_PAGE > 0 ? 1 : 0);
                if (pageSize > 0) {
                    ArrayList<AppPageItemGreen> list = new ArrayList<>();
                    for (int i = 0; i < pageSize; i++) {
                        AppPageItemGreen appPageItem = new AppPageItemGreen(getActivity());
                        List<AppEntity.AppDetail> datas = new ArrayList<>();
                        for (int j = 0; j < APP_COUNT_PER_PAGE; j++) {
                            int position = (i * APP_COUNT_PER_PAGE) + j;
                            if (position < mData.size()) {
                                datas.add(mData.get(position));
                            }
                        }
                        appPageItem.setData(datas);
                        list.add(appPageItem);
                        View pointView = new View(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2px(5), dp2px(5));

                        if (pageSize == 1) {
                            llPointGroup.setVisibility(View.GONE);
                        } else {
                            if (i > 0) {
                                params.leftMargin = 10;
                            }
                            pointView.setLayoutParams(params);
                            pointView.setBackgroundResource(R.drawable.point_bg);
                            pointView.setEnabled(false);
                            llPointGroup.addView(pointView);
                        }
                    }
                    if (pageSize > 1){
                        // A reload with fewer pages pulls the index back, for example from 3 to 1
                        // when only 2 pages remain.
                        previousPointPosition = Math.min(previousPointPosition, pageSize - 1);
                        llPointGroup.getChildAt(previousPointPosition).setEnabled(true);
                    }

                    if (appPagerAdapter == null) {
                        appPagerAdapter = new AppPagerAdapter();
                        mViewPager.setAdapter(appPagerAdapter);
                    }
                    appPagerAdapter.setPages(list);
                }
            }
        }
    }
    private void hideViewPager() {
        llPointGroup.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        prevPage.setVisibility(View.GONE);
        nextPage.setVisibility(View.GONE);
    }

    @Override
    public void notifyCallBack(Object object) {
        // The payload must be a UIData or this cast throws.
        UIData uiData = (UIData) object;
        int mid = uiData.getMid();
        uiData.getErrorCode();
        uiData.getData();
        int func = uiData.getFuncId();
        // Handles only the ent and org modules and, within them, the registered function id,
        // passing error code 0 with the stored defaultOrgs instead of the callback's data.
        if (EntDefine.MID_ENT == mid || OrgDefine.MID_ORG == mid){
            switch (func){
                case 369125376:
                    if(defaultOrgs != null){
                        handleDefaultOrgs(0,defaultOrgs);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // getChildAt returns null for an index with no child, which covers a single page with no
        // dots and any index past the dot count.
        View previousPoint = llPointGroup.getChildAt(previousPointPosition);
        if (previousPoint != null) {
            previousPoint.setEnabled(false);
        }
        View point = llPointGroup.getChildAt(position);
        if (point != null) {
            point.setEnabled(true);
        }
        previousPointPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class AppPagerAdapter extends PagerAdapter {

        private List<AppPageItemGreen> pages = new ArrayList<>();

        public void setPages(List<AppPageItemGreen> pages) {
            this.pages = pages;
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed after setPages, so the pager discards and re-creates
            // all page views.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the page's root view to the pager and returns that view as the key that
            // destroyItem later removes.
            View view = pages.get(position).getRootView();
            container.addView(view);
            return view;
        }
    }
}
