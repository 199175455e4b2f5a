/*
 * Stand-in for Banner of the youth Banner 1.x library, which can't be had here. Written from the
 * app's calls.
 *
 * A FrameLayout holding a ViewPager whose pages are ImageViews made and filled by the app's
 * ImageLoader, one per element of setImages, with a bar at the bottom carrying the page title
 * and/or an indicator (dots or "n/total") as the style asks. Pages loop in both directions; with
 * auto play on, the banner moves to the next page every delay while it is attached and not being
 * touched. A tap on a page calls OnBannerListener with the page's index in the image list.
 * The settings take effect on start().
 *
 * Style values (setBannerStyle): 0 no indicator, 1 dots, 2 number, 3 number and title,
 * 4 dots and title, 5 dots and title in one bar. Indicator gravity (setIndicatorGravity, used when
 * no title is shown): 5 left, 7 right, anything else centred.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a looping image carousel in a FrameLayout: start() reads the settings kept by the chained
 * setters, sets up the bottom bar, gives the ViewPager a PagesAdapter and, with more than one
 * image, jumps into the middle of the looped range. Each pager position maps to an image index as
 * position modulo the image count, and that index drives the page's ImageLoader call and its click
 * callback, while onPageSelected passes it to showPage to refresh the title, dots and number. Auto
 * play is one Runnable on a main-looper Handler that reposts itself while canAutoPlay holds; a
 * touch down or a detach cancels it, and a touch up or cancel or an attach reschedules it.
 */
public class Banner extends FrameLayout {

    private static final int STYLE_NONE = 0;
    private static final int STYLE_DOTS = 1;
    private static final int STYLE_NUMBER = 2;
    private static final int STYLE_NUMBER_TITLE = 3;
    private static final int STYLE_DOTS_TITLE = 4;
    private static final int STYLE_DOTS_TITLE_INSIDE = 5;
    private static final int GRAVITY_LEFT = 5;
    private static final int GRAVITY_RIGHT = 7;
    /** Copies of the image list the pager holds, so that it can loop in both directions. */
    private static final int LOOP_COPIES = 2000;

