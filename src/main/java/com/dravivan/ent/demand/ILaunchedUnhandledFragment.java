/*
 * Lists the current user's launched demands that are not yet handled, for the enterprise id from
 * the host activity's intent. onResume registers for NOTIFY_DEMAND_HANDLED and loads; onPause
 * unregisters, so reloads from notifications happen only while resumed. loadData queries on a pool
 * thread and then, on the UI thread, sets the result as both mDataList and the adapter's data.
 * Tapping a row opens DemandDetailActivity with that entry's fields; rows cannot be deleted here.
 */
package com.dravivan.ent.demand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.ent.R;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.ent.EntDefine;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DemandHandlePushEntry;
import com.dravivan.sdklib.yueyunsdk.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class ILaunchedUnhandledFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private ILaunchedAdapter mAdapter;
    private PullToRefreshListView mPullToRefreshListView;

    private String mEnterpriseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment and passed to queryILaunched; null if the extra is absent.
        mEnterpriseId = getActivity().getIntent().getStringExtra("enterprise_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_demand_unhandled, container, false);

        mListView = (ListView) rootView.findViewById(R.id.lv_unhandled);

        mListView.setOnItemClickListener(this);

        mListView.setFooterDividersEnabled(true);

        mAdapter = new ILaunchedAdapter(getActivity());

        mListView.setAdapter(mAdapter);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Subscribes to the same notification as the handled list, so both lists reload when it
        // fires.
        YueyunClient.getEntService().registNotifier(EntDefine.NOTIFY_DEMAND_HANDLED, mNotify);
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        YueyunClient.getEntService().unRegistNotifier(EntDefine.NOTIFY_DEMAND_HANDLED, mNotify);
    }

    /**
     * Replaced as a whole by loadData on the UI thread; onItemClick reads entries from it by
     * position, matching the adapter's order.
     */
    List<DemandHandlePushEntry> mDataList = new ArrayList<>();

    private void loadData() {
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                final List<DemandHandlePushEntry> result = queryData();
                // Null once the fragment is detached; the result is then dropped.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set together with the adapter data, so a tap's position and the shown
                        // rows come from the same list.
                        mDataList = result;
                        mAdapter.setData(mDataList);

                    }
                });
            }
        });
    }

    private List<DemandHandlePushEntry> queryData() {
        // A fresh list each time because queryILaunched appends into the given list. The 0
        // selects unhandled demands.
        List<DemandHandlePushEntry> list = new ArrayList<>();
        YueyunClient.getEntService().queryILaunched(list, 0, mEnterpriseId);
        return list;
    }

    /**
     * Sends this class's simple name under from_fragment, so the detail screen can tell which list
     * opened it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), DemandDetailActivity.class);
        intent.putExtra("originator", mDataList.get(position).getOriginator());
        intent.putExtra("content", mDataList.get(position).getDesc());
        intent.putExtra("handler_id", mDataList.get(position).getHandlerId());
        intent.putExtra("demandId", mDataList.get(position).getDemandId());
        intent.putExtra("demand_type", mDataList.get(position).getDemandType());
        intent.putExtra("from_fragment", ILaunchedUnhandledFragment.class.getSimpleName());
        startActivity(intent);
    }

    private INotifyCallBack mNotify = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object arg0) {
            // Reloads only while isInvalid() is false.
            if (!isInvalid()) {
                loadData();
            }
        }
    };
}
