/*
 * Extends DynamicListView so that pulling down past the top stretches a header image, which then
 * springs back to its original height on release. A scroll listener records the height and top of
 * each first-visible row in a SparseArray keyed by position, then sums the recorded heights above
 * the current first row to estimate how far the list has scrolled. That estimate shows or hides an
 * optional buttons bar. setParallaxView must be called before touch events arrive, because
 * overScrollBy and onTouchEvent both read mImage. The title container and buttons bar are
 * optional, and null views are skipped.
 */
package com.dravivan.org.articaledit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nineoldandroids.animation.ValueAnimator;

@Deprecated
public class PublishEditListView extends DynamicListView {
    private static final String TAG =  PublishEditListView.class.getSimpleName() ;
    //拉伸要求的高度
    private static final int IMAGE_MAX_HEIGHT = 1000;
    //没有放大的高度
    private static final int DEFAULT_IMAGEVIEW_HEIGHT = 200;
    /**
     * The share of each over-scroll step added to the image height, so a 50 px pull grows it by 40
     * px.
     */
    public  static final float FACTOR = 0.8f;
    private ImageView mImage;

    private View titleContainer;
    private View fixButtonsBar;
    // 在调用onTouchEvent()之前记录初始高度
    private int mOriginalHeight;
    /**
     * Scroll distance in dp over which changeTitleAlpha fades the title background from
     * transparent to opaque.
     */
    private static final int TITLE_FULL_SCROLLY = 60;

    public PublishEditListView(final Context context) {
        this(context, null);
    }

