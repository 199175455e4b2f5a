/*
 * Holds two TextViews stacked vertically: the content, and a toggle below it. setText lifts the
 * line limit and posts measureText, which runs after layout and sets longText from the real line
 * count. apply then turns longText, expand and maxLines into the toggle's visibility and label and
 * the content's line limit. Every change goes through apply, so the views stay in step with these
 * three fields.
 */
package com.dravivan.commonlibs.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text that shows its first lines (4 by default, see setMaxCollapsedLines)
 * with a "全文" toggle below when it is longer; the toggle expands it and becomes "收起".
 * The listener hears each change the user makes.
 */
public class ExpandTextView extends LinearLayout {
    public static final int DEFAULT_MAX_LINES = 4;

    /** Hears the user expand (true) or collapse (false) the text. */
    public interface ExpandStatusListener {
        void statusChange(boolean isExpand);
    }

    private final TextView contentText;
    private final TextView toggleText;
    private int maxLines = DEFAULT_MAX_LINES;
    /**
     * expand is kept across setText, so new long text opens expanded if the previous text was
     * expanded.
     */
    private boolean expand;
    /**
     * True when the content has more lines than maxLines; it is false after each setText until
     * measureText runs.
     */
    private boolean longText;
    private ExpandStatusListener listener;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentText = new TextView(context);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentText.setTextColor(Color.parseColor("#333333"));
        contentText.setLineSpacing(0, 1.2f);
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleText = new TextView(context);
        toggleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        toggleText.setTextColor(Color.parseColor("#3F7FD9"));
        toggleText.setPadding(0, dp(4), 0, dp(4));
        toggleText.setVisibility(GONE);
        toggleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user's tap reaches the listener; a call to setExpand from code does not
                // notify it.
                setExpand(!expand);
                if (listener != null) {
                    listener.statusChange(expand);
                }
            }
        });
        addView(toggleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        apply();
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setText(CharSequence text) {
        contentText.setText(text);
        // The line count is known only after layout with no limit: decide on the toggle then.
        longText = false;
        // The limit is lifted so that the posted measure counts every line, not only the collapsed
        // ones.
        contentText.setMaxLines(Integer.MAX_VALUE);
        toggleText.setVisibility(GONE);
        post(new Runnable() {
            @Override
            public void run() {
                measureText();
            }
        });
    }

    private void measureText() {
        if (contentText.getLayout() != null) {
            // With maxLines at 4, a text of 6 lines counts as long and gets the toggle, while a
            // text of exactly 4 lines does not.
            longText = contentText.getLineCount() > maxLines;
        } else {
            // not laid out (hidden): guess from the length
            longText = contentText.getText().length() > maxLines * 20;
        }
        apply();
    }

    public CharSequence getText() {
        return contentText.getText();
    }

    public void setMaxCollapsedLines(int lines) {
        // Values below 1 become 1, and setText runs again so the text is measured against the new
        // limit.
        maxLines = Math.max(1, lines);
        setText(contentText.getText());
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
        apply();
    }

    public void setExpandStatusListener(ExpandStatusListener listener) {
        this.listener = listener;
    }

    public TextView getContentView() {
        return contentText;
    }

    private void apply() {
        if (longText) {
            toggleText.setVisibility(VISIBLE);
            toggleText.setText(expand ? "收起" : "全文");
            // When collapsed, the content is cut at maxLines and ends with the ellipsis set in the
            // constructor.
            contentText.setMaxLines(expand ? Integer.MAX_VALUE : maxLines);
        } else {
            toggleText.setVisibility(GONE);
            contentText.setMaxLines(Integer.MAX_VALUE);
        }
    }
}
