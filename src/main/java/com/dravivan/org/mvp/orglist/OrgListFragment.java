/*
 * Shows the user's organizations in a pinyin-indexed list hosted by a PinYingBaseFragment,
 * refilled from the org service's local store when the title filter changes, when the fragment
 * becomes visible with an empty list, or when the service fires one of two registered
 * notifications. onCreateView wires the views, runs doLoad, builds the adapter and its sort order,
 * hands the adapter and the shared mOrgList to the pinyin fragment, and registers mNotify;
 * onDestroy unregisters the same two ids. Every reload path refills mOrgList first and then passes
 * it to setData. Tapping an entry clears its unread count and opens its content list, and a long
 * press shows a one-item pop-up menu beside the row.
 */
package com.dravivan.org.mvp.orglist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.baseui.PinYingBaseFragment;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.org.R;
import com.dravivan.org.mvp.contentlist.OrgContentListActivity;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.UICallback;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.UINotify;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.friend.entities.HavePinEntry;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class OrgListFragment extends BaseFragment {

    private static final int CONTEXTMENU_TOP  = 1000;

    /**
     * These values index R.array.org_filter_menu, so 0, 1 and 2 pick the first, second and third
     * title strings.
     */
    public static final int LIST_TYPE_ALL   = 0;
    public static final int LIST_TYPE_SUB   = 1;
    public static final int LIST_TYPE_USER  = 2;
    private static final String TAG = OrgListFragment.class.getSimpleName();
    private List<OrgEntity> mOrgList = new ArrayList<>();
    private OrgListAdapter mOrgListAdapter;
    /**
     * Starts at LIST_TYPE_SUB. It is used directly as an array index for the title, so it must
     * stay within the length of org_filter_menu.
     */
    private int mListType = 1;
    PinYingBaseFragment mPinyingFragment;
    private PullToRefreshListView mOrgListView;
    private TextView tvTip;

    public int getListDataType() {
        return listDataType;
    }

    public void setListDataType(int listDataType) {
        this.listDataType = listDataType;
    }

    /**
     * Chooses which filter loadFromDB applies. It defaults to TYPE_ALL_ORG, which keeps every org
     * the service returns.
     */
    private int listDataType = TYPE_ALL_ORG;

    public static final int TYPE_ALL_ORG = 0;
    public static final int TYPE_SUBSCRIBE_ORG = 1;
    public static final int TYPE_MY_ORG = 2;
    LinearLayout titleContainer;
    TextView mTitle;
    private ImageView mImgFlag;
    private LinearLayout mTitleClick;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_list, container, false);
        titleContainer = (LinearLayout) view.findViewById(R.id.title_container);
        mTitle = (TextView) view.findViewById(R.id.txt_title);
        mImgFlag = (ImageView) view.findViewById(R.id.img_flag);
        mTitleClick = (LinearLayout) view.findViewById(R.id.txt_title_click);
        mTitleClick.setOnClickListener(mTitleFilterClick);

        // The pinyin list may live in either the activity's fragment manager or this fragment's
        // child manager. One of them must hold it, because the result is dereferenced without a
        // check a few lines below.
        mPinyingFragment = (PinYingBaseFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.id_org_sub_list);

        if(mPinyingFragment == null){
            mPinyingFragment = (PinYingBaseFragment) getChildFragmentManager().findFragmentById(R.id.id_org_sub_list);

        }
        mPinyingFragment.setOnItemClickListener(mOnItemClickListener);

        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        tvTip.setText(R.string.load_org_wait);
        tvTip.setOnClickListener(mOnClickListener);

        mOrgListView = (PullToRefreshListView) view.findViewById(R.id.list);
        mOrgListView.getRefreshableView().setDividerHeight(0);
        // This must run after tvTip and mTitle are looked up, since doLoad writes to both. It only
        // fills mOrgList and does not need the adapter created below.
        doLoad();
        mOrgListAdapter = new OrgListAdapter(getActivity(), 101);
        // Higher sortIndex comes first. For indexes 5 and 2, rhs - lhs = 2 - 5 = -3, so the 5
        // sorts ahead. Equal indexes fall back to case-insensitive pinyin. Null entries compare as
        // equal, and empty pinyin sorts ahead of non-empty pinyin.
        mOrgListAdapter.setCompare(new Comparator<HavePinEntry>() {
            @Override
            public int compare(HavePinEntry lhs, HavePinEntry rhs) {
                // The casts assume every entry the adapter sorts is an OrgEntity; any other
                // HavePinEntry throws ClassCastException.
                OrgEntity lhsc = (OrgEntity) lhs;
                OrgEntity rhsc = (OrgEntity) rhs;
                if(lhsc == null || rhsc == null)
                    return 0;

                if(lhsc.getSortIndex() != rhsc.getSortIndex()) {
                    return rhsc.getSortIndex() - lhsc.getSortIndex();
                }
                if (TextUtils.isEmpty(lhsc.getPinyin()) || TextUtils.isEmpty(rhsc.getPinyin()))
                    return (TextUtils.isEmpty(lhsc.getPinyin()) ? 0 : 1) - (TextUtils.isEmpty(rhsc.getPinyin()) ? 0 : 1);
                return lhsc.getPinyin()
                        .compareToIgnoreCase(rhsc.getPinyin());
            }
        });
        mPinyingFragment.setPinyingAdapter(mOrgListAdapter);
        mPinyingFragment.setData(mOrgList);
        // mNotify is registered under these two function ids, and its switch handles exactly these
        // ids. The unregistration in onDestroy must name the same pair.
        YueyunClient.getOrgService().registNotifier(369125376, mNotify);
        YueyunClient.getOrgService().registNotifier(369098761,mNotify);
        mOrgListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                // When the pressed row is partly scrolled above the top of the list, its view y is
                // negative. Selecting position - 1, the same offset onMenuClick uses with getItem,
                // brings the row back into view.
                if(view.getY()<0){
                    ((ListView)parent).setSelection(position - 1);
                }

                int[] location = new int[2];
                // The screen coordinates of the row become the anchor for the pop-up menu.
                view.getLocationOnScreen(location);

                String[] items = new String[]{
                        getString(R.string.set_org_top)
                };
                FragmentActivity activity = getActivity();
                DialogUtil.DialogParams params = new DialogUtil.DialogParams(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The menu holds a single item, so only item1 can trigger an action.
                        if(v.getId() == R.id.item1){
                            onMenuClick(position);
                        }
                    }
                }, items);
                // Place the pop menu at the item, below the status bar and title areas
                int x =location[0] ;
                // Example with a 24 px status bar and density 2: 50, 55 and 5 dp become 100, 110
                // and 10 px. A row at screen y 400 then gives 400 - 24 - 100 - 110 - 10 = 156.
                int y = location[1] - getStatusBarHeight() - dp2px(50)-dp2px(55) - dp2px(5);
                if(view.getY()<0){
                    // This adds back the part of the row hidden above the list top. A view y of
                    // -30 moves 156 to 186.
                    y += (int)Math.abs(view.getY());
                }
                DialogUtil.showPopMenu(activity, params, true, x,y);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }

        });


        return view;
    }

    /**
     * Uses position - 1, matching the selection offset in the long-press handler, and then
     * re-sends mOrgList to the pinyin fragment.
     */
    private void onMenuClick(int position) {
        OrgEntity item = (OrgEntity) mOrgListAdapter.getItem(position-1);
        mPinyingFragment.setData(mOrgList);
    }

    /**
     * The arrow flips up while the filter menu is open, and the dismiss listener flips it back
     * down. The menu's three items map item1..item3 to mListType 0..2, and the same value selects
     * the title string.
     */
    private View.OnClickListener mTitleFilterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mImgFlag.setImageResource(R.drawable.flag_up);
            DialogUtil.DialogParams param = new DialogUtil.DialogParams(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any other id leaves mListType unchanged, but the title is still reset and
                    // the list reloaded below.
                    if (v.getId() == R.id.item1)
                        mListType = 0;
                    else if (v.getId() == R.id.item2) {
                        mListType = 1;
                    } else if (v.getId() == R.id.item3) {
                        mListType = 2;
                    }
                    mTitle.setText(getResources().getStringArray(R.array.org_filter_menu)[mListType]);
                    // The list must be refilled before setData, otherwise the pinyin fragment
                    // would receive the previous contents.
                    loadFromDB(mListType);
                    mPinyingFragment.setData(mOrgList);
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mImgFlag.setImageResource(R.drawable.flag_down);
                }
            }, getResources().getStringArray(R.array.org_filter_menu));
            DialogUtil.showMenuDialog(getActivity(), param, true);
        }
    };

    /**
     * doLoad runs inside onCreateView, so this must be called before the view is created to affect
     * the first load. The value must be 0 to 2, or the title lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setListType(int listType) {
        this.mListType = listType;
    }

    public void addLogoHead() {
        this.homeLogo = true;
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops the service from calling mNotify after the
        // fragment is gone.
        YueyunClient.getOrgService().unRegistNotifier(369125376, mNotify);
        YueyunClient.getOrgService().unRegistNotifier(369098761,mNotify);
        super.onDestroy();
    }

    private UINotify<UIData> mNotify = new UINotify<UIData>() {
        @Override
        public void notify(UIData param) {
            // Notifications can arrive after the fragment has become unusable. Returning early
            // avoids touching views and resources in that state.
            if (isInvalid())
                return;
            switch (param.getFuncId()) {
                case 369125376:
                case 369098761:
                    // Both function ids trigger the same full reload; no incremental update is
                    // done.
                    loadFromDB(mListType);
                    mPinyingFragment.setData(mOrgList);
                    break;
                default:
                    break;
            }
        }
    };

    boolean homeLogo;

    /**
     * For LIST_TYPE_ALL, the tip keeps the "loading" text set in onCreateView. Whichever text is
     * chosen, the tip is hidden immediately.
     */
    protected void doLoad() {
        if (mListType == LIST_TYPE_SUB) {
            tvTip.setText(R.string.no_org_sub);
        }else if(mListType == LIST_TYPE_USER){
            tvTip.setText(R.string.no_org_create);
        }
        tvTip.setVisibility(View.GONE);
        mTitle.setText(getResources().getStringArray(R.array.org_filter_menu)[mListType]);
        loadFromDB(mListType);
    }

    /**
     * The filter is chosen by listDataType, not by mListType.
     */
    private void loadFromDB(int listType) {
        List<OrgEntity> orgList = YueyunClient.getOrgService().getALLValidateOrgs();
        switch (listDataType) {
            case TYPE_ALL_ORG:
                // The list returned by the service is used as is, without filtering.
                mOrgList = orgList;
                break;
            case TYPE_SUBSCRIBE_ORG:
                mOrgList.clear();
                for (int i = 0; i < orgList.size(); i++) {
                    // Under the green UI, the org whose id equals the "default_org_id" argument is
                    // left out. In that case getArguments() and each org id must be non-null.
                    if(ProductConfig.isGreenUI()
                            && orgList.get(i).getOrgId().equals(getArguments().getString("default_org_id"))) {
                        continue;
                    }
                    if (isOrgSubscriber(orgList.get(i))) {
                        mOrgList.add(orgList.get(i));
                    }
                }

                break;
            case TYPE_MY_ORG:
                mOrgList.clear();
                for (int i = 0; i < orgList.size(); i++) {
                    // An org is kept if the user created it or is a member.
                    if (isOrgCreater(orgList.get(i)) || isOrgMember(orgList.get(i))) {
                        mOrgList.add(orgList.get(i));
                    }
                }

                break;
            default:
                break;
        }
    }

    private boolean isOrgCreater(OrgEntity entry) {
        // A null entry counts as not created by the user. Otherwise the current user's id must
        // equal the entry's creator.
        return entry != null && YueyunClient.getAuthService().getSelfId() == entry.getCreater();
    }

    private boolean isOrgMember(OrgEntity entry) {
        return false;
    }

    private boolean isOrgSubscriber(OrgEntity entry) {
        return false;
    }

    /**
     * Tapping the tip asks the service to sync the organization list, and the result is reported
     * to mCallback.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            YueyunClient.getOrgService().syncOrganizeList(mCallback);
        }

    };

    private UICallback<UIData> mCallback = new UICallback<UIData>() {

        @Override
        public void callback(UIData data) {
            // Guards against callbacks that arrive after the fragment has become unusable.
            if(isInvalid())
                return;

            data.getFuncId();
            data.getErrorCode();
        }
    };


    @Override
    public void onHiddenChanged(boolean hidden) {
        YLog.d(TAG, "onHiddenChanged:hidden->" + hidden);
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // The list reloads on becoming visible only when it is null or empty, so a non-empty
            // list is not refreshed here.
            if (mOrgList == null || mOrgList.isEmpty()) {
                loadFromDB(mListType);
                // The null check covers the case where this runs before onCreateView has found the
                // pinyin fragment.
                if (mPinyingFragment != null) {
                    mPinyingFragment.setData(mOrgList);
                }
            }
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The unread count is cleared on the entity, and notifyDataSetChanged makes the row
            // redraw before the content list opens with the org's id, type and name.
            OrgEntity entry = (OrgEntity) mOrgListAdapter.getItem(position);
            entry.setUnReadCount(0);
            mOrgListAdapter.notifyDataSetChanged();
            OrgContentListActivity.actionLuanch(getActivity(), entry.getOrgId(), entry.getType(), entry.getOrgName(), true);
        }
    };

}
