/*
 * Shows a list of app entries as swipeable pages of eight, with a row of dots marking the current
 * page and a tap-to-refresh area that replaces the pager after an error. onCreateView inflates the
 * layout, binds the views through initView and registers the fragment with the org service under a
 * function id; onDestroy unregisters it. When notifyCallBack receives that id from the ent or org
 * module and defaultOrgs is set, handleDefaultOrgs matches those ids against the service's valid
 * orgs, splits the matches into AppPageItem pages, rebuilds the dots and hands the pages to the
 * inner adapter. previousPointPosition is shared by the page listener and both rebuild methods, so
 * the lit dot survives a reload.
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
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class AppPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, INotifyCallBack {
    private ImageView ivHomeLogo;
    private LinearLayout llPointGroup;
    /**
     * Entries currently shown; handleAppList and handleDefaultOrgs replace it, onResume reads its
     * emptiness to decide whether to load, and getmData hands out this same list object.
     */
    private List<AppEntity.AppDetail> mData = new ArrayList<>();
    /**
     * Index of the page whose dot is enabled; onPageSelected moves it, and each rebuild limits it
     * to the last page of the new set.
     */
    private int previousPointPosition = 0;
    private int pageSize; // APP的页面数量
    /**
     * Entries per page, so pageSize is the ceiling of size / 8: 17 entries give 2 full pages plus
     * 1 for the remainder, 3 pages holding 8, 8 and 1.
     */
    public static final int APP_COUNT_PER_PAGE = 8;
    private View touchToRefresh;
    private ViewPager mViewPager;
    private AppPagerAdapter appPagerAdapter;
    private int pagerHeight;            // pager height taken from the layout

    private TextView touchTxt;			//触摸刷新
    private ProgressBar progressbar;	//进度条

    private List<String> defaultOrgs;   // 逻辑层存储的公众号ID集合

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout is not attached here; the returned view is
        // attached by the fragment machinery.
        View rootView = inflater.inflate(R.layout.fragment_app_pager, null);
        initView(rootView);
        // This registration lasts until onDestroy, not onDestroyView, so callbacks can arrive
        // while the views bound in initView are still referenced.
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
        // Loads only while nothing is shown, so coming back to a filled fragment does not refetch.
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
        // Read once, before any rebuild changes it, so a later rebuild can restore this height
        // after shrinking the pager for a short list.
        pagerHeight = mViewPager.getLayoutParams().height;
        llPointGroup = (LinearLayout) rootView.findViewById(R.id.ll_point_group);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);

        //触摸刷新
        touchTxt = (TextView) rootView.findViewById(R.id.touch_txt);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        touchToRefresh = rootView.findViewById(R.id.touch_to_refresh);
        touchToRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks further taps while a load runs; the error branches of handleAppList and
                // handleDefaultOrgs make the area clickable again and swap the progress bar back
                // for the text.
                touchToRefresh.setClickable(false);
                progressbar.setVisibility(View.VISIBLE);
                touchTxt.setVisibility(View.GONE);
                loadData();
            }
        });
    }

    private void handleAppList(int errorCode, Object object) {
        // Any nonzero code hides the pager and shows the refresh area with its text, leaving the
        // dot row as it was.
        if (errorCode != 0) {
            mViewPager.setVisibility(View.GONE);
            touchToRefresh.setVisibility(View.VISIBLE);
            touchToRefresh.setClickable(true);
            touchTxt.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            touchToRefresh.setVisibility(View.GONE);
            // Dots are dropped before rebuilding so their count matches the new pageSize and
            // getChildAt indexes line up with page numbers.
            llPointGroup.removeAllViews();
            if (object == null) {
                // 隐藏ViewPager
                hideViewPager();
            } else {
                mData = ((AppEntity) object).getAppDetails();
                pageSize = mData.size() / APP_COUNT_PER_PAGE + (mData.size() % APP_COUNT_PER_PAGE > 0 ? 1 : 0);
                if (pageSize > 0) {
                    // With four or fewer entries the pager height is set to 85dp; with more it
                    // gets back the height read in initView, so a short list followed by a long
                    // one still shows full height.
                    if (mData.size() <= 4) {
                        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
                        params.height = dp2px(85);
                        mViewPager.setLayoutParams(params);
                    } else {
                        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
                        params.height = pagerHeight;
                        mViewPager.setLayoutParams(params);
                    }
                    ArrayList<AppPageItem> list = new ArrayList<>();
                    for (int i = 0; i < pageSize; i++) {
                        AppPageItem appPageItem = new AppPageItem(getActivity());
                        List<AppEntity.AppDetail> datas = new ArrayList<>();
                        for (int j = 0; j < APP_COUNT_PER_PAGE; j++) {
                            // Page i takes positions i*8 to i*8+7 and skips those past the end, so
                            // with 10 entries page 0 gets 0 to 7 and page 1 gets only 8 and 9.
                            int position = (i * APP_COUNT_PER_PAGE) + j;
                            if (position < mData.size()) {
                                datas.add(mData.get(position));
                            }
                        }
                        appPageItem.setData(datas);
                        list.add(appPageItem);
                        View pointView = new View(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2px(5), dp2px(5));

                        // With a single page the dot row is hidden and no dot view is added, so
                        // llPointGroup stays empty and onPageSelected's size check skips it.
                        if (pageSize == 1) {
                            llPointGroup.setVisibility(View.GONE);
                        } else {
                            llPointGroup.setVisibility(View.VISIBLE);
                            if (i > 0) {
                                // The 10 here is raw pixels, while the dot size is converted from
                                // dp.
                                params.leftMargin = 10;
                            }
                            pointView.setLayoutParams(params);
                            pointView.setBackgroundResource(R.drawable.point_bg);
                            // Every dot starts disabled; exactly one is enabled after the loop
                            // from previousPointPosition.
                            pointView.setEnabled(false);
                            llPointGroup.addView(pointView);
                        }
                    }
                    if (pageSize > 1){
                        previousPointPosition = Math.min(previousPointPosition, pageSize - 1);
                        // Highlights the dot of the page last selected; previousPointPosition is
                        // kept across reloads and limited to the new page count.
                        llPointGroup.getChildAt(previousPointPosition).setEnabled(true);
                    }

                    // The adapter is created and attached once; later loads only swap its page
                    // list.
                    if (appPagerAdapter == null) {
                        appPagerAdapter = new AppPagerAdapter();
                        mViewPager.setAdapter(appPagerAdapter);
                    }
                    // setPages notifies the pager, and because getItemPosition answers
                    // POSITION_NONE every old page view is destroyed and the new ones are
                    // instantiated.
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
            mViewPager.setVisibility(View.GONE);
            touchToRefresh.setVisibility(View.VISIBLE);
            touchToRefresh.setClickable(true);
            touchTxt.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            touchToRefresh.setVisibility(View.GONE);
            llPointGroup.removeAllViews();
            // Clears the pager's current pages through the adapter, which removes their views,
            // before the new pages are installed.
            if (appPagerAdapter != null) {
                appPagerAdapter.setPages(new ArrayList<AppPageItem>());
            }
            if (object == null) {
                // 隐藏ViewPager
                hideViewPager();
            } else {
                // 将默认公众号列表转换展示Entity形式
                List<String> defs = (List<String>) object;
                // For each default id, in the order of defs, every valid org is scanned; when an
                // org id equals it the entry takes that org's id, name, logo and type, a later
                // match overwriting an earlier one. Ids with no match are dropped: defs [a, b]
                // against orgs holding only b yield one entry for b.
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
                // Same ceiling division as in handleAppList: 8 matched orgs give exactly 1 page, 9
                // give 2.
                pageSize = mData.size() / APP_COUNT_PER_PAGE + (mData.size() % APP_COUNT_PER_PAGE > 0 ? 1 : 0);
                if (pageSize > 0) {
                    if (mData.size() <= 4) {
                        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
                        params.height = dp2px(85);
                        mViewPager.setLayoutParams(params);
                    } else {
                        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
                        params.height = pagerHeight;
                        mViewPager.setLayoutParams(params);
                    }
                    ArrayList<AppPageItem> list = new ArrayList<>();
                    for (int i = 0; i < pageSize; i++) {
                        AppPageItem appPageItem = new AppPageItem(getActivity());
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
                            llPointGroup.setVisibility(View.VISIBLE);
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
    /**
     * Used when a load succeeds with no data: pager, dots and refresh area all disappear, leaving
     * nothing to tap.
     */
    private void hideViewPager() {
        touchToRefresh.setVisibility(View.GONE);
        llPointGroup.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
    }

    @Override
    public void notifyCallBack(Object object) {
        // The callback payload must be a UIData, otherwise this cast throws.
        UIData uiData = (UIData) object;
        int mid = uiData.getMid();
        int func = uiData.getFuncId();
        uiData.getErrorCode();
        uiData.getData();
        // Only the ent and org modules are handled, and within them only the registered function
        // id; the handler gets error code 0 and the stored defaultOrgs rather than the callback's
        // own data.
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
        // Dots exist only when there are two or more pages, so this check skips the toggling when
        // either index has no dot, yet the position is still recorded for the next rebuild.
        if (llPointGroup.getChildCount() > Math.max(previousPointPosition, position)) {
            llPointGroup.getChildAt(previousPointPosition).setEnabled(false);
            llPointGroup.getChildAt(position).setEnabled(true);
        }
        previousPointPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class AppPagerAdapter extends PagerAdapter {

        /**
         * Starts empty so getCount returns 0 before the first setPages.
         */
        private List<AppPageItem> pages = new ArrayList<>();

        public void setPages(List<AppPageItem> pages) {
            this.pages = pages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are replaced whole by setPages, so no old page keeps its place.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The key returned by instantiateItem is the page view itself, so identity comparison
            // is enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned as the key.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page's view is added to the pager and returned as its key; destroyItem removes
            // it again when the page leaves.
            View view = pages.get(position).getRootView();
            container.addView(view);
            return view;
        }
    }
}