    private final ViewPager mPager;
    private final LinearLayout mBar;
    private final TextView mTitleView;
    private final LinearLayout mDots;
    private final TextView mNumberView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mStyle = STYLE_DOTS;
    private int mIndicatorGravity = 0;
    private ImageLoader mImageLoader;
    private final List<Object> mImages = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private boolean mAutoPlay = true;
    private int mDelayTime = 2000;
    private OnBannerListener mOnBannerListener;
    private boolean mStarted;
    private boolean mTouching;

    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (canAutoPlay()) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
                mHandler.postDelayed(this, mDelayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPager = new ViewPager(context);
        addView(mPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        int pad = dp(8);
        mBar = new LinearLayout(context);
        mBar.setOrientation(LinearLayout.HORIZONTAL);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setPadding(pad, pad / 2, pad, pad / 2);
        addView(mBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mBar.addView(mTitleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        mDots = new LinearLayout(context);
        mDots.setOrientation(LinearLayout.HORIZONTAL);
        mDots.setGravity(Gravity.CENTER_VERTICAL);
        mBar.addView(mDots, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mNumberView = new TextView(context);
        mNumberView.setTextColor(Color.WHITE);
        mNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mBar.addView(mNumberView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mBar.setVisibility(View.GONE);

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(toImageIndex(position));
            }
        });
    }

    public Banner setBannerStyle(int bannerStyle) {
        mStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        mImages.clear();
        if (images != null) {
            mImages.addAll(images);
        }
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        mTitles.clear();
        if (titles != null) {
            mTitles.addAll(titles);
        }
        return this;
    }

    /** The class is instantiated with its no-argument constructor. */
    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            mPager.setPageTransformer(true, transformer == null ? null : transformer.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't create page transformer " + transformer, e);
        }
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        mAutoPlay = isAutoPlay;
        return this;
    }

    /** Milliseconds between pages in auto play. */
    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner setIndicatorGravity(int type) {
        mIndicatorGravity = type;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mOnBannerListener = listener;
        return this;
    }

    /** Builds the pages and the bar from the settings so far and starts auto play. */
    public Banner start() {
        mHandler.removeCallbacks(mAutoPlayTask);
        mStarted = true;
        setUpBar();
        int count = mImages.size();
        mPager.setAdapter(new PagesAdapter());
        if (count > 1) {
            // The pager holds the image list 2000 times over and starts in the middle: with 3
            // images it starts at position 3000, and 3000 % 3 gives image 0, with 2999 pages
            // before it. The youth library instead wraps around with one extra page at each end.
            mPager.setCurrentItem(count * (LOOP_COPIES / 2), false);
        }
        showPage(0);
        scheduleAutoPlay();
        return this;
    }

    // ---- pages ----

    private int toImageIndex(int pagerPosition) {
        int count = mImages.size();
        return count == 0 ? 0 : pagerPosition % count;
    }

    private final class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int count = mImages.size();
            return count > 1 ? count * LOOP_COPIES : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = toImageIndex(position);
            Context context = getContext();
            ImageView imageView = mImageLoader != null ? mImageLoader.createImageView(context) : new ImageView(context);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (mImageLoader != null) {
                mImageLoader.displayImage(context, mImages.get(index), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnBannerListener != null) {
                        mOnBannerListener.OnBannerClick(index);
                    }
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    // ---- title and indicator ----

    private boolean showsTitle() {
        return mStyle == STYLE_NUMBER_TITLE || mStyle == STYLE_DOTS_TITLE || mStyle == STYLE_DOTS_TITLE_INSIDE;
    }

    private boolean showsDots() {
        return mStyle == STYLE_DOTS || mStyle == STYLE_DOTS_TITLE || mStyle == STYLE_DOTS_TITLE_INSIDE;
    }

    private boolean showsNumber() {
        return mStyle == STYLE_NUMBER || mStyle == STYLE_NUMBER_TITLE;
    }

    private void setUpBar() {
        int count = mImages.size();
        boolean title = showsTitle() && !mTitles.isEmpty();
        mTitleView.setVisibility(title ? View.VISIBLE : View.GONE);
        mBar.setBackgroundColor(title ? 0x44000000 : Color.TRANSPARENT);
        if (title) {
            mBar.setGravity(Gravity.CENTER_VERTICAL);
        } else if (mIndicatorGravity == GRAVITY_LEFT) {
            mBar.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else if (mIndicatorGravity == GRAVITY_RIGHT) {
            mBar.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            mBar.setGravity(Gravity.CENTER);
        }

        mDots.removeAllViews();
        boolean dots = showsDots() && count > 1;
        mDots.setVisibility(dots ? View.VISIBLE : View.GONE);
        if (dots) {
            int size = dp(6);
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = size / 2;
                lp.rightMargin = size / 2;
                mDots.addView(dot, lp);
            }
        }
        boolean number = showsNumber() && count > 0;
        mNumberView.setVisibility(number ? View.VISIBLE : View.GONE);
        mBar.setVisibility(title || dots || number ? View.VISIBLE : View.GONE);
    }

    private void showPage(int index) {
        int count = mImages.size();
        if (mTitleView.getVisibility() == View.VISIBLE) {
            mTitleView.setText(index < mTitles.size() ? mTitles.get(index) : "");
        }
        for (int i = 0; i < mDots.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // The dots are circles built in code, solid white for the current image and
            // translucent white for the others, where the youth library takes them from its
            // drawable resources.
            circle.setColor(i == index ? Color.WHITE : 0x88FFFFFF);
            mDots.getChildAt(i).setBackground(circle);
        }
        if (mNumberView.getVisibility() == View.VISIBLE) {
            mNumberView.setText((index + 1) + "/" + count);
        }
    }

    // ---- auto play ----

    private boolean canAutoPlay() {
        return mStarted && mAutoPlay && !mTouching && mImages.size() > 1 && isAttachedToWindow();
    }

    private void scheduleAutoPlay() {
        mHandler.removeCallbacks(mAutoPlayTask);
        if (canAutoPlay()) {
            mHandler.postDelayed(mAutoPlayTask, mDelayTime);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
            mHandler.removeCallbacks(mAutoPlayTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            scheduleAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mAutoPlayTask);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
