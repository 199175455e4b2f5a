/*
 * Builds the home screen: a header with an auto-rolling ViewPager of up to five pushed contents of
 * the default organization, its dot indicator and shortcut buttons, above a grid of pushed
 * articles. onCreateView wires the views, reads the current enterprise and default org, and
 * registers for six service notifications. onResume and those notifications go through loadData,
 * which refills both lists from the org service only while the static isNeedUpdate flag is set.
 * Rolling is driven by AutoRollHandler messages that advance curViewPagerPos every 10 seconds, and
 * onPageSelected keeps the dots and that position in step with manual swipes; onPause stops
 * rolling and onDestroy clears messages and unregisters.
 */
package com.dravivan.org.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.image.imageloader.DisplayImageOptions;
import com.dravivan.commonlibs.image.imageloader.YImageLoader;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentdetail.OrgArticleDetailActivity;
import com.dravivan.org.mvp.orglist.OrgListSwitchActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EntInfo;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgArtical;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;
import com.dravivan.sdklib.yueyunsdk.org.entities.UrlEntry;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 首页fragment
 */
@SuppressWarnings("WeakerAccess")
public class HomeFragmentGreen extends BaseFragment implements ViewPager.OnPageChangeListener,  INotifyCallBack {
    /**
     * Static, so it is shared by every instance of this fragment. loadData consumes it by setting
     * it false, and updateEnterprisePost plus two org notifications set it again, so the lists
     * reload only on first use or after such an event.
     */
    public static boolean isNeedUpdate = true;
    //handler的消息
    private static final int AUTO_ROLL = 110;
    private static final int START_ROLL = 210;
    private static final int STOP_ROLL = 310;
    // 自动轮播间隔时间
    private static final int AUTO_ROLL_INTERVAL = 10000;

    /**
     * Installed into the ViewPager by reflection in initView; stays null if that fails.
     */
    private AutoScrollFactorScroller scroller;
    /**
     * Read once in onCreateView and used as the prefix of the preferences key in
     * updateEnterprisePost, so it must be set before that call.
     */
    private int mUserId;

    /** 默认机构id */
    private String mDefaultOrgId;

    /**
     * Created on the first non-empty content load, so viewPagerStartRoll skips rolling until it
     * exists.
     */
    private DefaultOrgConAdapter defaultOrgConAdapter;
    /**
     * Filled by queryWebPushContents; AutoRollHandler uses its size to wrap the page index, so it
     * has to match the adapter's page count.
     */
    private List<OrganizeContent> defaultOrgContentList = new ArrayList<>();
    /**
     * Backing list that OrgArticalAdapter reads directly; it is cleared and refilled in place, so
     * the adapter only needs notifyDataSetChanged.
     */
    private List<OrgArtical> orgArticals = new ArrayList<>();

    /**
     * Index of the dot currently enabled; clamped in updateViewPager when the page count shrinks.
     */
    private int previousPointPosition = 0;
    // 当前viewpager位置
    private int curViewPagerPos = 0;

    private int currentPageCount;
    //圆点指示器
    private LinearLayout llPointGroup;
    private ViewPager defaultOrgConViewpager;
    private ImageView headBgPlaceHolder;
    private ImageView homeFixedButton;
    private ImageView imgWorkbenchNew;
    private View ivWorkbenchLayout;

    private HomeGridView gridView;
    private View rootLayout;
    private OrgArticalAdapter orgArticalAdapter;
    /**
     * Upper bound passed to queryWebPushContents for banner pages.
     */
    private static final int DEFAULT_ORG_CONTENT_COUNT = 5;
    private String mCurrentEnterpriseId;

    /**
     * Order matters here: mUserId is needed for the preferences key, and initView must run before
     * updateEnterprisePost because that may call loadData, which touches llPointGroup, the
     * ViewPager and gridView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_green, null);
        mUserId = YueyunClient.getSelfId();
        initView(inflater, rootView);
        updateEnterprisePost();
        registNotify();
        return rootView;
    }

    /**
     * setUserVisibleHint(true) comes before viewPagerStartRoll because that method only starts
     * rolling while the hint is true; loadData does nothing unless isNeedUpdate is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUserVisibleHint(true);
        loadData();
        viewPagerStartRoll();
        updateTip();
        updateBtnWorkBench();
    }

    /**
     * Clearing the flag before the work means later calls do nothing until something sets
     * isNeedUpdate to true again.
     */
    private void loadData() {
        if (isNeedUpdate) {
            isNeedUpdate = false;
            updateViewPager();
            updateOrgArtical();
        }
    }

