/*
 * Shows a list of classes to pick from and returns the chosen class's name and id to the caller.
 * The "TYPE" extra picks the source. Type 1 loads the user's own classes and drops any with an
 * empty name; every other value, including the missing default of -1, loads the classes for
 * publishing.
 */
package com.dravivan.commonlibs.baseui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;

import java.util.ArrayList;
import java.util.List;

public class SelectClassActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * This same list instance is given to the adapter, so the queries fill it in place and
     * notifyDataSetChanged shows the result.
     */
    private List<ClassEntity> mClassEntities = new ArrayList<ClassEntity>();

    private ListView mListview;
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_class);
        mType = getIntent().getIntExtra("TYPE", -1);
        initView();
    }

    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle("选择班级");
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListview = (ListView) findViewById(R.id.listview);
        SelectClassOrSubjectAdapter adapter = new SelectClassOrSubjectAdapter(this);
        adapter.setData(mClassEntities);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(this);

        if (mType == 1) {
            YueyunClient.getClassSercice().queryMyClass(mClassEntities);
            // Stepping i back after a removal keeps the next element, which has shifted into index
            // i, from being skipped. For example, with [A, "", "", B], both blanks are removed,
            // leaving [A, B].
            for (int i=0;i<mClassEntities.size(); i++) {
                ClassEntity classEntity = mClassEntities.get(i);
                if (TextUtils.isEmpty(classEntity.getClassName())) {
                    mClassEntities.remove(i);
                    i--;
                }
            }
        } else {
            YueyunClient.getClassSercice().queryPublishClass(mClassEntities);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClassEntity classEntity = mClassEntities.get(position);
        Intent intent = new Intent();
        intent.putExtra("CLASS_NAME", classEntity.getClassName());
        intent.putExtra("CLASS_ID", classEntity.getClassID());
        // The caller gets result code 10001 with the CLASS_NAME and CLASS_ID extras, and the
        // screen closes at once.
        setResult(10001, intent);
        finish();
    }
}
