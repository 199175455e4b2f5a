/*
 * Shows the work-bench screen from the activity_work_bench layout and slides it out to the right
 * when the user backs out.
 */
package com.dravivan.ent.workplatfrom;

import android.os.Bundle;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.ent.R;

public class WorkBenchActivity  extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_bench);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This goes after super.onBackPressed(). The revealed screen gets no enter animation (0),
        // and this one leaves with push_right_out.
        overridePendingTransition(0,R.anim.push_right_out);
    }
}
