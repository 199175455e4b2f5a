/*
 * Keeps the chosen month only as the view's own text, a four-digit year and a two-digit month
 * joined by '-', so that text is the view's whole state. A click reads the text back to open a
 * date picker on day 1 of that month. The picked date rewrites the text and then hands the new
 * text to the single listener, if one is set.
 */
package com.dravivan.ent.attendance;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * The month chooser of the attendance screens: shows a month as "yyyy-MM" (the current month at
 * first) and lets the user pick another with a date picker (the day is ignored).
 */
public class MonthTextView extends TextView {

    public interface OnMonthChangedListener {
        void onMonthChanged(String yearMonth);
    }

    private OnMonthChangedListener mListener;

    public MonthTextView(Context context) {
        this(context, null);
    }

    public MonthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar now = Calendar.getInstance();
        // Calendar months run 0 to 11, so one is added; for March this gives setMonth(year, 3) and
        // text ending in -03.
        setMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pick();
            }
        });
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        mListener = listener;
    }

    private void setMonth(int year, int month) {
        // Locale.US keeps the digits ASCII whatever the device locale, so pick() and callers can
        // parse the text back.
        setText(String.format(Locale.US, "%04d-%02d", year, month));
    }

    private void pick() {
        int year, month;
        try {
            String[] parts = getText().toString().split("-");
            year = Integer.parseInt(parts[0]);
            month = Integer.parseInt(parts[1]);
        } catch (RuntimeException e) {
            Calendar now = Calendar.getInstance();
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH) + 1;
        }
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                // The picker's month is 0-based, so it is turned back to 1..12; the chosen day d
                // is dropped.
                setMonth(y, m + 1);
                if (mListener != null) {
                    // Called after setMonth, so the listener receives the new text, not the old
                    // one.
                    mListener.onMonthChanged(getText().toString());
                }
            }
        }, year, month - 1, 1).show();
    }
}
