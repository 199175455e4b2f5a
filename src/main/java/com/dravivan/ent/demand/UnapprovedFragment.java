package com.dravivan.ent.demand;

import com.dravivan.commonlibs.widget.SegmentControl;

/**
 * Waiting tab of the approval list: the requests I still have to answer. Opening one shows the
 * send back / reject / agree bar in {@link DemandDetailActivity}, which looks for this class's
 * simple name in from_fragment.
 */
public class UnapprovedFragment extends MyApproveFragment {

    @Override
    protected void setSegment() {
        mSegmentControl.setCurrentIndex(0);
        mSegmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            public void onSegmentControlClick(int index) {
                if (index == 1 && mActivity != null) {
                    mActivity.switchToHandled();
                }
            }
        });
    }

    @Override
    protected int getStatus() {
        return 0;
    }

    @Override
    protected String getFromFragment() {
        return UnapprovedFragment.class.getSimpleName();
    }

    @Override
    protected void setButton() {
        resetButton();
        setUnhandledButton();
    }
}
