/*
 * Each switch is loaded from shared preferences with its own default and writes back on every
 * toggle. There is no save step, so leaving the screen keeps the last state.
 */
package com.dravivan.app.settings.soundsettings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.SPUtils;
import com.dravivan.commonlibs.widget.TitleModule;

/**
 * Sound settings of new-message notices: sound on or off ("user_setting_voice", on by default)
 * and vibration on or off ("user_setting_shake", off by default), the settings MessageReceiver
 * reads when it posts a notice.
 */
public class SoundSettingsActivity extends BaseActivity {
    public static final String KEY_VOICE = "user_setting_voice";
    public static final String KEY_SHAKE = "user_setting_shake";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_settings);
        TitleModule title = new TitleModule(findViewById(R.id.title_container));
        title.setActionTitle(getString(R.string.sound_title));
        title.showActionLeftIcon(true);
        title.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bind(R.id.sw_sound_voice, KEY_VOICE, true);
        bind(R.id.sw_sound_shake, KEY_SHAKE, false);
    }

    /**
     * The stored value is read as a Boolean. The listener is attached after setChecked, so loading
     * the initial state does not write the default back.
     */
    private void bind(int id, final String key, boolean byDefault) {
        CompoundButton button = (CompoundButton) findViewById(id);
        // When no value is stored yet, the byDefault value passed by onCreate decides the switch's
        // first state: true for sound, false for vibration.
        button.setChecked((Boolean) SPUtils.get(key, byDefault));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                SPUtils.put(key, checked);
            }
        });
    }
}
