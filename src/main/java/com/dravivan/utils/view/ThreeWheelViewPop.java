package com.dravivan.utils.view;

import android.content.Context;

import java.util.Calendar;

/**
 * Bottom popup with three wheels (year, month, day) to pick a child's birth date for a school
 * application: the last 20 years up to this year.
 */
public class ThreeWheelViewPop extends DatePickerPopup {

    private OnBirthListener mListener;

    public interface OnBirthListener {
        /** year like "2015", month and day two digits like "03". */
        void onClick(String year, String month, String day);
    }

    public ThreeWheelViewPop(Context context) {
        super(context, true, Calendar.getInstance().get(Calendar.YEAR) - 20, Calendar.getInstance().get(Calendar.YEAR));
    }

    public void setBirthdayListener(OnBirthListener listener) {
        mListener = listener;
    }

    @Override
    void onSure() {
        if (mListener != null) {
            mListener.onClick(String.valueOf(mYear.getValue()), two(mMonth.getValue()), two(mDay.getValue()));
        }
    }
}