    /**
     * Refills orgArticals from offset 0 for the default org; the adapter is already set in
     * initView, so normally only the notify branch runs.
     */
    private void updateOrgArtical() {
        orgArticals.clear();
        YueyunClient.getOrgService().queryOrgPushArticalsDown(orgArticals, mDefaultOrgId, 0L);
        if (orgArticalAdapter == null) {
            orgArticalAdapter = new OrgArticalAdapter();
            gridView.setAdapter(orgArticalAdapter);
        } else {
            orgArticalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Two ids refresh the tip, two reread the enterprise and default org, and two force a list
     * reload. The cast assumes every registered notifier passes a UIData, and ids not listed here
     * are ignored.
     */
    @Override
    public void notifyCallBack(Object param) {
        UIData uiData = (UIData) param;
        int notifyId = uiData.getFuncId();
        if (notifyId == 0x3300000D) {
            updateTip();
        } else if (notifyId == 0x33000010) {
            updateTip();
        } else if (notifyId == 0x21000027) {
            updateEnterprisePost();
        } else if (notifyId == 0x33000019) {
            updateEnterprisePost();
        } else if (notifyId == 0x16000009) {
            isNeedUpdate = true;
            loadData();
        } else if (notifyId == 0x16006800) {
            isNeedUpdate = true;
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setUserVisibleHint(false);
        // STOP_ROLL clears the handler's roll flag, so an AUTO_ROLL that is still queued does
        // nothing. Pending AUTO_ROLL and START_ROLL messages are then dropped.
        handler.sendEmptyMessage(STOP_ROLL);
        handler.removeMessages(AUTO_ROLL);
        handler.removeMessages(START_ROLL);
    }

    //改变装载viewpager图片的层
    private void updateViewPager() {
        // The dots are rebuilt from scratch on every call, including the paths that hide the
        // pager.
        llPointGroup.removeAllViews();

        // Without a default org the placeholder image takes the banner's place.
        if (mDefaultOrgId == null) {
            defaultOrgConViewpager.setVisibility(View.GONE);
            headBgPlaceHolder.setVisibility(View.VISIBLE);
        } else {
            defaultOrgConViewpager.removeAllViewsInLayout();
            defaultOrgContentList.clear();
            // Fills the cleared list with at most five contents; an empty result falls back to the
            // placeholder.
            YueyunClient.getOrgService().queryWebPushContents(defaultOrgContentList, mDefaultOrgId, DEFAULT_ORG_CONTENT_COUNT);
            if (defaultOrgContentList.size() <= 0) {
                defaultOrgConViewpager.setVisibility(View.GONE);
                headBgPlaceHolder.setVisibility(View.VISIBLE);
            } else {
                defaultOrgConViewpager.setVisibility(View.VISIBLE);
                headBgPlaceHolder.setVisibility(View.GONE);
                ArrayList<OrgConPageItem> pages = new ArrayList<OrgConPageItem>();
                for (int i = 0; i < defaultOrgContentList.size(); i++) {
                    OrgConPageData orgConPageData = new OrgConPageData();
                    // Each banner page takes image, title and link from the first URL entry of its
                    // content, while logo, org id and org name come from the content itself.
                    UrlEntry urlEntry = defaultOrgContentList.get(i).getUrlList().get(0);
                    orgConPageData.setImageId(urlEntry.getLogo());
                    orgConPageData.setLogo(defaultOrgContentList.get(i).getLogoId());
                    orgConPageData.setOrgId(defaultOrgContentList.get(i).getOrgId());
                    orgConPageData.setOrgName(defaultOrgContentList.get(i).getOrgnizeName());
                    orgConPageData.setTitle(urlEntry.getTitle());
                    orgConPageData.setUrl(urlEntry.getUrl());
                    // viewpager item
                    OrgConPageItem orgConPageItem = new OrgConPageItem(getActivity());
                    orgConPageItem.setData(orgConPageData);
                    pages.add(orgConPageItem);
                    View dotView = new View(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2px(5), dp2px(5));
                    // With a single page no dots are added and the indicator group is hidden.
                    // Otherwise each dot is 5 dp square, every dot after the first gets a 10-pixel
                    // left gap, and all start disabled.
                    if (defaultOrgContentList.size() == 1) {
                        llPointGroup.setVisibility(View.GONE);
                    } else {
                        llPointGroup.setVisibility(View.VISIBLE);
                        if (i > 0) {
                            params.leftMargin = 10;
                        }
                        dotView.setLayoutParams(params);
                        dotView.setBackgroundResource(R.drawable.point_bg);
                        dotView.setEnabled(false);
                        llPointGroup.addView(dotView);
                    }
                }
                if (defaultOrgContentList.size() > 1) {
                    // Keeps the remembered dot inside the new range: if the fourth of four dots
                    // was active and only two pages come back, index 3 becomes 1, which is then
                    // enabled.
                    previousPointPosition = Math.min(previousPointPosition, defaultOrgContentList.size() - 1);
                    llPointGroup.getChildAt(previousPointPosition).setEnabled(true);
                }
                // The adapter is attached once and afterwards only given a new page list; its
                // POSITION_NONE rule makes the pager rebuild every page.
                if (defaultOrgConAdapter == null) {
                    defaultOrgConAdapter = new DefaultOrgConAdapter();
                    defaultOrgConViewpager.setAdapter(defaultOrgConAdapter);
                }
                defaultOrgConAdapter.setPages(pages);
                viewPagerStartRoll();
            }
        }
    }

    /**
     * Called on resume and after each banner reload; the STOP followed by a delayed START restarts
     * the 10 s countdown from now instead of letting an older schedule run on.
     */
    private void viewPagerStartRoll() {
        if (getUserVisibleHint()) {
            // Clears any queued AUTO_ROLL and turns the roll flag off, then asks for a START_ROLL
            // after 10 s. This only happens when there are at least 2 pages. START_ROLL is ignored
            // while the handler's roll flag is already true.
            handler.removeMessages(AUTO_ROLL);
            handler.sendEmptyMessage(STOP_ROLL);
            if (defaultOrgConAdapter != null && defaultOrgConAdapter.getCount() > 1) {
                handler.sendEmptyMessageDelayed(START_ROLL, AUTO_ROLL_INTERVAL);
            }
        }
    }

    /**
     * Reads the current enterprise id from preferences under the user id plus a fixed suffix,
     * defaulting to an empty string, and the default org id from the org service. A reload is
     * forced only when a default org exists; when it is null the banner is left as it was.
     */
    private void updateEnterprisePost() {
        mCurrentEnterpriseId = getShareCurEnterprise().getString(mUserId + "SHARE_CURRENT_ENTERPRISE_ID", "");
        mDefaultOrgId = YueyunClient.getOrgService().getDefaultOrgId();
        updateBtnWorkBench();
        if (mDefaultOrgId != null) {
            isNeedUpdate = true;
            loadData();
        }
    }

    /**
     * Private preferences file; getActivity() must be non-null, so this works only while the
     * fragment is attached.
     */
    private SharedPreferences getShareCurEnterprise() {
        return getActivity().getSharedPreferences("SHARE_FILE_CURRENT_ENTERPRISE", Context.MODE_PRIVATE);
    }

    /**
     * Each id is registered on the service that sends it, with this fragment as the callback;
     * unregistNotify mirrors these six calls one to one.
     */
    private void registNotify() {
        YueyunClient.getEntService().registNotifier(0x3300000D, this);
        YueyunClient.getEntService().registNotifier(0x33000010, this);
        YueyunClient.getOldEntService().registNotifier(0x21000027, this);
        YueyunClient.getEntService().registNotifier(0x33000019, this);
        YueyunClient.getOrgService().registNotifier(0x16000009, this);
        YueyunClient.getOrgService().registNotifier(0x16006800, this);
    }

    private void unregistNotify() {
        YueyunClient.getEntService().unRegistNotifier(0x3300000D, this);
        YueyunClient.getEntService().unRegistNotifier(0x33000010, this);
        YueyunClient.getOldEntService().unRegistNotifier(0x21000027, this);
        YueyunClient.getEntService().unRegistNotifier(0x33000019, this);
        YueyunClient.getOrgService().unRegistNotifier(0x16000009, this);
        YueyunClient.getOrgService().unRegistNotifier(0x16006800, this);
    }

    /**
     * Clearing every message stops AutoRollHandler from touching views after destruction, since
     * its AUTO_ROLL reposts itself.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        unregistNotify();
    }

    /**
     * The header layout is inflated without a parent and added to the grid as a non-selectable
     * header, so the banner scrolls together with the articles.
     */
    private void initView(LayoutInflater inflater, View rootView) {
        gridView = rootView.findViewById(R.id.gridview);
        View headerView = inflater.inflate(R.layout.home_head_layout_greenui, null, false);
        homeFixedButton = rootView.findViewById(R.id.home_fixed_button);
        // The fixed button scrolls the grid back to its top; gridView.setButtonsBar also receives
        // it together with the header's button bar.
        homeFixedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.smoothScrollToPosition(0);
            }
        });
        llPointGroup = headerView.findViewById(R.id.ll_point_group);
        defaultOrgConViewpager = headerView.findViewById(R.id.default_org_content_viewpager);
        // Replaces ViewPager's private mScroller with an AutoScrollFactorScroller built on
        // ViewPager's own static interpolator, so paging keeps the default easing. If either field
        // cannot be found, the exception is logged and the stock scroller stays.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
            sInterpolator.setAccessible(true);
            Interpolator interpolator = (Interpolator) sInterpolator.get(null);
            scroller = new AutoScrollFactorScroller(getActivity(), interpolator);
            mScroller.set(defaultOrgConViewpager, scroller);
        } catch (Exception e) {
            YLog.e(e);
        }
        headBgPlaceHolder = headerView.findViewById(R.id.head_bg_place_holder);
        defaultOrgConViewpager.addOnPageChangeListener(this);
        gridView.setButtonsBar(headerView.findViewById(R.id.home_buttons_bar), homeFixedButton);
        // Opens the org list screen with the current default org id, which may be null.
        headerView.findViewById(R.id.iv_propaganda_number).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrgListSwitchActivity.class);
                intent.putExtra("DEFAULT_ORG_ID", mDefaultOrgId);
                startActivity(intent);
            }
        });
        imgWorkbenchNew = headerView.findViewById(R.id.img_workbench_new);
        ivWorkbenchLayout = headerView.findViewById(R.id.iv_workbench_layout);
        // Only this product build gets a different workbench label.
        if (ProductConfig.isProductNameYjhd()) {
            TextView tvWorkbench = headerView.findViewById(R.id.tv_workbench);
            tvWorkbench.setText(R.string.work_paltfrom);
        }
        // What a tap does depends on the product: two products open a settings screen by class
        // name. Another product needs a current enterprise before opening the workbench, which is
        // looked up by name through Class.forName, so this module has no compile-time link to it;
        // if the class cannot be found, the exception is only logged. Other products do nothing on
        // tap.
        ivWorkbenchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProductConfig.isProductNameIndosino() || ProductConfig.isProductNameSaprotan()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 0);
                    ActivityRouter.jump(getActivity(), "com.dravivan.app.settings.AboutActivityGreen");
                } else if (ProductConfig.isProductNameYjhd()) {
                    if (TextUtils.isEmpty(mCurrentEnterpriseId)) {
                        showAlertConfirmTip(getString(R.string.no_enterprise), null);
                    } else {
                        try {
                            Class<?> clazz = Class.forName("com.dravivan.ent.workplatfrom.WorkBenchActivity");
                            startActivity(new Intent(getActivity(), clazz));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            YLog.e(e);
                        }
                    }
                }
            }
        });

        headerView.findViewById(R.id.iv_expert_consultation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The target activity is named by a string, so it is resolved only at runtime when
                // tapped.
                intent.setClassName(getContext(), "com.dravivan.article.articlesearch.ArticleSearchActivity");
                startActivity(intent);
            }
        });
        gridView.addHeaderView(headerView, null, false);
        orgArticalAdapter = new OrgArticalAdapter();
        gridView.setAdapter(orgArticalAdapter);
        // Position 0 is the header and is skipped; other positions are shifted by 2 to index
        // orgArticals, the same shift onMenuClick uses for deletion.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    OrgArtical artical = orgArticals.get(position - 2);
                    OrgArticleDetailActivity.actionLuanch(getActivity(), artical.getContentId(), artical.getTitle(), artical.getLogo(), artical.getUrl());
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                // When the pressed cell's top lies above the grid's top edge, the grid is
                // repositioned with setSelection before the menu is shown.
                if (view.getY() < 0) {
                    ((HeaderGridView)parent).setSelection(position + 1);
                }
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                String[] items = {getString(R.string.delete)};
                // A one-item menu; only a click on the view with id item1 leads to the delete
                // confirmation.
                DialogUtil.showYMenuDialog(getActivity(), new DialogUtil.DialogParams(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.item1) {
                            onMenuClick(position);
                        }
                    }
                },  items), true);
                // Returning true consumes the long press, so no item click fires after it.
                return true;
            }
        });
    }

    /**
     * Deletion happens only after confirmation: the service deletes the article, the same index is
     * removed from orgArticals and the grid redraws. The raw grid position gets the same minus-2
     * shift as item clicks, and the cancel listener does nothing.
     */
    private void onMenuClick(final int position) {
        showAlertTip(getString(R.string.is_sure_delete), new DialogListener() {
            @Override
            public void onDialogClick(View view) {
                int realPosition = position - 2;
                YueyunClient.getOrgService().deletePushContent(orgArticals.get(realPosition));
                orgArticals.remove(realPosition);
                orgArticalAdapter.notifyDataSetChanged();
            }
        }, new DialogListener() {
            @Override
            public void onDialogClick(View view) {
            }
        });
    }


    private void updateBtnWorkBench(){
        updateTip();
    }

    public void updateTip() {
        if (TextUtils.isEmpty(mCurrentEnterpriseId)) {
        }
    }

    /**
     * True when any enterprise has unread or to-handle unread items; an empty enterprise list
     * gives false. The loop does not stop at the first hit and queries both counts for every
     * enterprise.
     */
    private boolean hasNewTip() {
        boolean hasNewTip = false;
        List<EntInfo> enterprises = new ArrayList<>();
        YueyunClient.getEntService().queryEnterprises(enterprises);
        for (int i = 0; i < enterprises.size(); i++) {
            if (YueyunClient.getEntService().queryNotReadCount(enterprises.get(i).getEntId()) > 0) {
                hasNewTip = true;
            }
            if (YueyunClient.getEntService().queryHandleNotReadCount(enterprises.get(i).getEntId()) > 0) {
                hasNewTip = true;
            }
        }
        return hasNewTip;
    }

    /**
     * Grid adapter over orgArticals using a view holder; thumbnails show a placeholder image while
     * loading.
     */
    private class OrgArticalAdapter extends BaseAdapter {
        private DisplayImageOptions options = new DisplayImageOptions();

        OrgArticalAdapter() {
            options.setPlaceHolderResId(R.drawable.icon_photo_placeholder);
        }
        @Override
        public int getCount() {
            return orgArticals.size();
        }

        @Override
        public OrgArtical getItem(int position) {
            return orgArticals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled cells carry their ViewHolder as the tag set in its constructor, so only newly
         * inflated cells look up their child views.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.home_org_content_item_green, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            loadItemData(holder, position);
            return convertView;
        }

        /**
         * Read articles get grey titles and unread ones black; both colours are set because cells
         * are reused. The time shows the weekday abbreviation and 24-hour time in the default
         * locale, for example "Wed 09:30" in an English locale.
         */
        private void loadItemData(ViewHolder holder, int position) {
            OrgArtical artical = orgArticals.get(position);
            YImageLoader.getInstance().displayThumbImage(artical.getLogo(), holder.contentImg, options);
            holder.contentTitle.setText(artical.getTitle());
            boolean isReaded = artical.isReaded();
            if (isReaded) {
                holder.contentTitle.setTextColor(Color.GRAY);
            } else {
                holder.contentTitle.setTextColor(Color.BLACK);
            }
            holder.contentSource.setText(YueyunClient.getOrgService().queryOrgName(artical.getOrgId()));
            SimpleDateFormat df = new SimpleDateFormat("E HH:mm", Locale.getDefault());
            holder.contentTime.setText(df.format(artical.getPubTime()));

        }

        class ViewHolder {
            ImageView contentImg;
            TextView contentTitle;
            TextView contentSource;
            TextView contentTime;

            public ViewHolder (View convertView) {
                contentImg = convertView.findViewById(R.id.content_img);
                contentTitle = convertView.findViewById(R.id.content_title);
                contentSource = convertView.findViewById(R.id.content_source);
                contentTime = convertView.findViewById(R.id.content_time);
                convertView.setTag(this);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Moves the enabled state from the previous dot to the new one; the null checks cover the
     * single-page case, where no dots exist. Updating curViewPagerPos lets auto-rolling continue
     * from a page reached by swiping.
     */
    @Override
    public void onPageSelected(int position) {
        View previousPoint = llPointGroup.getChildAt(previousPointPosition);
        if (previousPoint != null) {
            previousPoint.setEnabled(false);
        }
        View currentPoint = llPointGroup.getChildAt(position);
        if (currentPoint != null) {
            currentPoint.setEnabled(true);
        }
        previousPointPosition = position;
        //保证了每一次选中一个position时，都将curViewPagerPos设置成当前position
        curViewPagerPos = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    /**
     * 自定义微调整viewpager滚动时间的插补器
     */
    public class ViewPagerScroller extends Scroller {

        /**
         * Milliseconds used for every scroll started through this scroller.
         */
        private int mScrollDuration = 1000;                //滑动时长

        /**
         * 设置滑动时长
         * @param duration
         */
        public void setScrollDuration(int duration){

            this.mScrollDuration = duration;

        }

        public ViewPagerScroller(Context context) {
            super(context);
        }

        public ViewPagerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @SuppressLint("NewApi")
        public ViewPagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        /**
         * Both overloads replace the requested duration with mScrollDuration, so a swipe and a
         * programmatic setCurrentItem animate for the same fixed time.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mScrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mScrollDuration);
        }

        /**
         * 利用反射获取字段
         * @param viewPager
         */
        public void initViewPagerScroll(ViewPager viewPager){

            // Installs this scroller into the given pager's private mScroller field; an exception
            // is logged and leaves the pager unchanged.
            try {

                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                mScroller.set(viewPager, this);
                Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
                sInterpolator.setAccessible(true);

            } catch (Exception e) {
                YLog.e(e);
            }

        }

    }

    /**
     * Pages are prebuilt OrgConPageItem objects; each page's root view is both the view added to
     * the container and the key object that isViewFromObject compares by identity.
     */
    class DefaultOrgConAdapter extends PagerAdapter {

        private List<OrgConPageItem> pages = new ArrayList<>();

        /**
         * Stores the given list itself, not a copy, so the caller must not change it without
         * calling this again.
         */
        public void setPages(List<OrgConPageItem> pages) {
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
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position).getRootView();
            container.addView(view);
            return view;
        }

        /**
         * POSITION_NONE makes the pager drop and re-instantiate every page after
         * notifyDataSetChanged, so a new page list always shows.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * 自动轮播图handler
     */
    class AutoRollHandler extends Handler {

        /**
         * True between an accepted START_ROLL and the next STOP_ROLL; a START while already true
         * is ignored, so only one AUTO_ROLL chain runs.
         */
        private boolean isAutoRoll;

        /**
         * START_ROLL, when not already rolling, and AUTO_ROLL advance one page and schedule the
         * next AUTO_ROLL 10 s later; STOP_ROLL only clears the flag. Fewer than two contents end
         * the chain without a repost.
         */
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == START_ROLL){
                if (isAutoRoll) {
                    return;
                }
                isAutoRoll = true;
            } else if (msg.what == STOP_ROLL) {
                isAutoRoll = false;
            } else if (msg.what == AUTO_ROLL) {
            }
            if (!isAutoRoll) {
                return;
            }
            if (defaultOrgContentList.size() < 2) {
                return;
            }
            curViewPagerPos ++;
            // Wraps to the first page: with three pages, curViewPagerPos 2 becomes 3, which is not
            // below 3, so it is reset to 0.
            if (curViewPagerPos >= defaultOrgContentList.size()) {
                curViewPagerPos = 0;
            }
            //指向下标为curViewPagerPos的位置
            defaultOrgConViewpager.setCurrentItem(curViewPagerPos);
            //无限循环,每隔AUTO_ROLL_INTERVAL时长，循环一次
            handler.sendEmptyMessageDelayed(AUTO_ROLL, AUTO_ROLL_INTERVAL);
        }
    }

    //自动轮播图handler
    AutoRollHandler handler = new AutoRollHandler();
}
