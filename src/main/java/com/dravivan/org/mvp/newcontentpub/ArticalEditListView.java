/*
 * List view for editing an article that stretches a header image when the user pulls down past the
 * top and springs it back when the finger lifts. It also shows a fixed buttons bar once the list
 * has scrolled past the header's height. A scroll listener records the height and top of each item
 * seen as the first visible one, and sums those records to estimate the vertical scroll offset.
 * The host must call setParallaxView before touch events arrive, and may call setButtonsBar to
 * enable the bar toggling.
 */
package com.dravivan.org.mvp.newcontentpub;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nineoldandroids.animation.ValueAnimator;

public class ArticalEditListView extends DynamicListView {
    private static final String TAG = ArticalEditListView.class.getSimpleName();


    /**
     * Size and position of an item at the moment it was the first visible one, keyed by adapter
     * position in recordSp.
     */
    class ItemRecod {
        int height = 0;
        int top = 0;
    }

    public ArticalEditListView(Context context) {
        this(context, null);
    }

    public ArticalEditListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticalEditListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOnScrollListener(new AbsListView.OnScrollListener() {

            private SparseArray recordSp = new SparseArray(0);
            int currentfirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Saved so getScrollY knows how many earlier items to sum.
                currentfirstVisibleItem = firstVisibleItem;

                // Child 0 is the first visible item's view; it is null while the list has no
                // children, and then nothing is recorded.
                View firstView = view.getChildAt(0);

                if (null != firstView) {
                    ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (null == itemRecord) {
                        itemRecord = new ItemRecod();
                    }
                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    // SparseArray.append stores or replaces the entry for this position, so each
                    // record keeps its latest height and top.
                    recordSp.append(firstVisibleItem, itemRecord);

                    // the buttons bar only shows once the list has scrolled past the header image height
                    if (getScrollY() < dp2px(getContext(), DEFAULT_IMAGEVIEW_HEIGHT)) {
                        hideButtonsBar();
                    } else {
                        showButtonsBar();
                    }
                }
            }

            // Estimates the scroll offset as the sum of recorded heights above the first visible
            // item minus that item's top. For example, heights 300 and 100 at positions 0 and 1
            // with top -40 at position 2 give 400 + 40 = 440 px. Positions never recorded add
            // nothing and are only logged.
            private int getScrollY() {
                int height = 0;
                for (int i = 0; i < currentfirstVisibleItem; i++) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                    if (null != itemRecod) {
                        height += itemRecod.height;
                    } else {
                        YLog.d("currentfirstVisibleItem:" + currentfirstVisibleItem + " i:" + i);
                    }
                }

                ItemRecod itemRecod = (ItemRecod) recordSp.get(currentfirstVisibleItem);
                if (null == itemRecod) {
                    // With no record, the first item's top counts as 0.
                    itemRecod = new ItemRecod();
                }
                return height - itemRecod.top;
            }
        });
    }

    private void showButtonsBar() {
        if (null != fixButtonsBar) {
            fixButtonsBar.setVisibility(VISIBLE);
        }
    }

    private void hideButtonsBar() {
        if (null != fixButtonsBar) {
            fixButtonsBar.setVisibility(GONE);
        }
    }

    private View titleContainer;
    private View fixButtonsBar;

    public void setTitleContainer(View titleContainer) {
        this.titleContainer = titleContainer;
    }

    public void setButtonsBar(View fixButtonsBar) {
        this.fixButtonsBar = fixButtonsBar;
    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating; 200 dp at
     * density 2.0 gives 400.5, then 400.
     */
    public int dp2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    private void changeTitleAlpha(int scrollY) {
        if (null != titleContainer) {
            int originalColor = 0xFF1AB3F2;
            if (scrollY >= dp2px(getContext(), 60)) {
                titleContainer.setBackgroundColor(originalColor);
            } else if (scrollY > 0) {
                titleContainer.findViewById(R.id.txt_title).setVisibility(VISIBLE);
                double p = ((double) scrollY) / dp2px(getContext(), 60);
                int nowColor = Color.argb((int) (255 * p), 26, 179, 242);
                titleContainer.setBackgroundColor(nowColor);
            } else {
                titleContainer.setBackgroundColor(0x001AB3F2);
                titleContainer.findViewById(R.id.txt_title).setVisibility(GONE);
            }
        }
    }


    /**
     * Share of each pull distance that is added to the header image height.
     */
    public static final float FACTOR = 0.6f;
    private static final int DEFAULT_IMAGEVIEW_HEIGHT = 200;
    private static final int IMAGE_MAX_HEIGHT = 1000;
    private static final int TITLE_FULL_SCROLLY = 60;

    private ImageView mImage;
    private int mOriginalHeight; // ImageView控件原始高度


    public void setParallaxView(ImageView v) {
        this.mImage = v;
        // The spring-back target is 200 dp in pixels, not the image's height at the time of the
        // call.
        mOriginalHeight = dp2px(getContext(), DEFAULT_IMAGEVIEW_HEIGHT);

    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                   int maxOverScrollY, boolean isTouchEvent) {
        // A negative deltaY from a touch means the finger is pulling down beyond the top of the
        // list.
        if (isTouchEvent && deltaY < 0) { // 仅处理手指触摸滑动情况
            // 根据deltaY动态计算ImageView新高度
            if (mImage.getHeight() <= dp2px(getContext(), IMAGE_MAX_HEIGHT)) {
                int newHeight = (int) (mImage.getHeight() + Math.abs(deltaY
                        * FACTOR));
                mImage.getLayoutParams().height = newHeight;
                mImage.requestLayout();
            }
        }
        // The image resize comes on top of normal over-scroll handling, which still runs through
        // the super call.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 监听手指抬起事件，使ImageView高度回缩到初始高度
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Every finger lift or cancel animates back to mOriginalHeight, even when nothing
                // was stretched.
                valueAnimator(mImage.getHeight(), mOriginalHeight);
                break;
        }

        return super.onTouchEvent(ev);
    }

    private void valueAnimator(final int startHeight, final int endHeight) {
        // ofInt(1) only drives the timing. The heights come from evaluate using the animated
        // fraction, so over 300 ms the height decelerates from startHeight to endHeight.
        ValueAnimator mValueAnim = ValueAnimator.ofInt(1);
        mValueAnim.setInterpolator(new DecelerateInterpolator());
        mValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator mAnim) {
                float fraction = mAnim.getAnimatedFraction();
                Integer newHeight = evaluate(fraction, startHeight, endHeight);

                // 根据属性动画的过渡值，设置ImageView的新高度
                mImage.getLayoutParams().height = newHeight;
                mImage.requestLayout();
            }
        });
        mValueAnim.setDuration(300);
        mValueAnim.start();
    }

    /**
     * 根据进度计算高度过渡值
     */
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int startInt = startValue;
        return (int) (startInt + fraction * (endValue - startInt));
    }


}
