/*
 * Lists demands for status 1 in a segmented view, building on MyApproveFragment's list, data and
 * dialog helpers. Tapping segment 0 hands control to the activity's switchToUnhandled. Each row
 * can be swiped left to reveal an open item and a delete item, or long-pressed to show a one-entry
 * pop-up menu. Every delete path asks for confirmation, then calls delDemandById with the row's
 * demand id and reloads the list through loadData.
 */
package com.dravivan.ent.demand;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dravivan.commonlibs.widget.SegmentControl;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.ent.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;

public class ApprovedFragment extends MyApproveFragment implements AdapterView.OnItemLongClickListener{
    
    protected void setSegment() {
        // Marks segment 1 as current; only index 0 is handled, so tapping this fragment's own
        // segment does nothing.
        mSegmentControl.setCurrentIndex(1);
        mSegmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            public void onSegmentControlClick(int index) {
                switch (index) {
                    case 0:
                        mActivity.switchToUnhandled();
                        break;
                }
            }
        });
    }
    
    @Override
    protected int getStatus() {
        // The status value this subclass reports to the base class; ApprovedFragment always
        // answers 1.
        return 1;
    }
    
    @Override
    protected String getFromFragment() {
        return ApprovedFragment.class.getSimpleName();
    }

    protected void setButton() {
        resetButton();
        setHandledButton();
    }
    
    /**
     * The order of addMenuItem calls fixes the index seen by onMenuItemClick: the open item is 0
     * and the delete item is 1.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
            openItem.setBackground(new ColorDrawable(Color.rgb(0xC9,0xC9, 0xce)));
            openItem.setWidth(dp2px(90));
            openItem.setTitle(getString(R.string.open));
            openItem.setTitleSize(18);
            openItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(openItem);
            
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            deleteItem.setWidth(dp2px(90));
            deleteItem.setIcon(R.drawable.ic_delete);
            menu.addMenuItem(deleteItem);
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The long-press listener, the menu creator and the left swipe are all set after
        // super.onCreateView, which is what provides mListView.
        mListView.setOnItemLongClickListener(this);
        mListView.setMenuCreator(creator);
        mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Opens the row at the swiped position through createIntent, hiding the
                        // soft keyboard first.
                        Intent intent = createIntent(position);
                        hideSoftKeyboard();
                        startActivity(intent);
                        break;
                    case 1:
                        showAlertTip(getString(R.string.is_sure_delete), new DialogListener() {

                            @Override
                            public void onDialogClick(View view) {
                                // The position is captured when the swipe item is tapped, so the
                                // demand id is looked up in mCurrentDataList only once the user
                                // confirms.
                                YueyunClient.getEntService().delDemandById(mCurrentDataList.get(position).getDemandId());
                                loadData();
                            }
                        },
                        new DialogListener() {

                            @Override
                            public void onDialogClick(View view) {

                            }
                        });            
                        break;
                }
                // Returning false lets SwipeMenuListView close the swipe menu after either item is
                // handled.
                return false;
            }
            
        });
        return rootView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // A negative getY means the row is partly scrolled above the list's top, so setSelection
        // brings it into view before the menu is placed.
        if(view.getY() < 0){
            ListView listView = (ListView) parent;
            listView.setSelection(position);
        }
        
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        String[] items= {getString(R.string.delete)};
        
        DialogUtil.DialogParams dialogParams = new DialogUtil.DialogParams(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // The pop-up has one entry, so only item1 leads to the delete confirmation.
                if(view.getId() == R.id.item1){
                    onMenuClick(position);
                }
            }
        }, items);
        int left = location[0];
        // The menu sits above the row: the status bar height and dp2px of 50, 55 and 5 are
        // subtracted. For example, with location y 600, a status bar of 50 and dp2px doubling its
        // input, top is 600 - 50 - 220 = 330.
        int top = location[1] - getStatusBarHeight() - dp2px(50) - dp2px(55) - dp2px(5);
        if(view.getY() < 0){
            // Moves the menu down by the hidden part of the row, so that a row with getY of -40
            // gets top raised by 40.
            top += (int)Math.abs(view.getY());
        }
        DialogUtil.showPopMenu(getActivity(), dialogParams, true, left, top);
        return true;
    }
    
    private int currentLongClickedItem;
    
    private View.OnClickListener mItemListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showAlertTip(getString(R.string.is_sure_delete), new DialogListener() {

                @Override
                public void onDialogClick(View view) {
                    YueyunClient.getEntService().delDemandById(mCurrentDataList.get(currentLongClickedItem).getDemandId());
                    loadData();
                }
            },
            new DialogListener() {

                @Override
                public void onDialogClick(View view) {

                }
            });
        }
    };
    
    /**
     * Shows the delete confirmation for the long-pressed row. The positive listener deletes by
     * demand id and then reloads, and the negative listener does nothing.
     */
    private void onMenuClick(final int position){
        showAlertTip(getString(R.string.is_sure_delete), new DialogListener() {

            @Override
            public void onDialogClick(View view) {
                YueyunClient.getEntService().delDemandById(mCurrentDataList.get(position).getDemandId());
                loadData();
            }
        },
        new DialogListener() {

            @Override
            public void onDialogClick(View view) {

            }
        });
    }
}
