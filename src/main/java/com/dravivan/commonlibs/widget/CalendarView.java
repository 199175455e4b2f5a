/*
 * Builds a header row of weekday names and a 6 by 7 grid of TextViews once in init. render then
 * fills every cell from mMonth and records each cell's date in mDates, so a tap maps back to its
 * day through onDayClick. onDayClick updates mStart and mEnd and renders again, as does every
 * setter that changes the month, the mode or the selection.
 */
package com.dravivan.commonlibs.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A month grid (Sunday first, 6 weeks) to pick a day, or a range with setSelectMore(true) (first
 * tap the start, second tap the end). It opens on the current month; clickLeftMonth and
 * clickRightMonth move by a month (not before the month of setCalendarData) and return the new
 * "yyyy-MM", as getYearAndmonth does. Days of other months show grey and pick nothing.
 */
public class CalendarView extends LinearLayout {

    public interface OnItemClickListener {
        /** downDate: the day tapped; the range (more mode) from selectedStartDate to selectedEndDate. */
        void onItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Always the first day of the shown month with its time cleared; clearing matters because
     * before() and the range checks compare full instants.
     */
    private final Calendar mMonth = Calendar.getInstance();
    private Calendar mMin;
    private boolean mSelectMore;
    /**
     * The picked range, with both ends included; in more mode mEnd is null after the first tap,
     * and in single mode both ends hold the same day.
     */
    private Date mStart, mEnd;
    private OnItemClickListener mListener;
    /**
     * 42 cells, six weeks of seven, are enough for any month: a 31-day month that starts on a
     * Saturday spans exactly 6 rows.
     */
    private final TextView[] mCells = new TextView[42];
    private final Date[] mDates = new Date[42];

    public CalendarView(Context context) {
        super(context);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(mMonth);
        LinearLayout head = new LinearLayout(context);
        for (String w : WEEK) {
            TextView t = cell(context);
            t.setText(w);
            t.setTypeface(Typeface.DEFAULT_BOLD);
            head.addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(head);
        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                final int i = r * 7 + c;
                TextView t = cell(context);
                t.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayClick(i);
                    }
                });
                mCells[i] = t;
                row.addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row);
        }
        render();
    }

    private static TextView cell(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        t.setPadding(0, pad, 0, pad);
        return t;
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    public void setSelectMore(boolean selectMore) {
        mSelectMore = selectMore;
        mStart = mEnd = null;
        render();
    }

    public boolean isSelectMore() {
        return mSelectMore;
    }

    /** The earliest month that can be shown: the month of date. */
    public void setCalendarData(Date date) {
        mMin = Calendar.getInstance();
        mMin.setTime(date);
        mMin.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(mMin);
        // If the shown month is earlier than the new minimum it jumps forward to it; a later month
        // is kept.
        if (mMonth.before(mMin)) {
            mMonth.setTime(mMin.getTime());
        }
        render();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** The shown month as "yyyy-MM". */
    public String getYearAndmonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(mMonth.getTime());
    }

    /** Shows the month before (unless that is before setCalendarData's); returns getYearAndmonth. */
    public String clickLeftMonth() {
        Calendar prev = (Calendar) mMonth.clone();
        prev.add(Calendar.MONTH, -1);
        // This compares first-of-month dates, so moving back to the minimum month itself is
        // allowed and only a step past it is refused; in that case the returned text stays the
        // same.
        if (mMin == null || !prev.before(mMin)) {
            mMonth.setTime(prev.getTime());
            render();
        }
        return getYearAndmonth();
    }

    /** Shows the month after; returns getYearAndmonth. */
    public String clickRightMonth() {
        mMonth.add(Calendar.MONTH, 1);
        render();
        return getYearAndmonth();
    }

    private void onDayClick(int i) {
        Date d = mDates[i];
        if (d == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Grey cells from the months before and after are ignored; comparing only the month is
        // enough because the 42-day grid never reaches the same month of another year.
        if (c.get(Calendar.MONTH) != mMonth.get(Calendar.MONTH)) {
            return;
        }
        if (mSelectMore) {
            // A tap starts a new range when none is open or the last one is complete; the second
            // tap closes it and swaps the ends if it is earlier, so mStart never comes after mEnd.
            if (mStart == null || mEnd != null) {
                mStart = d;
                mEnd = null;
            } else if (d.before(mStart)) {
                mEnd = mStart;
                mStart = d;
            } else {
                mEnd = d;
            }
        } else {
            mStart = mEnd = d;
        }
        render();
        // In more mode the listener hears only a complete range, not the first tap.
        if (mListener != null && (!mSelectMore || mEnd != null)) {
            mListener.onItemClick(mStart, mEnd, d);
        }
    }

    private void render() {
        if (mCells[0] == null) {
            return;
        }
        Calendar c = (Calendar) mMonth.clone();
        // Steps back to the Sunday on or before the 1st: if the 1st is a Wednesday, DAY_OF_WEEK is
        // 4 and SUNDAY is 1, so the grid starts 3 days earlier.
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < 42; i++) {
            mDates[i] = c.getTime();
            TextView t = mCells[i];
            t.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
            boolean inMonth = c.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
            // A day is picked when it lies between mStart and the end, both included; with no end
            // yet the range is mStart alone.
            boolean picked = mStart != null && !c.getTime().before(mStart)
                    && !c.getTime().after(mEnd == null ? mStart : mEnd);
            boolean isToday = c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
            // Colour priority: days of other months are light grey, then picked days are white,
            // then today takes the accent colour, and any other day is dark grey; only picked days
            // of this month get the filled background.
            t.setTextColor(!inMonth ? Color.LTGRAY : picked ? Color.WHITE : isToday ? 0xFF3CB371 : Color.DKGRAY);
            t.setBackgroundColor(picked && inMonth ? 0xFF3CB371 : Color.TRANSPARENT);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
