/*
 * Shows the user's valid organizations in a ViewPager, four per page, with previous and next
 * arrows that step one page at a time. onCreateView creates a presenter that attaches itself
 * through setPresenter. The presenter then forwards SDK notifications to the handle methods, which
 * either reload the whole list through loadData or patch mOrgList in place for disband and update
 * events. Changes are rendered by updateViewpager, which rebuilds every page from mOrgList and
 * swaps the pages into a single reused adapter. The org whose id the presenter reports as default
 * is left out of the list, and onDestroy recycles the presenter so it stops calling back.
 */
package com.dravivan.org.mvp.orglist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;

import java.util.ArrayList;
import java.util.List;

public class OrgHomeListFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        OrgHomeListContract.View{
    private OrgHomeListContract.Presenter presenter;
    /**
     * Number of organizations per page; updateViewpager slices mOrgList into pages of this size.
     */
    public static final int APP_COUNT_PER_PAGE = 4;
    private ViewPager mViewPager;


    private ImageView prevPage;
    private ImageView nextPage;

    /**
     * Page count from the last updateViewpager; it stays 0 until a non-empty list has been
     * rendered.
     */
    private int pageSize;
    /**
     * Index of the selected page, written by onPageSelected and read by both arrow click
     * listeners.
     */
    private int previousPointPosition = 0;

    /**
     * Default org id from the presenter; loadData removes the matching entry from the list.
     */
    private String mDefaultOrgId;

    /**
     * Replaced wholesale by loadData with the presenter's list, and mutated in place by
     * handleOrgChange.
     */
    List<OrgEntity> mOrgList = new ArrayList<OrgEntity>();

    @Override
    public void handleMyOrgChange() {
      this.loadData();
    }

    @Override
    public void handleSyncList() {
        this.loadData();
    }

    /**
     * Only entries already in mOrgList are touched, matched through OrgEntity equality. A disband
     * removes the entry. An update removes and re-adds it, so the new object replaces the old one
     * but moves to the end of the list and possibly onto a later page. Other notify types are
     * ignored.
     */
    @Override
    public void handleOrgChange(OrgChangeNotify orgChangeNotify) {
        if(orgChangeNotify.getType() == OrgChangeNotify.Type.DISBAND) {
            OrgEntity orgEntity = orgChangeNotify.getOrgEntity();
            if(this.mOrgList.contains(orgEntity)) {
                this.mOrgList.remove(orgEntity);
                this.updateViewpager();
            }
        }else if(orgChangeNotify.getType() == OrgChangeNotify.Type.UPDATE) {
            OrgEntity orgEntity = orgChangeNotify.getOrgEntity();
            if(this.mOrgList.contains(orgEntity)) {
                this.mOrgList.remove(orgEntity);
                this.mOrgList.add(orgEntity);
                this.updateViewpager();
            }
        }
    }

    /**
     * Refreshes the default org id before reloading, because loadData filters the list on it.
     */
    @Override
    public void handleEntPostFinish() {
        this.mDefaultOrgId = this.presenter.getDefaultOrgId();
        this.loadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_org_pager_green, null);
        // the presenter registers itself through setPresenter
        if (this.presenter != null) {
            // Recycling a presenter left from an earlier view unregisters its notifiers and
            // detaches it, so only the new presenter calls this fragment.
            this.presenter.recycle();
        }
        new OrgHomeListPresenter(this);
        this.initView(rootView);
        // The presenter field is set only once the constructor above has run, so this call must
        // follow it.
        this.mDefaultOrgId = this.presenter.getDefaultOrgId();
        if(TextUtils.isEmpty(this.mDefaultOrgId)) {
        }
        this.loadData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters the SDK notifiers before the reference is cleared, so this presenter no
        // longer calls the handle methods.
        this.presenter.recycle();
        this.setPresenter(null);
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the fragment visible while it is resumed; onPause clears the hint again.
        setUserVisibleHint(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setUserVisibleHint(false);
    }



