package com.dravivan.commonlibs.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.commonlibs.R;

/**
 * Drives a screen's title bar: left icon or text, centred title, right text or icon. The bar is
 * the views of layout common_title_bar found inside the given container; an empty container
 * (a bare title_container) is filled with that layout first.
 * <p>
 * Clicks reach listeners with the clicked part as the view: left_img_event_layout,
 * left_txt_event_layout, right_txt_event_layout or right_img_event_layout.
 */
public class TitleModule {
    private final View mRoot;
    private final View mLeftImgLayout;
    private final View mLeftTxtLayout;
    private final View mRightTxtLayout;
    private final View mRightImgLayout;
    private final ImageView mLeftImg;
    private final TextView mLeftTxt;
    private final TextView mTitle;
    private final TextView mRightTxt;
    private final ImageView mRightImg;

    public TitleModule(View container) {
        if (container.findViewById(R.id.common_title_bar) == null && container instanceof ViewGroup) {
            LayoutInflater.from(container.getContext()).inflate(R.layout.common_title_bar, (ViewGroup) container, true);
        }
        mRoot = container.findViewById(R.id.common_title_bar);
        mLeftImgLayout = mRoot.findViewById(R.id.left_img_event_layout);
        mLeftTxtLayout = mRoot.findViewById(R.id.left_txt_event_layout);
        mRightTxtLayout = mRoot.findViewById(R.id.right_txt_event_layout);
        mRightImgLayout = mRoot.findViewById(R.id.right_img_event_layout);
        mLeftImg = (ImageView) mRoot.findViewById(R.id.common_title_left_img);
        mLeftTxt = (TextView) mRoot.findViewById(R.id.common_title_left_txt);
        mTitle = (TextView) mRoot.findViewById(R.id.common_title_text);
        mRightTxt = (TextView) mRoot.findViewById(R.id.common_title_right_txt);
        mRightImg = (ImageView) mRoot.findViewById(R.id.common_title_right_img);
        initActionMode(true, false, true, false, false);
    }

    /**
     * Which parts show: left icon, left text, title, right text, right icon.
     */
    public void initActionMode(boolean leftIcon, boolean leftText, boolean title, boolean rightText, boolean rightIcon) {
        show(mLeftImgLayout, leftIcon);
        show(mLeftTxtLayout, leftText);
        show(mTitle, title);
        show(mRightTxtLayout, rightText);
        show(mRightImgLayout, rightIcon);
    }

    public void setActionTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setActionTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setTitleBackground(int color) {
        mRoot.setBackgroundColor(color);
    }

    public void setActionLeftIcon(int resId) {
        mLeftImg.setImageResource(resId);
    }

    public void setActionLeftText(CharSequence text) {
        mLeftTxt.setText(text);
    }

    /** Sets the right icon and shows it (callers such as GroupChatActivity set it without showing it). */
    public void setActionRightIcon(int resId) {
        mRightImg.setImageResource(resId);
        show(mRightImgLayout, true);
    }

    /**
     * Sets the right text and shows it (PersonalDetailEdit, SelectChildActivity and others set it
     * without showing it; ShareFileFolderActivity hides it with showActionRightText(false) and
     * shows it again by setting it).
     */
    public void setActionRightText(CharSequence text) {
        mRightTxt.setText(text);
        show(mRightTxtLayout, true);
    }

    public void showActionLeftIcon(boolean show) {
        show(mLeftImgLayout, show);
    }

    public void showActionRightIcon(boolean show) {
        show(mRightImgLayout, show);
    }

    public void showActionRightText(boolean show) {
        show(mRightTxtLayout, show);
    }

    /**
     * Listener for the left icon and left text.
     */
    public void setLeftEvent(View.OnClickListener listener) {
        mLeftImgLayout.setOnClickListener(listener);
        mLeftTxtLayout.setOnClickListener(listener);
    }

    /**
     * Listener for the right text and right icon.
     */
    public void setRightEvent(View.OnClickListener listener) {
        mRightTxtLayout.setOnClickListener(listener);
        mRightImgLayout.setOnClickListener(listener);
    }

    /**
     * One listener for all four parts; it tells them apart by view id.
     */
    public void setEvent(View.OnClickListener listener) {
        setLeftEvent(listener);
        setRightEvent(listener);
    }

    private static void show(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
