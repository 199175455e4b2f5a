package com.dravivan.org.articaledit.customviews.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dravivan.org.R;

/**
 * A "+" button (id fab_expand_menu_button, the first child) with a row of actions (the children
 * given in the layout, moved into one row) that shows only while the menu is expanded; each
 * action keeps the visibility its owner gives it. The owner may set the "+" button's click
 * listener and call {@link #toggle()}; the "+" button's parent is this menu.
 */
public class FloatingActionsMenu extends LinearLayout {
    private FloatingActionButton mAddButton;
    private LinearLayout mActions;
    private boolean mExpanded;

    public FloatingActionsMenu(Context context) {
        super(context);
        init(context);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mAddButton = new FloatingActionButton(context);
        mAddButton.setId(R.id.fab_expand_menu_button);
        mAddButton.setImageResource(android.R.drawable.ic_input_add);
        mAddButton.setContentDescription("+");
        addView(mAddButton, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mActions = new LinearLayout(getContext());
        mActions.setOrientation(HORIZONTAL);
        while (getChildCount() > 1) {
            View child = getChildAt(1);
            removeViewAt(1);
            mActions.addView(child);
        }
        addView(mActions, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        applyState();
    }

    public FloatingActionButton getAddButton() {
        return mAddButton;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void expand() {
        mExpanded = true;
        applyState();
    }

    public void collapse() {
        mExpanded = false;
        applyState();
    }

    public void expandImmediately() {
        expand();
    }

    public void collapseImmediately() {
        collapse();
    }

    public void toggle() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void applyState() {
        if (mActions != null) {
            mActions.setVisibility(mExpanded ? VISIBLE : GONE);
        }
        mAddButton.setRotation(mExpanded ? 45f : 0f);
    }
}