    public PublishEditListView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublishEditListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // record item heights and tops to compute the list's scroll y
        setOnScrollListener(new OnScrollListener() {
            // Maps an adapter position to the last recorded height and top for that row, so rows
            // scrolled past can still be summed.
            private SparseArray recordSp = new SparseArray(0);
            int currentfirstVisibleItem = 0;

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Only the first visible row is measured on each callback, so a row gets a record only
            // once it has been the first visible row.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentfirstVisibleItem = firstVisibleItem;
                View firstView = view.getChildAt(0);
                if (null != firstView) {
                    ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (null == itemRecord) {
                        itemRecord = new ItemRecod();
                    }
                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    recordSp.append(firstVisibleItem, itemRecord);

                    // This calls the listener's own getScrollY defined below, not View.getScrollY,
                    // because the inner method shadows the outer one.
                    if (getScrollY() < dp2px(getContext(), DEFAULT_IMAGEVIEW_HEIGHT)) {
                        hideButtonsBar();
                    } else {
                        showButtonsBar();
                    }
                }
            }

            /**
             * get view scroll y
             * @return top position
             */
            private int getScrollY() {
                // Adds the heights of all recorded rows above the first visible one, then
                // subtracts its top, which is zero or negative. For example, rows 0 and 1 recorded
                // at 150 px each, with row 2 first and its top at -30, gives 300 + 30 = 330. Rows
                // without a record are logged and count as 0, so the estimate is low until they
                // have been measured.
                int height = 0;
                for (int i = 0; i < currentfirstVisibleItem; i++) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                    if (itemRecod != null) {
                        height += itemRecod.height;
                    }else {
                        YLog.d(TAG,"currentfirstVisibleItem:"+currentfirstVisibleItem+" i:"+i);
                    }
                }

                // With no record yet, a fresh ItemRecod with top 0 is used.
                ItemRecod itemRecod = (ItemRecod) recordSp.get(currentfirstVisibleItem);
                if (itemRecod == null) {
                    itemRecod = new ItemRecod();
                }
                return height - itemRecod.top;
            }
        });

    }

    private void showButtonsBar() {
        if (fixButtonsBar != null) {
            fixButtonsBar.setVisibility(VISIBLE);
        }
    }

    private void hideButtonsBar() {
        if (fixButtonsBar != null) {
            fixButtonsBar.setVisibility(GONE);
        }
    }

    /**
     * record Item height ,top in oder to get Listview scrolly
     */
    class ItemRecod {
        int height = 0;
        int top = 0;
    }

    public void setTitleContainer(View titleContainer) {
        this.titleContainer = titleContainer;
    }

    public void setButtonsBar(View fixButtonsBar) {
        this.fixButtonsBar = fixButtonsBar;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, at density 2.0,
     * 200 dp becomes 400 px.
     */
    public int dp2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Below zero the title text is hidden. From zero up to the 60 dp threshold, the background
     * alpha grows linearly with top. At or beyond the threshold, the fixed colour is applied.
     */
    private void changeTitleAlpha(int top) {
        if (titleContainer != null) {
            int originalColor = -15027214;
            if (top >= dp2px(getContext(), TITLE_FULL_SCROLLY)) {
                titleContainer.setBackgroundColor(originalColor);
            } else if (top > 0) {
                (titleContainer.findViewById(R.id.txt_title)).setVisibility(View.VISIBLE);
                // p runs from 0 to 1 across the threshold, so halfway gives an alpha of (int)(0.5
                // * 255) = 127 over the colour 26,179,242.
                double p = (double) top / (double) dp2px(getContext(), TITLE_FULL_SCROLLY);
                int nowColor = Color.argb((int) (p* 255), 26, 179, 242);
                titleContainer.setBackgroundColor(nowColor);
            } else {
                titleContainer.setBackgroundColor(1750002);
                (titleContainer.findViewById(R.id.txt_title)).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置图片视差效果
     *
     * @param mImage  视差的图片控件
     */
    public void setParallaxView(ImageView mImage) {
        // The original height is taken from the 200 dp constant, not from the image's current
        // layout, and it is the height that release animates back to.
        this.mImage = mImage;
        // 获得imageView原始的高度值
        mOriginalHeight = dp2px(getContext(), DEFAULT_IMAGEVIEW_HEIGHT);
    }
    // ------------------- 主要代码 ----------------------

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                   int maxOverScrollY, boolean isTouchEvent) {
        // 这里对3个不同的值做了大小验证(极值控制)
        if (isTouchEvent && deltaY < 0 && mImage.getHeight() <= dp2px(getContext(), IMAGE_MAX_HEIGHT)) {
                // deltaY is negative when the user pulls down past the top. The size check uses
                // the height before this step is added, so the image can grow by one step beyond
                // the cap. For example, a 400 px image with deltaY -50 becomes 400 + 40 = 440.
                int newHeight =  (int)(mImage.getHeight() + Math.abs(deltaY * FACTOR));
                mImage.getLayoutParams().height = newHeight;
                mImage.requestLayout();
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Release or cancel animates the image back even if it was never stretched; when it
            // already has the original height, start and end are equal and nothing visible
            // changes.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel the image animates from its current height back to the original
                // height.
                valueAnimator(mImage.getHeight(), mOriginalHeight);
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 添加属性动画
     *
     * @param currentHeight 当前高度
     * @param endHeight     将要达到的高度
     */
    private void valueAnimator(int currentHeight, final int endHeight) {
        // 属性动画
        final int startHeight = currentHeight;
        // The animator's own value is never read; it only drives the fraction, and evaluate maps
        // that fraction onto the height range.
        ValueAnimator mValueAnim = ValueAnimator.ofInt(1);
        mValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator mAnim) {
                // With the overshoot interpolator the fraction briefly exceeds 1, so the height
                // passes the end value before settling on it.
                float fraction = mAnim.getAnimatedFraction();
                Integer newHeight = evaluate(fraction, startHeight, endHeight);
                mImage.getLayoutParams().height = newHeight;
                mImage.requestLayout();
            }
        });
        // 500 ms with overshoot gives the spring-back effect; for example, with start 400 and end
        // 200, a fraction of 1.1 gives 180 before it settles at 200.
        mValueAnim.setInterpolator(new OvershootInterpolator());
        mValueAnim.setDuration(500);
        mValueAnim.start();
    }

    /**
     * Linear interpolation truncated to an int. For example, a fraction of 0.25 from 400 to 200
     * gives 350.
     */
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int startInt = startValue;
        return (int) (startInt + fraction * (endValue - startInt));
    }
}
