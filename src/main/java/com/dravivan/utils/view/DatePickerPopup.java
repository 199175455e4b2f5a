/*
 * Builds a full-width bottom popup from a layout with three NumberPicker wheels and two buttons,
 * gives each wheel its range, and starts the wheels on today's date. The year is clamped into the
 * given range. One listener on both the year and month wheels recomputes the month's length, so
 * the day wheel's top value always matches the chosen month. Subclasses read the package-visible
 * wheels in onSure, which onClick calls only for the confirm button before closing.
 */
package com.dravivan.utils.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.dravivan.classuilib.R;

import java.util.Calendar;

/**
 * Bottom popup with year, month and (optionally) day wheels, starting at today. The day wheel
 * follows the month's length. Subclasses say whether a day is picked and what "确定" reports.
 */
abstract class DatePickerPopup extends PopupWindow implements View.OnClickListener {

    final NumberPicker mYear;
    final NumberPicker mMonth;
    final NumberPicker mDay;

    DatePickerPopup(Context context, boolean withDay, int firstYear, int lastYear) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_select_date, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        Calendar now = Calendar.getInstance();
        mYear = (NumberPicker) view.findViewById(R.id.np_year);
        mMonth = (NumberPicker) view.findViewById(R.id.np_month);
        mDay = (NumberPicker) view.findViewById(R.id.np_day);
        // If the current year is past lastYear, the wheel starts at lastYear; if it is before
        // firstYear, it starts at firstYear.
        init(mYear, firstYear, lastYear, Math.min(lastYear, Math.max(firstYear, now.get(Calendar.YEAR))));
        // Calendar months run from 0 to 11, so one is added to show 1 to 12.
        init(mMonth, 1, 12, now.get(Calendar.MONTH) + 1);
        init(mDay, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH));
        mDay.setVisibility(withDay ? View.VISIBLE : View.GONE);
        NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                // clear() drops the current time fields, so only the set year and month, on day 1,
                // decide getActualMaximum; for example, February of a leap year gives 29.
                c.clear();
                c.set(mYear.getValue(), mMonth.getValue() - 1, 1);
                mDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        mYear.setOnValueChangedListener(fitDays);
        mMonth.setOnValueChangedListener(fitDays);
        view.findViewById(R.id.tv_pop_sure).setOnClickListener(this);
        view.findViewById(R.id.tv_pop_cancel).setOnClickListener(this);
    }

    private static void init(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /** Two digits: 3 gives "03". */
    static String two(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /** "确定" was tapped: report the picked date. */
    abstract void onSure();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pop_sure) {
            onSure();
        }
        dismiss();
    }
}
