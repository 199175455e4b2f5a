/*
 * Works in two stages over one list view. First the rows hold the department names of the
 * signed-in user's enterprise; after a department is tapped, they hold that department's employee
 * names. Whether employees is empty decides the stage, so a tap position indexes departments in
 * the first stage and employees in the second. The code reads each passed list right after the
 * query call, so the queries fill those lists in place.
 */
package com.dravivan.im.contact.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartmentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one person of the current enterprise: its departments are listed, a tap on one lists its
 * employees, and a tap on an employee ends the screen with "username" and "userid" in the result.
 */
public class DepartmentPicker extends BaseActivity implements AdapterView.OnItemClickListener {
    private final List<DepartmentEntity> departments = new ArrayList<>();
    private final List<UserEntity> employees = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Looked up once from the signed-in user's id and reused for the employee query.
     */
    private String enterpriseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);

        enterpriseId = YueyunClient.getEntService().getEnterpriseId(YueyunClient.getSelfId());
        YueyunClient.getEntService().queryDepartments(departments, enterpriseId);
        for (DepartmentEntity department : departments) {
            rows.add(department.getDepartmentName());
        }
        // rows is the adapter's backing list, so changing it and notifying is enough to redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // employees doubles as the stage flag: empty means the rows still show departments.
        if (employees.isEmpty()) {
            YueyunClient.getEntService().queryEmployees(employees, enterpriseId,
                    departments.get(position).getDepartmentId());
            // A department with no employees leaves the department list on screen, so another one
            // can be tried.
            if (employees.isEmpty()) {
                return;
            }
            rows.clear();
            for (UserEntity employee : employees) {
                rows.add(employee.getUserNameOrIid());
            }
            adapter.notifyDataSetChanged();
        } else {
            // Once employees are loaded, every tap returns a choice; there is no step back to the
            // departments.
            setResult(Activity.RESULT_OK, new Intent()
                    .putExtra("username", employees.get(position).getUserNameOrIid())
                    .putExtra("userid", employees.get(position).getUserId()));
            finish();
        }
    }
}
