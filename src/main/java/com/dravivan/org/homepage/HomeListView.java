/*
 * Home-page list that turns the first visible row and its top into a pixel scroll offset, then
 * fades a title bar in and swaps a buttons bar for a fixed copy from that offset. The scroll
 * listener set in the constructor stores one height-and-top record per position that becomes the
 * first visible row and adds up the stored heights on each scroll event. The title effect needs
 * setTitleContainer and the button swap needs setButtonsBar to be called first; with either view
 * unset, that helper does nothing.
 */
package com.dravivan.org.homepage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

/**
 * 首页 listview 主类
 */

public class HomeListView extends ListView {
    private static final String TAG = HomeListView.class.getSimpleName();

    private static final int TITLE_FULL_SCROLLY = 60;
    private static final int DEFAULT_HEAD_HEIGHT = 400;
    private static final int IMAGE_MAX_HEIGHT = 1000;
    private static final int FIXED_BUTTON_HEIGHT = 40;

    private View titleContainer, mButtonsBar,mFixedButton;
    public static final float FACTOR = 0.8f;
    private ImageView mImage;

    public HomeListView(Context context) {
        this(context, null);
    }

    public HomeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // All per-row records live in this anonymous listener, so replacing the scroll listener
        // discards the scroll history.
        this.setOnScrollListener(new OnScrollListener() {
            // Keyed by adapter position, so any header rows of the list take their own positions;
            // entries exist only for rows that were first visible.
            private SparseArray recordSp = new SparseArray(0);
            int currentfirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentfirstVisibleItem = firstVisibleItem;
                View firstView = view.getChildAt(0);
                // No child means nothing is laid out, and then neither the record nor the effects
                // are updated.
                if (null != firstView) {
                    ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (null == itemRecord) {
                        itemRecord = new ItemRecod();
                    }
                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    // The record is written before the offset is computed so that the current
                    // row's top is part of the result.
                    recordSp.append(firstVisibleItem, itemRecord);
                    // Both calls use the listener's private getScrollY, not the view's, because
                    // the inner class's own method is found first.
                    changeTitleAlpha(getScrollY());
                    showFixedButton(getScrollY());

                }

            }

            private int getScrollY() {
                int height = 0;
                // Rows that were never first visible, for instance after a fling past them, add no
                // height and are only logged.
                for (int i = 0; i < currentfirstVisibleItem; i++) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                    if (null != itemRecod) {
                        height += itemRecod.height;
                    } else {

                        YLog.d("currentfirstVisibleItem:" + currentfirstVisibleItem + " i:" + i);
                    }
                }
                ItemRecod itemRecod = (ItemRecod) recordSp.get(currentfirstVisibleItem);
                if (null == itemRecod ) {
                    itemRecod = new ItemRecod();
                }
                // top is zero or negative while a row slides out, so rows of 300 px and 250 px
                // above with a top of -40 give 590.
                return height - itemRecod.top;
            }
        });
    }

    public void setTitleContainer(View v) {
        titleContainer = v;
    }

    public int dp2px(Context ctx, int dpValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 60 dp at density 2.75 is 165.5, which casts to 165.
        return (int) (dpValue * scale + 0.5f);
    }

    private void changeTitleAlpha(int scrollY) {
        if (titleContainer != null) {
            int originalColor = 0xff1ab3f2;
            // At density 3 full colour starts at 180 px; a 45 px scroll gives p 0.25 and alpha 63.
            if (scrollY >= dp2px(this.getContext(), TITLE_FULL_SCROLLY)) {
                titleContainer.findViewById(R.id.txt_title).setVisibility(View.VISIBLE);
                titleContainer.setBackgroundColor(originalColor);
            } else if (scrollY > 0) {
                titleContainer.findViewById(R.id.txt_title).setVisibility(View.VISIBLE);
                double p = (double) scrollY / (double) dp2px(this.getContext(), TITLE_FULL_SCROLLY);
                int nowColor = Color.argb((int) (p * 255), 0x1a, 0xb3, 0xf2);
                titleContainer.setBackgroundColor(nowColor);
            } else {
                // This colour has a zero alpha byte, so the bar is transparent at the top, and
                // GONE removes the title from layout.
                titleContainer.setBackgroundColor(0x1ab3f2);
                titleContainer.findViewById(R.id.txt_title).setVisibility(View.GONE);
            }
        }
    }

    public void setParallaxView(ImageView image) {
        mImage = image;
        // Needs a drawable already on the image, because its intrinsic height is read straight
        // away.
        mOriginalHeight = mImage.getDrawable().getIntrinsicHeight();
    }

    private int mOriginalHeight;

    /**
     * Height and top in pixels of one row, taken when it was the first visible item.
     */
    class ItemRecod {
        int height = 0;
        int top = 0;

    }

    public void setButtonsBar(View buttonsBar,View fixedButton) {
        mButtonsBar = buttonsBar;
        mFixedButton = fixedButton;
    }

    /**
     * Switches to the fixed button once the scroll reaches 400 dp, and back to the buttons bar
     * when scrolled above that again. INVISIBLE keeps the bar's space in the layout.
     */
    private void showFixedButton(int scrollY){
        if(mButtonsBar!= null&&mFixedButton!=null){
            // At density 3 the 400 dp threshold is 1200 px, so the fixed button appears once the
            // rows scrolled past add up to that.
            if(scrollY>=dp2px(this.getContext(), DEFAULT_HEAD_HEIGHT)){//判断如果滑动过轮播图
                mButtonsBar.setVisibility(View.INVISIBLE);
                mFixedButton.setVisibility(View.VISIBLE);
            }else {
                mButtonsBar.setVisibility(View.VISIBLE);
                mFixedButton.setVisibility(View.GONE);
            }
        }
    }
}
