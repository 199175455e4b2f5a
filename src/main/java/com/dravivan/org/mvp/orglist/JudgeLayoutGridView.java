package com.dravivan.org.mvp.orglist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that tells whether it is in the middle of laying out its children. Adapters use
 * {@link #isOnLayout()} to bind a cell only when the layout pass asks for it, not on the extra
 * getView calls made for measuring.
 */
public class JudgeLayoutGridView extends GridView {

    private boolean onLayout;

    public JudgeLayoutGridView(Context context) {
        super(context);
    }

    public JudgeLayoutGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JudgeLayoutGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        onLayout = true;
        try {
            super.onLayout(changed, l, t, r, b);
        } finally {
            onLayout = false;
        }
    }

    /** True while onLayout runs. */
    public boolean isOnLayout() {
        return onLayout;
    }
}
