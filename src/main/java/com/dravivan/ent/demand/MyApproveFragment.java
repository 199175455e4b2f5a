/*
 * Lists the requests the current user is to approve for one enterprise and one status, shared by
 * the two tabs of the approve screen. Subclasses supply the status, the from_fragment value and
 * the segment setup; onCreateView calls setSegment and then setButton once the list and adapter
 * exist. While resumed, the fragment listens for new and handled demand notices. loadData runs on
 * each resume and each notice: it queries on a background pool and swaps mCurrentDataList on the
 * UI thread. ApproveAdapter reads mCurrentDataList directly, and onItemClick opens the detail
 * screen built by createIntent.
 */
package com.dravivan.ent.demand;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.widget.SegmentControl;
import com.dravivan.ent.R;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.ent.EntDefine;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DemandHandlePushEntry;
import com.dravivan.sdklib.yueyunsdk.utils.ThreadPoolManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base of the two tabs of {@link IApprovedActivity}: the requests I am to approve, waiting
 * (status 0, {@link UnapprovedFragment}) or answered (status 1, {@link ApprovedFragment}). It
 * shows the tab switch (mSegmentControl) above the list (mListView), loads the tab's requests of
 * the enterprise from the host's intent ("enterprise_id") on each resume and on each demand
 * push, and opens a row in {@link DemandDetailActivity} with from_fragment = getFromFragment().
 */
