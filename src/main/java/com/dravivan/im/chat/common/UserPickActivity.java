/*
 * A base screen for picking users from a list that a subclass supplies; the subclass also chooses
 * single or multiple mode and receives the result in onPicked. onCreate builds the title and the
 * list, then calls reload, which loads the users, drops picks no longer listed and redraws. In
 * multiple mode a tap toggles a user id in picked, the title's right text shows the count, and
 * confirm hands over the picked users in list order. In single mode a tap hands over that user at
 * once.
 */
package com.dravivan.im.chat.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that lists users to pick (friends for a new group or an invite, members to remove or
 * mention): one at once (single, a tap finishes) or several (check boxes, the title's right text
 * confirms with the count).
 */
public abstract class UserPickActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    protected final List<UserEntity> users = new ArrayList<>();
    /**
     * Holds user ids, not positions, so picks survive a reload that reorders or shrinks the list.
     */
    protected final List<Integer> picked = new ArrayList<>();
    protected TitleModule titleModule;
    protected ListView listView;
    protected TextView emptyView;
    protected EditText nameEdit;
    protected PickAdapter adapter;

    /** Whether a tap picks one user at once. */
    protected abstract boolean isSingle();

    protected abstract String getTitleText();

    /** The users to show. */
    protected abstract List<UserEntity> loadUsers();

    /** The user picked (single) or the users picked, confirmed (several). */
    protected abstract void onPicked(List<UserEntity> picks);

    protected String getEmptyText() {
        return getString(R.string.im_no_friends_im16);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_users_im16);
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, !isSingle(), false);
        titleModule.setActionTitle(getTitleText());
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleModule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        nameEdit = (EditText) findViewById(R.id.edt_pick_name);
        listView = (ListView) findViewById(R.id.lv_pick_users);
        emptyView = (TextView) findViewById(R.id.tv_pick_empty);
        emptyView.setText(getEmptyText());
        listView.setEmptyView(emptyView);
        adapter = new PickAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // reload calls loadUsers, so a subclass's loadUsers runs inside onCreate, after the views
        // exist.
        reload();
    }

    /** Reads the users again. */
    protected void reload() {
        users.clear();
        users.addAll(loadUsers());
        // Keeps only picks whose user is still loaded: picked [3, 7] with users 3 and 5 left
        // becomes [3].
        picked.retainAll(ids(users));
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private static List<Integer> ids(List<UserEntity> list) {
        List<Integer> out = new ArrayList<>();
        for (UserEntity u : list) {
            out.add(u.getUserId());
        }
        return out;
    }

    private void updateConfirm() {
        // With nothing picked the plain OK text shows; otherwise the count is formatted in, so 2
        // picks put 2 into the count string.
        titleModule.setActionRightText(picked.isEmpty() ? getString(R.string.im_ok_im16)
                : getString(R.string.im_ok_count_im16, picked.size()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserEntity u = users.get(position);
        // Single mode ignores picked and hands over a one-user list.
        if (isSingle()) {
            List<UserEntity> one = new ArrayList<>();
            one.add(u);
            onPicked(one);
            return;
        }
        if (picked.contains(u.getUserId())) {
            // Integer.valueOf forces remove(Object); remove(int) would remove the entry at that
            // index instead of the id.
            picked.remove(Integer.valueOf(u.getUserId()));
        } else {
            picked.add(u.getUserId());
        }
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void confirm() {
        // Confirming with nothing picked only shows a tip, so confirm never calls onPicked with an
        // empty list.
        if (picked.isEmpty()) {
            showTip(getString(R.string.im_pick_none_im16));
            return;
        }
        List<UserEntity> picks = new ArrayList<>();
        // Walks users, not picked, so picks come back in list order, and a picked id no longer in
        // users is left out.
        for (UserEntity u : users) {
            if (picked.contains(u.getUserId())) {
                picks.add(u);
            }
        }
        onPicked(picks);
    }

    protected class PickAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public UserEntity getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // All rows use one layout, so any recycled view fits and only a missing row is
                // inflated.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_user_im16, parent, false);
            }
            UserEntity u = getItem(position);
            ((HeadView) convertView.findViewById(R.id.head_pick_user)).displayThumbHead(u.getUserId());
            ((TextView) convertView.findViewById(R.id.tv_pick_user_name)).setText(u.getUserNameOrIid());
            CheckBox check = (CheckBox) convertView.findViewById(R.id.check_pick_user);
            check.setVisibility(isSingle() ? View.GONE : View.VISIBLE);
            // The box is set from picked on each bind, so a recycled row never shows another
            // user's tick.
            check.setChecked(picked.contains(u.getUserId()));
            return convertView;
        }
    }
}
