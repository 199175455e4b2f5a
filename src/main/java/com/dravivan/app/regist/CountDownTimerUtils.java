package com.dravivan.app.regist;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Count-down on a "get code" button: while running the view is disabled and shows the seconds
 * left ("59s"); when it ends the view gets its original text back and is enabled again.
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final TextView mTextView;
    private CharSequence mOriginalText;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mOriginalText == null) {
            mOriginalText = mTextView.getText();
        }
        mTextView.setEnabled(false);
        mTextView.setClickable(false);
        mTextView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        if (mOriginalText != null) {
            mTextView.setText(mOriginalText);
            mOriginalText = null;
        }
        mTextView.setEnabled(true);
        mTextView.setClickable(true);
    }
}
