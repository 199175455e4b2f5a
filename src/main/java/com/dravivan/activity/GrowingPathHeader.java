package com.dravivan.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dravivan.classuilib.R;

/**
 * Header of a growth album (GrowingPathActivity): back, the student's name (a switch when the
 * parent has several), the student's age, "edit birthday" and "publish". AddViewGrowingPathAdapter
 * binds its views (tv_name, tv_old, iv_finsh, iv_pub, iv_edit).
 */
public class GrowingPathHeader extends FrameLayout {

    public GrowingPathHeader(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.header_growing_path, this, true);
    }
}
