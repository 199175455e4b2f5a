/*
 * Lists the current user's launched demands that are already handled, for the enterprise id taken
 * from the host activity's intent, in a list whose rows swipe left to show open and delete
 * buttons. onResume registers for NOTIFY_DEMAND_HANDLED and loads; onPause unregisters. loadData
 * runs queryData on a pool thread and then, on the UI thread, swaps in the result as both
 * mDataList and the adapter's data. A tap or the open button launches DemandDetailActivity with
 * the row's fields. The delete button and a long-press popup both ask for confirmation, then
 * delete by demand id and reload. Click handlers index mDataList by list position, which works
 * because the adapter shows the same entries in the same order.
 */
package com.dravivan.ent.demand;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.ent.R;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.ent.EntDefine;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DemandHandlePushEntry;
import com.dravivan.sdklib.yueyunsdk.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class ILaunchedHandledFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private SwipeMenuListView mListView;
    private ILaunchedAdapter mAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    private String mEnterpriseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment; if the extra is absent this is null and is passed as is to
        // queryILaunched.
        mEnterpriseId = getActivity().getIntent().getStringExtra("enterprise_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_demand_handled, container, false);

        mListView = (SwipeMenuListView) rootView.findViewById(R.id.lv_handled);

        mListView.setOnItemClickListener(this);

        mListView.setOnItemLongClickListener(this);

        // set creator
        mListView.setMenuCreator(creator);

        // The menu is revealed only by swiping a row to the left.
        mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // index follows the order the creator adds items: 0 is open, 1 is delete.
                switch (index) {
                    case 0:
                        Intent intent = createIntent(position);
                        startActivity(intent);
                        break;
                    case 1:
                        // delete

                        showAlertTip(getString(R.string.is_sure_delete), new DialogListener() {
                            @Override
                            public void onDialogClick(View v) {
                                // Deletes with delDemandPushById, then reloads so the row
                                // disappears from the list.
                                YueyunClient.getEntService().delDemandPushById(mDataList.get(position).getDemandId());
                                loadData();
                            }
                        }, new DialogListener() {
                            @Override
                            public void onDialogClick(View v) {

                            }
                        });
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });


        mAdapter = new ILaunchedAdapter(getActivity());

        mListView.setAdapter(mAdapter);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Pairing this with the unregister in onPause keeps the callback live only while the
        // fragment is resumed; each resume also reloads, so changes missed while paused appear.
        YueyunClient.getEntService().registNotifier(EntDefine.NOTIFY_DEMAND_HANDLED, mNotify);
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        YueyunClient.getEntService().unRegistNotifier(EntDefine.NOTIFY_DEMAND_HANDLED, mNotify);
    }

    /**
     * Replaced as a whole on the UI thread by loadData, never changed in place; click handlers
     * read entries from it by position.
     */
    List<DemandHandlePushEntry> mDataList = new ArrayList<>();

    private void loadData() {
        // The query runs off the UI thread on the pool's worker.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                final List<DemandHandlePushEntry> result = queryData();

                // The fragment may have been detached while the query ran; the result is then
                // dropped instead of touching views.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both are set together on the UI thread, so click positions and shown
                        // rows refer to the same list.
                        mDataList = result;
                        mAdapter.setData(mDataList);
                    }
                });
            }
        });
    }

    private List<DemandHandlePushEntry> queryData() {
        // queryILaunched fills the list it is given, so a fresh list is used each time. The 1
        // selects handled demands.
        List<DemandHandlePushEntry> list = new ArrayList<>();
        YueyunClient.getEntService().queryILaunched(list, 1, mEnterpriseId);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = createIntent(position);
        startActivity(intent);
    }

    @NonNull
    private Intent createIntent(int position) {
        Intent intent = new Intent(getActivity(), DemandDetailActivity.class);
        intent.putExtra("originator", mDataList.get(position).getOriginator());
        intent.putExtra("content", mDataList.get(position).getDesc());
        intent.putExtra("handler_id", mDataList.get(position).getHandlerId());
        intent.putExtra("demandId", mDataList.get(position).getDemandId());
        intent.putExtra("demand_type", mDataList.get(position).getDemandType());
        intent.putExtra("from_fragment", ILaunchedHandledFragment.class.getSimpleName());
        return intent;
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

    /**
     * Adds open then delete; that order fixes the index values checked in onMenuItemClick.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "open" item
            SwipeMenuItem openItem = new SwipeMenuItem(
                    getActivity());
            // set item background
            openItem.setBackground(new ColorDrawable(Color.rgb(201, 201,
                    206)));
            // set item width
            openItem.setWidth(dp2px(90));
            // set item title
            openItem.setTitle(getString(R.string.open));
            // set item title fontsize
            openItem.setTitleSize(18);
            // set item title font color
            openItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(openItem);

            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getActivity());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            // set item width
            deleteItem.setWidth(dp2px(90));
            // set a icon
            deleteItem.setIcon(R.drawable.ic_delete);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    private View.OnClickListener mItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlertTip(getString(R.string.is_sure_delete), new DialogListener() {
                @Override
                public void onDialogClick(View v) {
                    YueyunClient.getEntService().delDemandById(mDataList.get(currentLongClickedItem).getDemandId());
                    loadData();
                }
            }, new DialogListener() {
                @Override
                public void onDialogClick(View v) {

                }
            });

        }
    };

    private int currentLongClickedItem = 0;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // A negative y means the pressed row is partly scrolled above the list's top, so selecting
        // its position scrolls it into view.
        if (view.getY() < 0) {
            ListView lv = (ListView) parent;

            lv.setSelection(position);
        }

        // The popup is placed from the row's on-screen position.
        final int[] location = new int[2];
        view.getLocationOnScreen(location);

        String[] arr = new String[]{
                getString(R.string.delete)};

        // The popup's y is the row's screen y minus the status bar height and 50, 55 and 5 dp,
        // plus the hidden part of a row scrolled above the top; with the row at 800 px, a 60 px
        // status bar and 2 px per dp this gives 800 - 60 - 220 = 520.
        DialogUtil.showPopMenu(getActivity(), new DialogUtil.DialogParams(new View.OnClickListener() {
                                                                              @Override
                                                                              public void onClick(View v) {
                                                                                  if (v.getId() == R.id.item1) {
                                                                                      // The popup has a single entry, and only item1 leads
                                                                                      // to deletion.
                                                                                      onMenuClick(position);
                                                                                  }
                                                                              }
                                                                          }
                , arr), true, location[0], location[1] - getStatusBarHeight() - dp2px(50) - dp2px(55) - dp2px(5)
                + (view.getY() < 0 ? (int) Math.abs(view.getY()) : 0));

        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    /**
     * Asks for confirmation, then deletes with delDemandById and reloads; cancelling does nothing.
     */
    private void onMenuClick(final int position) {
        showAlertTip(getString(R.string.is_sure_delete), new DialogListener() {
            @Override
            public void onDialogClick(View v) {
                YueyunClient.getEntService().delDemandById(mDataList.get(position).getDemandId());
                loadData();
            }
        }, new DialogListener() {
            @Override
            public void onDialogClick(View v) {

            }
        });
    }
}
