/*
 * Serves a fixed list of seven string resources as the settings rows. Each row's position is also
 * its id, so clicks handled by position depend on the order of TITLES. Each bind asks the auth
 * service whether an update is known and shows the tip only on the update row.
 */
package com.dravivan.app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;

/**
 * The rows of the settings list, in the order SettingsActivity's click switch expects: ring mode,
 * sound, clear chats, clear cache, change password, check for update (marked when a newer version
 * is known), about.
 */
public class SettingsAdapter extends BaseAdapter {
    /**
     * Index of settings_check_update in TITLES; if the titles are reordered, this value has to
     * change with them.
     */
    static final int ROW_CHECK_UPDATE = 5;
    private static final int[] TITLES = {
            R.string.settings_ring_mode, R.string.settings_sound, R.string.settings_clear_chat,
            R.string.settings_clear_cache, R.string.settings_change_pwd, R.string.settings_check_update,
            R.string.settings_about};

    private final Context context;

    public SettingsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        return context.getString(TITLES[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.settings_list_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.settings_item_title)).setText(TITLES[position]);
        TextView tip = (TextView) view.findViewById(R.id.settings_item_tip);
        // The check runs on every bind, and the tip is hidden in all other cases, because a
        // recycled row may still carry a visible tip from an earlier bind.
        if (position == ROW_CHECK_UPDATE && YueyunClient.getAuthService().hasUpdate()) {
            tip.setText(R.string.settings_new_version);
            tip.setVisibility(View.VISIBLE);
        } else {
            tip.setVisibility(View.GONE);
        }
        return view;
    }
}
