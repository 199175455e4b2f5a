/*
 * Screen for binding one of the user's existing related children to a class. It fills a list with
 * the user's related users from the class service, appends a placeholder entry, and lets the user
 * either select one to bind or jump to AddChildActivity to add a new child. It listens for
 * user-change notifications from the friend service to redraw the list, and unregisters in
 * onDestroy. When a newly added child is bound, it passes result code 1007 back to its own caller.
 */
package com.dravivan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dravivan.adapter.AddBabyAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;
import com.dravivan.view.AddChildContract;
import com.dravivan.view.AddChildPresenter;

import java.util.ArrayList;
import java.util.List;

/***
 * 选择孩子
 */
public class AddChildTwoActivity extends BaseActivity implements View.OnClickListener, AddBabyAdapter.OnCreateBabyClickListener, AddChildContract.View, INotifyCallBack {
    private AddChildContract.Presenter mPresenter;
    private ListView mListView;
    private List<MyAboutUser> mData = new ArrayList<MyAboutUser>();
    private AddBabyAdapter mAddBabyAdapter;
    private int mClassId;

    public static void actionLuanch(Activity activity, int classID) {
        // Started for a result with request code 1004 and the class ID in the CLASS_ID extra.
        activity.startActivityForResult(new Intent(activity.getBaseContext(), AddChildTwoActivity.class).putExtra("CLASS_ID", classID),
                1004);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_child_two);
        mClassId = getIntent().getIntExtra("CLASS_ID", -1);
        new AddChildPresenter(this);
        // Must stay paired with the unRegistNotifier call in onDestroy, or the service keeps
        // notifying a destroyed activity.
        YueyunClient.getFriendService().registNotifier(FriendDefine.NOTIFY_USER_CHANGED, this);
        initView();
    }

    private void initView() {

        TitleModule mbtnModule = new TitleModule(findViewById(R.id.title_container));
        mbtnModule.initActionMode(true, false,
                true, true, false);
        mbtnModule.setActionTitle("绑定孩子");
        mbtnModule.showActionLeftIcon(true);
        mbtnModule.setActionRightText("完成");
        mbtnModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mbtnModule.setRightEvent(this);
        mListView = (ListView) findViewById(R.id.act_list);
        // The service fills mData in place with the current related users before the placeholder
        // is added.
        YueyunClient.getClassSercice().queryMyAboutUser(mData);
        MyAboutUser myAboutUser = new MyAboutUser();
        // The placeholder entry carries user ID -1 and is added after the query, so it always sits
        // last in the list.
        myAboutUser.setUserIDD(-1);
        mData.add(myAboutUser);
        mAddBabyAdapter = new AddBabyAdapter(this);
        mAddBabyAdapter.setData(mData);
        mListView.setAdapter(mAddBabyAdapter);
        mAddBabyAdapter.notifyDataSetChanged();
        mAddBabyAdapter.setOnCreateBabyClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's right-hand Done button is handled; with nothing selected the tap
        // does nothing.
        if (v.getId() == R.id.right_txt_event_layout) {
            ArrayList<Integer> ids = mAddBabyAdapter.getIntegerArrayList();
            if (ids.size() > 0) {
                // Only the first selected ID is bound, under the fixed role "家长", with its name
                // taken from the presenter.
                Integer id = ids.get(0);
                String name = mPresenter.getUserName(id);
                mPresenter.reqbindingStudent(mClassId, id, name, "家长");
            }
        }
    }

    @Override
    public void onCreateBabyClickListener() {
        // Launches AddChildActivity for a result so its 1005 code comes back to onActivityResult
        // here.
        AddChildActivity.actionLuanch(this, mClassId);
    }

    @Override
    public void showError(int errorCode) {
        ToastUtils.showMessage("绑定失败");
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(AddChildContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void handlebindingNewStudent(int type) {

    }

    @Override
    public void handlebindingStudent(int type) {
        dismissProgress();
        ToastUtils.showMessage(type == 1 ? "请等待审核" : "绑定成功");
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        YueyunClient.getFriendService().unRegistNotifier(FriendDefine.NOTIFY_USER_CHANGED, this);
        mPresenter.recycle();
    }

    @Override
    public void notifyCallBack(Object result) {
        UIData uiData = (UIData) result;
        // Redraws only on a successful response; failed notifications leave the list as it was.
        if (uiData.isRspSuccess()) {
            mAddBabyAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1005 means AddChildActivity bound a new child; this screen reports 1007 upward so
        // AddClassActivity closes too.
        if (resultCode == 1005) {
            setResult(1007);
            finish();
        }
    }
}
