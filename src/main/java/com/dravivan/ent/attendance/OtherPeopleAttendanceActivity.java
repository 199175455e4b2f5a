/*
 * Reuses the parent attendance screen for an employee picked from the enterprise. getQueryUserId
 * returns mSelectedUserId, which is 0 until a pick, so the first query() from the parent's
 * onCreate sends nothing. initPerson shows the person row and makes a click open the picker.
 * Picking stores the id, shows the name and queries again for the month shown.
 */
package com.dravivan.ent.attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dravivan.ent.R;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartmentEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Other people's attendance: the person row lists the employees of the enterprise (all its
 * departments); once one is chosen, the month's summary of that person is shown as in
 * {@link MyAttendanceActivity}.
 */
public class OtherPeopleAttendanceActivity extends MyAttendanceActivity {

    /**
     * 0 until a person is picked; the parent's query() skips the request while it is 0.
     */
    private int mSelectedUserId;

    public static void actionLuanch(Activity activity, String enterpriseId) {
        activity.startActivity(new Intent(activity, OtherPeopleAttendanceActivity.class).putExtra(ENTERPRISE_ID, enterpriseId));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.other_attendance);
    }

    @Override
    protected int getQueryUserId() {
        return mSelectedUserId;
    }

    @Override
    protected void initPerson() {
        mPerson.setVisibility(View.VISIBLE);
        mPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePerson();
            }
        });
    }

    private void choosePerson() {
        List<DepartmentEntity> depts = new ArrayList<>();
        // The departments and then each department's employees are read into the lists passed in,
        // and the lists are used as soon as each call returns.
        YueyunClient.getEntService().queryDepartments(depts, mEnterpriseId);
        // Keyed by user id, so a person in several departments appears once, at the place first
        // seen, with the name from the last department listing them.
        final Map<Integer, String> people = new LinkedHashMap<>();
        for (DepartmentEntity dept : depts) {
            List<UserEntity> users = new ArrayList<>();
            YueyunClient.getEntService().queryEmployees(users, mEnterpriseId, dept.getDepartmentId());
            for (UserEntity user : users) {
                people.put(user.getUserId(), user.getUserNameOrIid());
            }
        }
        if (people.isEmpty()) {
            showTip(getString(R.string.attendance_empty));
            return;
        }
        // Keys and values come out in the same order, so dialog index which gives both the id and
        // the name.
        final Integer[] ids = people.keySet().toArray(new Integer[0]);
        final String[] names = people.values().toArray(new String[0]);
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelectedUserId = ids[which];
                mPerson.setText(names[which]);
                query();
            }
        }).show();
    }
}
