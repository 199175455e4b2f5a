/*
 * Builds one name list: the app's default sound, then each notification ringtone title from the
 * RingtoneManager cursor. List position p therefore maps to cursor ringtone p-1. On open the saved
 * position is checked; a tap stores the new position and previews it. play always calls stop
 * first, which ends both the app sound and any ringtone held in playing. onDestroy also calls
 * stop.
 */
package com.dravivan.im.talk;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.SoundUtil;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound of new-message notices: row 0 the app's own sound, row n the system's notification
 * ringtone n-1. The choice is kept where MessageReceiver reads it (preferences "ring", int "ring")
 * and played once when chosen.
 */
public class RingModeSettingActivity extends BaseActivity {
    public static final String PREFS = "ring";
    public static final String KEY_RING = "ring";

    /**
     * Kept as a field because getRingtoneUri reads positions from the same cursor the names came
     * from.
     */
    private RingtoneManager manager;
    /**
     * The ringtone currently previewing, or null; stop ends it and clears the field.
     */
    private Ringtone playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_mode_setting);
        TitleModule title = new TitleModule(findViewById(R.id.title_container));
        title.setActionTitle(getString(R.string.ring_mode_title));
        title.showActionLeftIcon(true);
        title.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.ring_mode_default));
        manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        // A cursor error leaves only the default row, so the screen still opens.
        try {
            Cursor cursor = manager.getCursor();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    names.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                }
            }
        } catch (RuntimeException e) {
            YLog.e(e);
        }
        final ListView list = (ListView) findViewById(R.id.lv_ring_mode);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        final SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int chosen = prefs.getInt(KEY_RING, 0);
        // A saved position beyond the current list falls back to the default row; for example, 5
        // saved with only 3 rows now checks row 0.
        list.setItemChecked(chosen < names.size() ? chosen : 0, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the list position, not a ringtone uri, so the saved value's meaning
                // follows the order of the system's ringtone list.
                prefs.edit().putInt(KEY_RING, position).apply();
                play(position);
            }
        });
    }

    private void play(int position) {
        stop();
        if (position == 0) {
            SoundUtil.ins.play(this, R.raw.xh);
            return;
        }
        try {
            // Position 3, for example, previews the ringtone at cursor index 2.
            Uri uri = manager.getRingtoneUri(position - 1);
            playing = uri == null ? null : RingtoneManager.getRingtone(this, uri);
            if (playing != null) {
                playing.play();
            }
        } catch (RuntimeException e) {
            YLog.e(e);
        }
    }

    private void stop() {
        // The app sound may still be playing from an earlier tap, so it is stopped even when a
        // system ringtone is chosen next.
        SoundUtil.ins.stopPlay();
        if (playing != null) {
            playing.stop();
            playing = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any preview so it doesn't keep sounding after the screen closes.
        stop();
        super.onDestroy();
    }
}
