package com.dravivan.utils.view;

import android.content.Context;

import java.util.Calendar;

/**
 * Bottom popup to pick a child's birthday: year (the last 30 years), month and day.
 */
public class SelectChildDatewindow extends DatePickerPopup {

    private OnBirthListener mListener;

    public interface OnBirthListener {
        /** year like "2015", month and day two digits like "03". */
        void onClick(String year, String month, String day);
    }

    public SelectChildDatewindow(Context context) {
        super(context, true, Calendar.getInstance().get(Calendar.YEAR) - 30, Calendar.getInstance().get(Calendar.YEAR));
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
