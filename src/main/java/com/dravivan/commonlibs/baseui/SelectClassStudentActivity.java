/*
 * Lists the students of one class in a pinyin-indexed fragment and, on a tap, either opens a
 * growing-path screen for that student or returns the student to the caller. The intent extras
 * decide the data path. Teachers request the students through an async call that answers in
 * notifyCallBack. Everyone else reads them from a local query, with nicknames filled in from the
 * friend service. A user-changed notifier is registered in onCreate and removed in onDestroy. It
 * refreshes nicknames for the non-teacher path only.
 */
package com.dravivan.commonlibs.baseui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;

import java.util.ArrayList;
import java.util.List;

public class SelectClassStudentActivity extends BaseActivity implements INotifyCallBack<UIData>,
        AdapterView.OnItemClickListener {

    private PinYingBaseFragment mPinyingFragment;

    private PullToRefreshListView mChildListView;
    private SelectChildAdapter mSelectChildAdapter;
    private List<StudentEntity> mData = new ArrayList<StudentEntity>();
    private int mClassID;
    private boolean mIsTeacher;
    private boolean mIsShow;

    private static final String CLASS_ID = "CLASS_ID";
    private static final String IS_TEACHER = "IS_TEACHER";
    private static final String IS_SHOW = "IS_SHOW";
    private String mClassName;

    /**
     * The keys written here must match those read in onCreate. The literal "CLASS_ID" and
     * "IS_TEACHER" strings equal the constants, and "CLASS_NAME" is read back as a literal.
     */
    public static void actionLuanch(Activity activity, int classID, boolean isTeacher, boolean isShow, String className) {
        activity.startActivity(new Intent(activity.getBaseContext(), SelectClassStudentActivity.class)
                .putExtra("CLASS_ID", classID)
                .putExtra("IS_TEACHER", isTeacher)
                .putExtra(IS_SHOW, isShow)
        .putExtra("CLASS_NAME",className));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_child);
        Intent intent = getIntent();
        // A missing class id defaults to -1 and is passed on to the class service unchanged.
        mClassID = intent.getIntExtra(CLASS_ID, -1);
        mIsTeacher = intent.getBooleanExtra(IS_TEACHER, false);
        mIsShow =  intent.getBooleanExtra(IS_SHOW, false);
        mClassName = intent.getStringExtra("CLASS_NAME");


        // Registered before initView and initData so that no user-change event is missed. It must
        // be balanced by the unregister in onDestroy.
        YueyunClient.getFriendService().registNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);


        initView();
        initData();
    }

    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle("选择孩子");
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPinyingFragment = (PinYingBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_pinyin);
        mChildListView = (PullToRefreshListView) findViewById(R.id.list);
        mChildListView.getRefreshableView().setDividerHeight(0);
        // The adapter is handed to the pinyin fragment. From then on, onItemClick reads items
        // through this adapter, so the position is in its order.
        mSelectChildAdapter = new SelectChildAdapter(this, 101);
        if (mIsShow) {
            mSelectChildAdapter.setIsShow(mIsShow);
        }
        mPinyingFragment.setPinyingAdapter(mSelectChildAdapter);

        mPinyingFragment.setOnItemClickListener(this);
    }

    private void initData() {
        if (mIsTeacher) {
            YueyunClient.getClassSercice().reqClassStudent(mClassID, this);
        } else {
            List<StudentEntity> studentEntities = YueyunClient.getClassSercice().queryInClassStudentAll(mClassID);
            mData.addAll(studentEntities);
            mPinyingFragment.setData(mData);
            mSelectChildAdapter.notifyDataSetChanged();

            // Nicknames are written after setData, into the same StudentEntity objects that mData
            // now holds, so they appear on the next redraw of the list.
            for (int i = 0; i < studentEntities.size(); i++) {
                StudentEntity studentEntity = studentEntities.get(i);
                studentEntity.setStudentName(YueyunClient.getFriendService().getUserNick(studentEntity.getStudentID()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        YueyunClient.getFriendService().unRegistNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);
    }

    @Override
    public void notifyCallBack(UIData data) {
        // Failed responses and null data leave the list as it was. Successful ones are appended to
        // mData, not put in its place.
        if (data.isRspSuccess()) {
            List<StudentEntity> studentEntities = (List<StudentEntity>) data.getData();
            if (studentEntities != null) {
                mData.addAll(studentEntities);
                mPinyingFragment.setData(mData);
                mSelectChildAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When IS_SHOW is set, the growing-path screen opens by class name with the student, class
        // and teacher flag in a bundle. Otherwise, result 10001 returns the student's name and id,
        // and the screen closes.
        StudentEntity studentEntity = (StudentEntity) mSelectChildAdapter.getItem(position);
        if (mIsShow) {
            Bundle bundle = new Bundle();
            bundle.putInt("STUDENT_ID",studentEntity.getStudentID());
            bundle.putString("STUDENT_NAME",studentEntity.getStudentName());
            bundle.putBoolean("IS_TEACHER",mIsTeacher);
            bundle.putInt("CLASS_ID", mClassID);
            bundle.putString("CLASS_NAME", mClassName);
            ActivityRouter.jump(this,"com.dravivan.activity.classcontent.GrowingPathActivity", bundle);
        } else {
            Intent intent = new Intent();
            intent.putExtra("STUDENT_NAME", studentEntity.getStudentName());
            intent.putExtra("STUDENT_ID", studentEntity.getStudentID());
            setResult(10001, intent);
            finish();
        }
    }

    private INotifyCallBack mNotify = new INotifyCallBack() {

        @Override
        public void notifyCallBack(Object param) {
            UIData uiData = (UIData) param;
            int funcId = uiData.getFuncId();
            // 用户信息修改
            if (!mIsTeacher) {
                if (funcId == FriendDefine.NOTIFY_USER_CHANGED) {
                    for (int i = 0; i < mData.size(); i++) {
                        StudentEntity studentEntity = mData.get(i);
                        studentEntity.setStudentName(YueyunClient.getFriendService().getUserNick(studentEntity.getStudentID()));
                    }
                    mPinyingFragment.setData(mData);
                    mSelectChildAdapter.notifyDataSetChanged();
                }
            }

        }

    };
}
