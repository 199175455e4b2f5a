package com.dravivan.app.settings;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dravivan.app.R;

/**
 * The green UI's settings (opened from PersonalCenterFragmentGreen): the same rows and exit as
 * {@link SettingsActivity}, under a green title bar.
 */
public class SettingsActivityGreen extends SettingsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View titleBar = findViewById(R.id.common_title_bar);
        if (titleBar != null) {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.start_green));
        }
    }
}
