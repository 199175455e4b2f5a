/*
 * Shows the sign entries for a given date, for either an organization or an enterprise, loaded
 * page by page from the Yueyun services. The launch intent carries the date and one of the two
 * ids. The org id wins when both are set, and no request is sent when neither is. Page 1 is
 * requested on create, on pull-down and on a tap of the tip text, while pull-up asks for the page
 * that getNextPage picks. Every reply arrives in mCallback, which ends the refresh, records full
 * pages in mPagelist, switches the pull mode and fills SignAdapter, whose rows are redrawn again
 * as head images finish downloading.
 */
package com.dravivan.org.orgdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.helper.MediaFileHelper;
import com.dravivan.commonlibs.utils.DateViewUtil;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;
import com.dravivan.org.SimpleAdapter;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.SignEntry;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrgSignListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private static final String TAG = OrgSignListActivity.class.getSimpleName();

    /**
     * Intent extra keys written by the two launch helpers and read back in onCreate.
     */
    private static final String DATE = "date";
    private static final String ORGID = "orgid";
    private static final String ENTERPRISEID = "enterpriseid";

    /**
     * Set once in onCreate from the extras. A missing extra leaves the field null, which
     * TextUtils.isEmpty counts as empty.
     */
    private String mDate;
    private String mOrgId;

    private String mEnterpriseId;

    private TitleModule titlemodule;

    private ListView listView;

    private PullToRefreshListView pullToRefreshListView;

    private SignAdapter mSignAdapter;
    private TextView tvTip;

    /**
     * Page numbers of replies that held a full page, in the order they arrived; getNextPage scans
     * it to choose what pull-up requests. Nothing in this class removes entries.
     */
    private List<Integer> mPagelist = new ArrayList<>();


    /**
     * Opens the list for an organization; the enterprise extra stays unset, so onCreate takes the
     * org branch.
     */
    public static void actionLuanch(Activity activity, String mDate, String mOrgId) {
        Intent intent = new Intent(activity.getBaseContext(), OrgSignListActivity.class);
        intent.putExtra(DATE, mDate);
        intent.putExtra(ORGID, mOrgId);
        activity.startActivity(intent);
    }

    /**
     * Opens the list for an enterprise; no org id extra is set, so onCreate falls through to the
     * enterprise service.
     */
    public static void actionLuanch2(Activity activity, String mDate, String mEnterpriseId) {
        Intent intent = new Intent(activity.getBaseContext(), OrgSignListActivity.class);
        intent.putExtra(DATE, mDate);
        intent.putExtra(ENTERPRISEID, mEnterpriseId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_sign_list_layout_yueyun);

        Intent intent = getIntent();

        mDate   = intent.getStringExtra(DATE);
        mOrgId  = intent.getStringExtra(ORGID);
        mEnterpriseId = intent.getStringExtra(ENTERPRISEID);

        // Page numbers start at 1 here; the reply comes back through mCallback rather than as a
        // return value.
        if (!TextUtils.isEmpty(mOrgId)) {
            YueyunClient.getOrgService().reqGetSignList(mDate, mOrgId, 1, mCallback);
        }else if (!TextUtils.isEmpty(mEnterpriseId)){
            YueyunClient.getEntService().reqGetSignList(mDate, mEnterpriseId, 1, mCallback);
        }

        initTitle();
        initView();
    }


    private void initTitle() {
        titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.sign_label_title));
        titlemodule.setActionLeftIcon(R.drawable.icon_back);
        titlemodule.setEvent(new View.OnClickListener() {

            public void onClick(View v) {
                if (v.getId() == R.id.left_img_event_layout) {
                    finish();
                }
            }
        });
    }

    private void initView() {
        tvTip = (TextView) findViewById(R.id.tv_tip);
        // A tap on the tip asks for page 1 again with the same org-first rule, so it also serves
        // as a retry after a failed load.
        tvTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mOrgId)) {
                    YueyunClient.getOrgService().reqGetSignList(mDate, mOrgId, 1, mCallback);
                }else if (!TextUtils.isEmpty(mEnterpriseId)){
                    YueyunClient.getEntService().reqGetSignList(mDate, mEnterpriseId, 1, mCallback);
                }
            }
        });
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        pullToRefreshListView.setShowIndicator(false);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setOnRefreshListener(this);
        // Only pull-down works at first. Pull-up is enabled when a full page arrives, and a
        // shorter page turns it off again.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Rows go into the inner ListView; the pull wrapper only adds the refresh gestures around
        // it.
        listView = pullToRefreshListView.getRefreshableView();

        mSignAdapter = new SignAdapter(this);
        listView.setAdapter(mSignAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private INotifyCallBack mCallback = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object obj) {
            // Each reply is read as a UIData that carries the payload, the function id, the module
            // id and the error code.
            UIData uiData = (UIData) obj;
            Object result = uiData.getData();
            int funcId = uiData.getFuncId();
            int serviceId = uiData.getMid();
            int errorCode = uiData.getErrorCode();
            YLog.d(TAG, "callback  serviceId:" + serviceId + "  funcId:" + funcId);
            // Replies are told apart by function id; any id not listed below is ignored.
            switch (funcId) {
                // This id only redraws the current rows and leaves the data unchanged.
                case 318767112:
                    //刷新界面
                    if (null != mSignAdapter) {
                        mSignAdapter.notifyDataSetChanged();
                    }
                    break;
                // These three ids all carry a page of sign entries and are handled alike.
                case 369098797:
                case 855638036:
                case 855638037:
                    // The refresh spinner and progress dialog are closed before the result is read,
                    // on success and on failure.
                    if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                        pullToRefreshListView.onRefreshComplete();
                    }
                    dismissProgress();
                    // Error code 0 marks success. The payload is then a pair of the page number
                    // and that page's entries.
                    if (errorCode == 0) {
                        Pair<Integer, List<SignEntry>> pagePair = (Pair<Integer, List<SignEntry>>) result;
                        // A null entry list sets the no-data text but leaves the tip's visibility
                        // and the existing rows unchanged.
                        if (mSignAdapter == null || pagePair.second == null) {
                            tvTip.setText(R.string.no_date_error);
                        } else {
                            tvTip.setVisibility(View.GONE);
                            // Exactly 20 entries counts as a full page. Its number is recorded for
                            // getNextPage and pull-up is allowed. A shorter page is not recorded
                            // and turns pull-up off.
                            if (pagePair.second.size() == 20) {
                                mPagelist.add(pagePair.first);
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // Page 1 replaces the rows, so a pull-down or retry starts the list
                            // over, and later pages append. Example: page 1 with 20 entries, then
                            // page 2 with 7, gives 27 rows, and pull-up is turned off.
                            if (pagePair.first == 1) {
                                mSignAdapter.setData(new ArrayList<>());
                            }
                            mSignAdapter.addObjects(pagePair.second);
                        }
                    } else {
                        // On failure the error text appears only when there are no rows yet, so a
                        // failed pull-up keeps the loaded rows without a message.
                        if (mSignAdapter == null || mSignAdapter.getCount() == 0) {
                            tvTip.setVisibility(View.VISIBLE);
                            tvTip.setText(R.string.get_date_error);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!TextUtils.isEmpty(mOrgId)) {
            YueyunClient.getOrgService().reqGetSignList(mDate, mOrgId, 1, mCallback);
        }else if (!TextUtils.isEmpty(mEnterpriseId)){
            YueyunClient.getEntService().reqGetSignList(mDate, mEnterpriseId, 1, mCallback);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!TextUtils.isEmpty(mOrgId)) {
            YueyunClient.getOrgService().reqGetSignList(mDate, mOrgId, getNextPage(), mCallback);
        }else if (!TextUtils.isEmpty(mEnterpriseId)){
            YueyunClient.getEntService().reqGetSignList(mDate, mEnterpriseId, getNextPage(), mCallback);
        }
    }

    // First missing page after a loaded one, otherwise the page after the last loaded
    private int getNextPage() {
        // Gaps are judged between neighbours in stored order. Example: [1,2,4] gives 3 at i=2,
        // [1,2,3] ends with page 3 and returns 4, and [1] skips the loop and returns 2.
        int i = 1;
        // With an empty list the start is 0, so the result is page 1.
        int page = mPagelist.isEmpty() ? 0 : mPagelist.get(0);
        for (; i < mPagelist.size(); i++) {
            if ((mPagelist.get(i) - mPagelist.get(i - 1)) > 1) {
                page = mPagelist.get(i - 1) + 1;
                return page;
            }
            page = mPagelist.get(i);
        }
        return page + 1;
    }

    /**
     * Gives SimpleAdapter the row layout, a holder for the row's views, and the code that fills a
     * row from a SignEntry.
     */
    class SignAdapter extends SimpleAdapter {

        private MediaFileHelper mediaFileHelper;

        public SignAdapter(Context context) {
            super(context);
            // Head images load through this helper; when a download finishes,
            // mFileDownLoadCallback redraws the list so the image appears.
            mediaFileHelper = new MediaFileHelper(context);
            mediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
        }

        @Override
        protected int getViewStyle() {
            return R.layout.org_sign_item_yueyun;
        }

        @Override
        protected void updateView(ISimpleViewHolder h, int location) {
            ViewHolder holder = (ViewHolder) h;
            SignEntry entry = (SignEntry) getItem(location);
            // The head image is looked up by the entry's user id as a string, with ic_head as the
            // drawable resource passed alongside.
            mediaFileHelper.showUserHeadRoundDownload(
                    String.valueOf(entry.getuId()), holder.head, location, R.drawable.ic_head);
            // The shown name comes from the friend service's nickname for that user id, not from
            // the entry itself.
            holder.name.setText(YueyunClient.getFriendService().getUserNick(entry.getuId()));
            holder.address.setText(entry.getAddress());
            // Green UI builds show an absolute timestamp to the minute in the default locale.
            // Other builds use DateViewUtil's wording. In both cases getTime is treated as epoch
            // milliseconds.
            if (ProductConfig.isGreenUI()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                holder.time.setText(sdf.format(new Date(entry.getTime())));
            } else {
                holder.time.setText(DateViewUtil.getTimeString(entry.getTime(), getResources()));
            }

        }

        @Override
        protected ISimpleViewHolder getViewHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.head    = (ImageView) view.findViewById(R.id.org_sign_img_head);
            holder.name    = (TextView) view.findViewById(R.id.org_sign_txt_name);
            holder.address = (TextView) view.findViewById(R.id.org_sign_txt_address);
            holder.time    = (TextView) view.findViewById(R.id.org_sign_txt_time);
            return holder;
        }

        class ViewHolder implements ISimpleViewHolder {
            ImageView head;
            TextView  name;
            TextView  address;
            TextView  time;
        }

    }


    /**
     * Redraws the whole list whenever any head image download completes, whichever row asked for
     * it.
     */
    private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(MediaFileHelper.UiParams obj) {
            mSignAdapter.notifyDataSetChanged();
        }
    };
}
