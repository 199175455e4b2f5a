package com.dravivan.app.personalcenter;

import android.content.Context;
import android.util.AttributeSet;

import com.dravivan.commonlibs.widget.MaxGridView;

/**
 * The photo grid of the school application form: it sits inside the form's scroll view, so it is
 * as high as all its rows and does not scroll by itself.
 */
public class ScroolViewGridView extends MaxGridView {

    public ScroolViewGridView(Context context) {
        super(context);
    }

    public ScroolViewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScroolViewGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
