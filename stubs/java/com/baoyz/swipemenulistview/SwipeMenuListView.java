/*
 * Stand-in for SwipeMenuListView of baoyz's SwipeMenuListView library, which can't be had here.
 * Written from the app's calls.
 *
 * A plain ListView whose adapter is wrapped so that each row is the app's row view plus a menu of
 * buttons built by the SwipeMenuCreator (built when the row is first swiped or opened). Swiping a
 * row horizontally (leftwards with DIRECTION_LEFT, the menu then sits at the right edge) slides the
 * menu in; released past half its width it stays open. A long press opens it too, unless an
 * OnItemLongClickListener set by the app consumes the long press (returns true). Only one row is
 * open at a time; touching elsewhere, or tapping the open row, closes it. Tapping a button calls
 * OnMenuItemClickListener with the row's adapter position (the data index; header rows are not
 * counted) and the button's index; returning false closes the menu.
 */
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * Only what the app calls is here: the library's smoothOpenMenu, setOnSwipeListener,
 * setOnMenuStateChangeListener and the open and close interpolator setters are absent.
 */
public class SwipeMenuListView extends ListView {

    /** Rows are swiped to the left; the menu sits at the right edge. */
    public static final int DIRECTION_LEFT = 1;
    /** Rows are swiped to the right; the menu sits at the left edge. */
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        /**
         * @param position adapter position of the row (its data index)
         * @param index    index of the button, in the order the creator added them
         * @return false to close the menu, true to leave it open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Opening and closing always animate for this fixed time with the default interpolator. The
     * library scrolls rows with a Scroller, whose open and close interpolators the app can set.
     */
    private static final long SETTLE_MS = 200;

    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnItemLongClickListener mAppLongClickListener;
    private int mDirection = DIRECTION_LEFT;