public abstract class MyApproveFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Stays null when the fragment is attached to any other activity.
     */
    protected IApprovedActivity mActivity;
    protected SegmentControl mSegmentControl;
    /**
     * Header rows shift its positions, which onItemClick corrects for.
     */
    protected SwipeMenuListView mListView;
    /** The rows shown, in list order. */
    protected List<DemandHandlePushEntry> mCurrentDataList = new ArrayList<>();

    protected String mEnterpriseId;
    private ApproveAdapter mAdapter;

    /** 0 for the waiting requests, 1 for the answered ones (queryIApprove's status). */
    protected abstract int getStatus();

    /** The from_fragment extra handed to the detail screen. */
    protected abstract String getFromFragment();

    /** Marks this tab in mSegmentControl and wires the switch to the other tab. */
    protected abstract void setSegment();

    /** Marks the tab labels for this tab (see resetButton / setUnhandledButton / setHandledButton). */
    protected abstract void setButton();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IApprovedActivity) {
            mActivity = (IApprovedActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so it is set before the first loadData in onResume.
        mEnterpriseId = getActivity().getIntent().getStringExtra(IApprovedActivity.ENTERPRISE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_approve_ent19, container, false);
        mSegmentControl = (SegmentControl) rootView.findViewById(R.id.segment_my_approve_ent19);
        mListView = (SwipeMenuListView) rootView.findViewById(R.id.lv_my_approve_ent19);
        // The empty text shows automatically whenever the adapter has no rows.
        mListView.setEmptyView(rootView.findViewById(R.id.tv_my_approve_empty_ent19));
        mListView.setOnItemClickListener(this);
        mAdapter = new ApproveAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // Called after mSegmentControl is found, since both hooks work on it.
        setSegment();
        setButton();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause with the same mNotify, so notices reload the list
        // only while the fragment is resumed.
        YueyunClient.getEntService().registNotifier(EntDefine.NOTIFY_DEMAND_NEW, mNotify);
        YueyunClient.getEntService().registNotifier(EntDefine.NOTIFY_DEMAND_HANDLED, mNotify);
        // Reloads on every resume, so a status changed on the detail screen shows on return.
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        YueyunClient.getEntService().unRegistNotifier(EntDefine.NOTIFY_DEMAND_NEW, mNotify);
        YueyunClient.getEntService().unRegistNotifier(EntDefine.NOTIFY_DEMAND_HANDLED, mNotify);
    }

    /** Queries this tab's requests on the single pool and shows them on the main thread. */
    protected void loadData() {
        // Status and enterprise are captured on the UI thread so the worker does not read fragment
        // fields.
        final int status = getStatus();
        final String entId = mEnterpriseId;
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                final List<DemandHandlePushEntry> list = new ArrayList<>();
                // The query fills the list passed in; the worker then hands it over whole.
                YueyunClient.getEntService().queryIApprove(list, status, entId);
                Activity activity = getActivity();
                // If the fragment was detached during the query, the result is dropped.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, because the fragment's state can change
                        // between the worker and this posted run.
                        if (isInvalid()) {
                            return;
                        }
                        // The adapter reads this field, so replacing it and notifying is enough to
                        // redraw.
                        mCurrentDataList = list;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /** The detail screen's intent for the row at position (same extras as the launched lists). */
    protected Intent createIntent(int position) {
        // position is already an index into mCurrentDataList, with header rows taken off by the
        // caller.
        DemandHandlePushEntry entry = mCurrentDataList.get(position);
        Intent intent = new Intent(getActivity(), DemandDetailActivity.class);
        intent.putExtra("originator", entry.getOriginator());
        intent.putExtra("content", entry.getDesc());
        intent.putExtra("handler_id", entry.getHandlerId());
        intent.putExtra("demandId", entry.getDemandId());
        intent.putExtra("demand_type", entry.getDemandType());
        intent.putExtra("from_fragment", getFromFragment());
        return intent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With one header row, a click at position 3 reads row 2; headers and footers fall outside
        // the data range and are ignored.
        position -= mListView.getHeaderViewsCount();
        if (position < 0 || position >= mCurrentDataList.size()) {
            return;
        }
        // The keyboard is hidden before the detail screen opens.
        hideSoftKeyboard();
        startActivity(createIntent(position));
    }

    /** No tab label marked. */
    protected void resetButton() {
        mSegmentControl.setCurrentIndex(-1);
    }

    /** Marks the waiting tab's label. */
    protected void setUnhandledButton() {
        mSegmentControl.setCurrentIndex(0);
    }

    /** Marks the answered tab's label. */
    protected void setHandledButton() {
        mSegmentControl.setCurrentIndex(1);
    }

    /**
     * The notice payload is ignored; any new or handled demand reloads the whole tab.
     */
    private INotifyCallBack mNotify = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object arg0) {
            // Notices that arrive while the fragment is invalid do not start a load.
            if (!isInvalid()) {
                loadData();
            }
        }
    };

    /** Rows: "<launcher>'s <type>", launch time, status; unread rows marked. */
    private class ApproveAdapter extends BaseAdapter {
        /**
         * Used for inflating rows and reading strings.
         */
        private final Activity mContext;

        ApproveAdapter(Activity context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mCurrentDataList.size();
        }

        @Override
        public DemandHandlePushEntry getItem(int position) {
            return mCurrentDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; they are not tied to demand ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused, and a new row is inflated only when there is none.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ilaunched, parent, false);
            }
            DemandHandlePushEntry entry = getItem(position);
            // The launcher's nickname comes from the friend service; when that is null the numeric
            // originator id is shown.
            String name = YueyunClient.getFriendService().getUserNick(entry.getOriginator());
            if (name == null) {
                name = String.valueOf(entry.getOriginator());
            }
            ((TextView) convertView.findViewById(R.id.demand_title)).setText(
                    String.format(mContext.getString(R.string.demand_item_title), name, typeName(entry.getDemandType())));
            ((TextView) convertView.findViewById(R.id.demand_time)).setText(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(entry.getLaunchTime())));
            ((TextView) convertView.findViewById(R.id.demand_status)).setText(statusName(entry.getHandleResult()));
            // Rows with getIsRead() equal to 0 get the reverse selector, marking them unread.
            convertView.findViewById(R.id.item_ilaunched_layout).setBackgroundResource(
                    entry.getIsRead() == 0 ? R.drawable.list_item_selector_reverse : R.drawable.list_item_selector);
            return convertView;
        }

        private String typeName(int type) {
            // Codes 1 to 6 are the demand types DemandFragment sends; any other code shows an
            // empty type.
            switch (type) {
                case 1: return mContext.getString(R.string.demand_leave);
                case 2: return mContext.getString(R.string.demand_use);
                case 3: return mContext.getString(R.string.demand_repay);
                case 4: return mContext.getString(R.string.demand_request);
                case 5: return mContext.getString(R.string.demand_travel);
                case 6: return mContext.getString(R.string.demand_report);
                default: return "";
            }
        }

        private String statusName(int result) {
            // Result codes 0 to 3 are waiting, agreed, rejected and sent back; any other code
            // shows an empty status.
            switch (result) {
                case 0: return mContext.getString(R.string.wait_for_approve);
                case 1: return mContext.getString(R.string.demand_agree);
                case 2: return mContext.getString(R.string.demand_reject);
                case 3: return mContext.getString(R.string.demand_back);
                default: return "";
            }
        }
    }
}
