/*
 * Stand-in for PullToRefreshBase of handmark's Android-PullToRefresh library, which can't be had
 * here. Written from the app's calls only.
 *
 * A vertical LinearLayout around a real refreshable view (getRefreshableView()). A loading strip
 * sits above and below that view (subclasses may place the strips elsewhere, e.g. inside a
 * ListView as header and footer rows). Dragging down while the view is scrolled to its top, or up
 * while it is scrolled to its end, pulls a strip open if the Mode allows that end; releasing once
 * the strip is fully open starts a refresh: the strip shows a spinner and the listener is called.
 * setRefreshing() starts the same refresh from code. onRefreshComplete() closes the strip.
 * The edge indicator of the original (setShowIndicator) is not drawn.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the refreshable view may be pulled. */
    public enum Mode {
        /** No pull at all. */
        DISABLED,
        /** Pull down from the top (start) only. */
        PULL_FROM_START,
        /** Pull up from the bottom (end) only. */
        PULL_FROM_END,
        /** Both ends. */
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Called when a refresh starts, from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Called when a refresh starts, with a separate method for each end. */
    public interface OnRefreshListener2<V extends View> {
        /** A refresh started from the start (top): the user pulled down. */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** A refresh started from the end (bottom): the user pulled up. */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;
    private static final int STRIP_HEIGHT_DP = 56;

    private final T mRefreshableView;
    final LoadingStrip mHeaderStrip;
    final LoadingStrip mFooterStrip;
    private final int mTouchSlop;
    private final int mStripHeight;

    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mShowIndicator = true;
    private OnRefreshListener<?> mOnRefreshListener;
    private OnRefreshListener2<?> mOnRefreshListener2;

    private boolean mAddingInternal;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    /** While dragging or refreshing: true for the start (top) end, false for the end (bottom). */
    private boolean mFromStart;
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mStripHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STRIP_HEIGHT_DP,
                context.getResources().getDisplayMetrics());

        // The refreshable view is built from the same XML attributes (divider, numColumns,
        // fillViewport...). Padding stays on it only, the background on this wrapper only, and it
        // gets no id so that the id from XML names this wrapper alone.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setBackground(null);
        mRefreshableView.setVisibility(View.VISIBLE);
        mRefreshableView.setAlpha(1f);
        setPadding(0, 0, 0, 0);

        mHeaderStrip = new LoadingStrip(context, "下拉刷新", mStripHeight, Gravity.BOTTOM);
        mFooterStrip = new LoadingStrip(context, "上拉加载更多", mStripHeight, Gravity.TOP);

        mAddingInternal = true;
        try {
            addRefreshableViewAndStrips(mRefreshableView, mHeaderStrip, mFooterStrip);
        } finally {
            mAddingInternal = false;
        }
    }

    /** Creates the view that scrolls and refreshes. Called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view is scrolled to its start, so a pull down may begin. */
    protected boolean isReadyForPullStart() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    /** True when the refreshable view is scrolled to its end, so a pull up may begin. */
    protected boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }

    /**
     * Places the refreshable view and the two strips. By default: header strip, refreshable view
     * (taking the remaining height), footer strip, all children of this layout. Views added here
     * are kept as children of this layout (not forwarded to the refreshable view).
     */
    void addRefreshableViewAndStrips(T refreshableView, LoadingStrip header, LoadingStrip footer) {
        addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Called after the footer strip changed to height (0 when closed), e.g. to keep it in sight. */
    void onFooterStripResized(int height) {
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        if (mode == null) {
            mode = Mode.PULL_FROM_START;
        }
        mMode = mode;
        if (mBeingDragged) {
            // A pull in progress at an end the new mode forbids is dropped.
            if (mFromStart ? !mode.permitsPullFromStart() : !mode.permitsPullFromEnd()) {
                mBeingDragged = false;
                showStrip(mFromStart, 0);
            }
        }
    }

    public final Mode getMode() {
        return mMode;
    }

    /** Kept for the original's edge indicator, which this stand-in does not draw. */
    public void setShowIndicator(boolean showIndicator) {
        mShowIndicator = showIndicator;
    }

    /** The latest listener set, of either kind, receives refreshes. */
    public final void setOnRefreshListener(OnRefreshListener<? super T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    /** The latest listener set, of either kind, receives refreshes. */
    public final void setOnRefreshListener(OnRefreshListener2<? super T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Starts a refresh from the start (top) end as if the user had pulled down: the header strip
     * shows its spinner and the listener is called. Nothing happens while a refresh is running.
     */
    public final void setRefreshing() {
        if (!mRefreshing) {
            startRefresh(true);
        }
    }

    /** Ends the running refresh and closes its strip. Does nothing when none is running. */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderStrip.showPull(0, false);
            mFooterStrip.showPull(0, false);
            onFooterStripResized(0);
        }
    }

    // ---- touch handling ----

    private boolean isPullAllowed() {
        return mMode != Mode.DISABLED && isEnabled() && !mRefreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isPullAllowed()) {
            mBeingDragged = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    mBeingDragged = maybeStartDrag(ev.getY() - mInitialY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    /** Decides from the vertical travel so far whether a pull starts, and from which end. */
    private boolean maybeStartDrag(float dy) {
        if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mFromStart = true;
            mInitialY += mTouchSlop;
            return true;
        }
        if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mFromStart = false;
            mInitialY -= mTouchSlop;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isPullAllowed()) {
            mBeingDragged = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (e.g. an empty list).
                mInitialY = ev.getY();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    mBeingDragged = maybeStartDrag(ev.getY() - mInitialY);
                }
                if (mBeingDragged) {
                    showStrip(mFromStart, pullDistance(ev.getY()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (pullDistance(ev.getY()) >= mStripHeight) {
                        startRefresh(mFromStart);
                    } else {
                        showStrip(mFromStart, 0);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    showStrip(mFromStart, 0);
                }
                return true;
            default:
                return mBeingDragged;
        }
    }

    private int pullDistance(float y) {
        float dy = mFromStart ? y - mInitialY : mInitialY - y;
        return Math.max(0, Math.round(dy / FRICTION));
    }

    private void showStrip(boolean start, int height) {
        if (start) {
            mHeaderStrip.showPull(height, false);
        } else {
            mFooterStrip.showPull(height, false);
            onFooterStripResized(height);
        }
    }

    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        mFromStart = fromStart;
        if (fromStart) {
            mHeaderStrip.showPull(mStripHeight, true);
        } else {
            mFooterStrip.showPull(mStripHeight, true);
            onFooterStripResized(mStripHeight);
        }
        callRefreshListener(fromStart);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void callRefreshListener(boolean fromStart) {
        if (mOnRefreshListener != null) {
            ((OnRefreshListener) mOnRefreshListener).onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            OnRefreshListener2 l = mOnRefreshListener2;
            if (fromStart) {
                l.onPullDownToRefresh(this);
            } else {
                l.onPullUpToRefresh(this);
            }
        }
    }

    // ---- children from XML go into the refreshable view ----

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mAddingInternal || mRefreshableView == null) {
            super.addView(child, index, params);
        } else if (mRefreshableView instanceof ViewGroup
                && !(mRefreshableView instanceof android.widget.AdapterView)) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable view " + mRefreshableView.getClass().getSimpleName()
                    + " can't hold child views");
        }
    }

    /**
     * The strip shown while pulling or refreshing: a spinner and a label, centred. Its visible
     * height is set directly; at 0 its content is gone so it takes no room, even as a list row.
     */
    static final class LoadingStrip extends FrameLayout {
        private final LinearLayout mContent;
        private final ProgressBar mProgress;
        private final TextView mLabel;
        private final String mPullLabel;
        private final int mFullHeight;

        LoadingStrip(Context context, String pullLabel, int fullHeight, int contentGravity) {
            super(context);
            mPullLabel = pullLabel;
            mFullHeight = fullHeight;
            mContent = new LinearLayout(context);
            mContent.setOrientation(HORIZONTAL);
            mContent.setGravity(Gravity.CENTER);
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mLabel = new TextView(context);
            mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mLabel.setPadding(fullHeight / 6, 0, 0, 0);
            mContent.addView(mProgress, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mContent.addView(mLabel, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    fullHeight, contentGravity));
            showPull(0, false);
        }

        /** Shows height pixels of the strip (0 hides it); refreshing shows the spinner. */
        void showPull(int height, boolean refreshing) {
            mProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
            if (refreshing) {
                mLabel.setText("正在刷新...");
            } else {
                mLabel.setText(height >= mFullHeight ? "松开刷新" : mPullLabel);
            }
            mContent.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
            ViewGroup.LayoutParams lp = getLayoutParams();
            int wanted = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wanted);
                setLayoutParams(lp);
            } else if (lp.height != wanted) {
                lp.height = wanted;
                setLayoutParams(lp);
            }
        }
    }
}