    private RowLayout mOpenRow;
    private RowLayout mTouchRow;
    private float mDownX;
    private float mDownY;
    private int mTouchStartOffset;
    private boolean mSwiping;
    private boolean mVerticalLocked;
    private boolean mSwallowGesture;
    private boolean mCloseOnTap;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Opening the menu on a long press is this stub's own behaviour; the library's list opens
        // a row's menu only by swiping. The app's listener still runs first and can keep the menu
        // closed by returning true.
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAppLongClickListener != null
                        && mAppLongClickListener.onItemLongClick(parent, view, position, id)) {
                    return true;
                }
                if (view instanceof RowLayout && mMenuCreator != null) {
                    RowLayout row = (RowLayout) view;
                    row.ensureMenu();
                    if (row.hasMenu()) {
                        openRow(row);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
        // Unlike the library, setting a creator here also closes any open row. Rows rebuild their
        // menus from the new creator on their next swipe or long press.
        closeOpenRow(false);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /** DIRECTION_LEFT or DIRECTION_RIGHT. */
    public void setSwipeDirection(int direction) {
        closeOpenRow(false);
        // Any value other than DIRECTION_RIGHT becomes DIRECTION_LEFT here, and any open row is
        // closed first, whereas the library stores the value as given.
        mDirection = direction == DIRECTION_RIGHT ? DIRECTION_RIGHT : DIRECTION_LEFT;
    }

    /** The app's long-press listener runs first; returning true keeps the menu closed. */
    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mAppLongClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    // ---- opening and closing ----

    private void openRow(RowLayout row) {
        if (mOpenRow != null && mOpenRow != row) {
            mOpenRow.settleTo(0, true);
        }
        row.ensureMenu();
        mOpenRow = row;
        row.settleTo(row.getMenuWidth(), true);
    }

    private void closeOpenRow(boolean animate) {
        if (mOpenRow != null) {
            mOpenRow.settleTo(0, animate);
            mOpenRow = null;
        }
    }

    // ---- touch handling ----

    private RowLayout rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof RowLayout ? (RowLayout) child : null;
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mVerticalLocked = false;
        mSwallowGesture = false;
        mCloseOnTap = false;
        mTouchRow = rowAt(mDownX, mDownY);
        if (mOpenRow != null) {
            if (mTouchRow != mOpenRow) {
                // A touch anywhere else only closes the open row.
                closeOpenRow(true);
                mSwallowGesture = true;
            } else if (!mOpenRow.isInMenu(mDownX - mOpenRow.getLeft())) {
                // On the open row's content: a swipe moves it, a tap closes it.
                mCloseOnTap = true;
            }
        }
        mTouchStartOffset = mTouchRow != null ? mTouchRow.getOffset() : 0;
    }

    /** Starts a swipe when the finger has moved far enough, and more sideways than up or down. */
    private boolean maybeStartSwipe(MotionEvent ev) {
        if (mSwiping || mVerticalLocked || mTouchRow == null || mMenuCreator == null) {
            return mSwiping;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        if (dy > mTouchSlop && dy >= dx) {
            mVerticalLocked = true;
            return false;
        }
        if (dx > mTouchSlop && dx > dy) {
            mTouchRow.ensureMenu();
            if (!mTouchRow.hasMenu()) {
                mVerticalLocked = true;
                return false;
            }
            if (mOpenRow != null && mOpenRow != mTouchRow) {
                closeOpenRow(true);
            }
            mSwiping = true;
            mCloseOnTap = false;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mSwiping;
    }

    private void trackSwipe(MotionEvent ev) {
        float moved = mDirection == DIRECTION_LEFT ? mDownX - ev.getX() : ev.getX() - mDownX;
        mTouchRow.setOffset(mTouchStartOffset + Math.round(moved));
    }

    private void endSwipe() {
        mSwiping = false;
        RowLayout row = mTouchRow;
        // Only the distance decides here: with a 200-pixel menu, an offset of 101 opens and 100
        // closes. The library also opens or closes a row on a fast fling shorter than half the
        // menu.
        if (row.getOffset() > row.getMenuWidth() / 2) {
            mOpenRow = row;
            row.settleTo(row.getMenuWidth(), true);
        } else {
            if (mOpenRow == row) {
                mOpenRow = null;
            }
            row.settleTo(0, true);
        }
    }

    private void cancelSuperTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                if (mSwallowGesture) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwallowGesture || maybeStartSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mSwallowGesture) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwallowGesture) {
                    return true;
                }
                if (!mSwiping && maybeStartSwipe(ev)) {
                    // The list must not scroll or click for this gesture any more.
                    cancelSuperTouch(ev);
                }
                if (mSwiping) {
                    trackSwipe(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwallowGesture) {
                    mSwallowGesture = false;
                    return true;
                }
                if (mSwiping) {
                    endSwipe();
                    return true;
                }
                if (mCloseOnTap && !mVerticalLocked) {
                    mCloseOnTap = false;
                    closeOpenRow(true);
                    cancelSuperTouch(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    // ---- the wrapping adapter ----

    private final class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row;
            if (convertView instanceof RowLayout) {
                row = (RowLayout) convertView;
                // The library closes the reused row's menu on every getView. This stub leaves it
                // open when the same position is bound again and closes it only when the view now
                // shows another position.
                if (row.mPosition != position) {
                    // Now showing another row: its menu starts closed.
                    if (row == mOpenRow) {
                        mOpenRow = null;
                    }
                    row.settleTo(0, false);
                }
                View content = mAdapter.getView(position, row.getContent(), parent);
                row.setContent(content);
            } else {
                row = new RowLayout(getContext());
                row.setContent(mAdapter.getView(position, null, parent));
            }
            row.mPosition = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    // ---- one row: the app's view with the menu beside it ----

    private final class RowLayout extends ViewGroup {
        int mPosition;
        private View mContent;
        private LinearLayout mMenuView;
        private SwipeMenu mMenu;
        private SwipeMenuCreator mBuiltWith;
        private int mMenuWidth;
        private int mOffset;
        private int mBuiltForDirection;
        private ValueAnimator mAnimator;

        RowLayout(Context context) {
            super(context);
        }

        View getContent() {
            return mContent;
        }

        void setContent(View content) {
            if (content == mContent) {
                return;
            }
            if (mContent != null) {
                removeView(mContent);
            }
            mContent = content;
            if (content != null) {
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                addView(content, 0);
            }
        }

        boolean hasMenu() {
            return mMenu != null && !mMenu.getItems().isEmpty();
        }

        int getMenuWidth() {
            return mMenuWidth;
        }

        int getOffset() {
            return mOffset;
        }

        /** Builds the menu from the current creator, unless already built from it. */
        void ensureMenu() {
            // The library builds each row's menu in getView when the row view is first made,
            // tagging it with the row's view type. Here the menu has no view type and is built
            // only at the first swipe or long press, and again whenever the creator or the
            // direction has changed.
            if (mMenu != null && mBuiltWith == mMenuCreator && mBuiltForDirection == mDirection) {
                return;
            }
            if (mMenuView != null) {
                removeView(mMenuView);
            }
            mMenu = new SwipeMenu(getContext());
            mBuiltWith = mMenuCreator;
            mBuiltForDirection = mDirection;
            if (mMenuCreator != null) {
                mMenuCreator.create(mMenu);
            }
            mMenuView = new LinearLayout(getContext());
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            mMenuWidth = 0;
            List<SwipeMenuItem> items = mMenu.getItems();
            for (int i = 0; i < items.size(); i++) {
                View button = buildButton(items.get(i), i);
                mMenuView.addView(button);
                mMenuWidth += ((LinearLayout.LayoutParams) button.getLayoutParams()).width;
            }
            addView(mMenuView);
        }

        private View buildButton(SwipeMenuItem item, final int index) {
            Context context = getContext();
            LinearLayout button = new LinearLayout(context);
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            button.setLayoutParams(new LinearLayout.LayoutParams(Math.max(0, item.getWidth()),
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Drawable background = item.getBackground();
            if (background != null) {
                button.setBackground(background);
            }
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(item.getIcon());
                button.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (item.getTitle() != null && item.getTitle().length() > 0) {
                TextView title = new TextView(context);
                title.setText(item.getTitle());
                title.setGravity(Gravity.CENTER);
                if (item.getTitleSize() > 0) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                if (item.hasTitleColor()) {
                    title.setTextColor(item.getTitleColor());
                }
                button.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            button.setClickable(true);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean keepOpen = mOnMenuItemClickListener != null
                            && mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                    if (!keepOpen) {
                        if (mOpenRow == RowLayout.this) {
                            mOpenRow = null;
                        }
                        settleTo(0, true);
                    }
                }
            });
            return button;
        }

        /** True when x (in this row's coordinates) falls on the visible part of the menu. */
        boolean isInMenu(float x) {
            if (mOffset <= 0) {
                return false;
            }
            return mBuiltForDirection == DIRECTION_LEFT ? x >= getWidth() - mOffset : x <= mOffset;
        }

        /** Shows offset pixels of the menu (clamped to 0..menu width). */
        void setOffset(int offset) {
            mOffset = Math.max(0, Math.min(offset, mMenuWidth));
            scrollTo(mBuiltForDirection == DIRECTION_RIGHT ? -mOffset : mOffset, 0);
        }

        void settleTo(int offset, boolean animate) {
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
            if (!animate || mOffset == offset) {
                setOffset(offset);
                return;
            }
            mAnimator = ValueAnimator.ofInt(mOffset, offset);
            mAnimator.setDuration(SETTLE_MS);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Integer) animation.getAnimatedValue());
                }
            });
            mAnimator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (mContent != null) {
                ViewGroup.LayoutParams lp = mContent.getLayoutParams();
                int lpWidth = lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT;
                int lpHeight = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
                mContent.measure(getChildMeasureSpec(widthMeasureSpec, 0, lpWidth),
                        getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
                height = mContent.getMeasuredHeight();
                if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                    width = mContent.getMeasuredWidth();
                }
            }
            if (mMenuView != null) {
                mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            if (mContent != null) {
                mContent.layout(0, 0, width, height);
            }
            if (mMenuView != null) {
                if (mBuiltForDirection == DIRECTION_RIGHT) {
                    mMenuView.layout(-mMenuWidth, 0, 0, height);
                } else {
                    mMenuView.layout(width, 0, width + mMenuWidth, height);
                }
            }
        }
    }
}
