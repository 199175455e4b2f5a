package com.dravivan.utils.view;

import android.content.Context;

import java.util.Calendar;

/**
 * Bottom popup to pick a year and month (a class's enrollment), from 20 years back to next year.
 */
public class ChangeDatePopwindow extends DatePickerPopup {

    private OnBirthListener mListener;

    public interface OnBirthListener {
        /** year like "2018", month two digits like "09". */
        void onClick(String year, String month);
    }

    public ChangeDatePopwindow(Context context) {
        super(context, false, Calendar.getInstance().get(Calendar.YEAR) - 20, Calendar.getInstance().get(Calendar.YEAR) + 1);
    }

    public void setBirthdayListener(OnBirthListener listener) {
        mListener = listener;
    }

    @Override
    void onSure() {
        if (mListener != null) {
            mListener.onClick(String.valueOf(mYear.getValue()), two(mMonth.getValue()));
        }
    }
}