    /**
     * Locks the fragment so that a reload and a rebuild entered from different threads do not
     * interleave. The default org is removed by passing a probe OrgEntity that carries only the
     * id, so the removal depends on how OrgEntity equality is defined.
     */
    private  synchronized void loadData() {
        mOrgList =this.presenter.getALLVelidateOrgainzes();
        if(!TextUtils.isEmpty(this.mDefaultOrgId)) {
            OrgEntity orgEntity = new OrgEntity();
            orgEntity.setOrgId(this.mDefaultOrgId);
            this.mOrgList.remove(orgEntity);
        }
        this.updateViewpager();
    }
    private AppPagerAdapter appPagerAdapter;

    private void initView(View rootView) {
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
        prevPage = (ImageView) rootView.findViewById(R.id.prev_page);

        nextPage = (ImageView) rootView.findViewById(R.id.next_page);

        prevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page unless the first page is already shown.
                if (previousPointPosition > 0)
                    mViewPager.setCurrentItem(previousPointPosition - 1);
            }
        });
        nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previousPointPosition < pageSize)
                    mViewPager.setCurrentItem(previousPointPosition + 1);
            }
        });

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        previousPointPosition = position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * A null or empty list only hides the pager and both arrows; otherwise every page is rebuilt
     * from mOrgList.
     */
    private synchronized void updateViewpager() {
        if (mOrgList != null && !mOrgList.isEmpty()) {
            showViewPager();
            // Removes the current page views from the pager before the new pages are built.
            mViewPager.removeAllViewsInLayout();

            int count = mOrgList.size();
            // With 9 organizations, pages is 2 and residue is 1, so pageSize becomes 3. Page 0
            // then holds indices 0-3, page 1 holds 4-7, and page 2 holds only index 8.
            int pages = count / APP_COUNT_PER_PAGE;
            int residue = count % APP_COUNT_PER_PAGE;
            pageSize = residue > 0 ? pages + 1 : pages;
            ArrayList<OrgHomeListPager> list = new ArrayList<OrgHomeListPager>();
            OrgHomeListPager homePageItem;
            List<OrgEntity> data;
            int position;
            for (int i = 0; i < pageSize; i++) {
                homePageItem = new OrgHomeListPager(getActivity());
                data = new ArrayList<OrgEntity>();
                for (int j = 0; j < APP_COUNT_PER_PAGE; j++) {
                    position = i * APP_COUNT_PER_PAGE + j;
                    // The bound check lets the last page hold fewer than four entries.
                    if (position < mOrgList.size()) {
                        data.add(mOrgList.get(position));
                    }
                }
                homePageItem.setData(data);
                list.add(homePageItem);
            }
            // The adapter is created once and attached to each new ViewPager. Later rebuilds only swap its pages.
            if (appPagerAdapter == null) {
                appPagerAdapter = new AppPagerAdapter();
            }
            appPagerAdapter.setPages(list);
            if (mViewPager.getAdapter() != appPagerAdapter) {
                mViewPager.setAdapter(appPagerAdapter);
            }
        }else {
            this.hideViewPager();
        }
    }

    private void hideViewPager() {
        mViewPager.setVisibility(View.GONE);
        prevPage.setVisibility(View.GONE);
        nextPage.setVisibility(View.GONE);
    }

    private void showViewPager() {
        mViewPager.setVisibility(View.VISIBLE);
        prevPage.setVisibility(View.VISIBLE);
        nextPage.setVisibility(View.VISIBLE);
    }

    /**
     * Serves the root views of prebuilt OrgHomeListPager objects; setPages replaces the whole page
     * list rather than editing it.
     */
    private class AppPagerAdapter extends PagerAdapter {
        private List<OrgHomeListPager> pages = new ArrayList<OrgHomeListPager>();

        private void setPages(List<OrgHomeListPager> pages) {
            this.pages = pages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After setPages swaps the list, the ViewPager still destroys pages of the old set, so
            // the view that instantiateItem returned is removed, not the new list's page there.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the key object, which matches the identity check in
            // isViewFromObject.
            View view = pages.get(position).getRootView();
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes each notifyDataSetChanged destroy and re-instantiate
            // the live pages, which lets setPages replace pages at positions that already exist.
            return PagerAdapter.POSITION_NONE;
        }
    }

    public OrgHomeListFragment() {
    }

    @Override
    public void showError(int errorCode) {
        this.showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(OrgHomeListContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
