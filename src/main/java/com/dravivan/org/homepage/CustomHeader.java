package com.dravivan.org.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dravivan.org.R;

/**
 * The header of the customization build's custom feed: a banner and five entries (school
 * introduction, notices, hygiene, colourful home, family education), bound by
 * AddCustomHeadViewAdapter.
 */
public class CustomHeader extends LinearLayout {
    public CustomHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.custom_home_header, this, true);
    }
}
