/*
 * Lets a parent pick a child from the current user's related users and returns the choice to the
 * caller. The list is filled once from the class service into mData, which the adapter shows; a
 * user-change notification from the friend service only asks the adapter to redraw that same list.
 * The right title action takes the first selected id, looks up its name through the presenter, and
 * returns result code 10001 with USER_ID and USER_NAME extras. The presenter receives this
 * activity at creation, is stored through setPresenter, and is recycled in onDestroy.
 */
package com.dravivan.app.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dravivan.adapter.AddBabyAdapter;
import com.dravivan.app.R;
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

/**
 *家长 绑定 孩子
 */

public class SelectChildActivity extends BaseActivity implements View.OnClickListener, AddChildContract.View, INotifyCallBack {

    private ListView mListView;
    private List<MyAboutUser> mData = new ArrayList<>();
    private AddBabyAdapter mAddBabyAdapter;
    private AddChildContract.Presenter mPresenter;
    private int mClassId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_child_two);
        // Uses -1 when the caller sends no CLASS_ID extra.
        mClassId = getIntent().getIntExtra("CLASS_ID", -1);
        // mPresenter is assigned only in setPresenter, so the presenter built here from this view
        // must call it before onClick or onDestroy use mPresenter.
        new AddChildPresenter(this);
        // Registered before the list is built; onDestroy unregisters the same id and instance.
        YueyunClient.getFriendService().registNotifier(FriendDefine.NOTIFY_USER_CHANGED, this);
        initView();
    }

    private void initView() {
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, true, false);
        titleModule.setActionTitle("绑定孩子");
        titleModule.showActionLeftIcon(true);
        titleModule.setActionRightText("完成");
        titleModule.setLeftEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The activity is the right-action listener itself; onClick acts only on the right action
        // layout id.
        titleModule.setRightEvent(this);


        mListView = (ListView) findViewById(R.id.act_list);
        // queryMyAboutUser receives mData to fill, and the same list is then given to the adapter.
        YueyunClient.getClassSercice().queryMyAboutUser(mData);

        mAddBabyAdapter = new AddBabyAdapter(this);
        mAddBabyAdapter.setData(mData);
        mListView.setAdapter(mAddBabyAdapter);
        mAddBabyAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.right_txt_event_layout) {
            // Only the first id in the adapter's selected list is returned; with selected ids 12
            // and 15, for example, the result carries 12. An empty selection shows a toast and
            // keeps the screen open.
            ArrayList<Integer> integer = mAddBabyAdapter.getIntegerArrayList();
            if (integer.size() > 0) {
                Integer userID = integer.get(0);
                String userName = mPresenter.getUserName(userID);
                Intent intent = new Intent();
                intent.putExtra("USER_ID", userID);
                intent.putExtra("USER_NAME", userName);
                // Callers must match result code 10001 rather than RESULT_OK to read the USER_ID
                // and USER_NAME extras.
                setResult(10001, intent);
                finish();
            } else {
                ToastUtils.showMessage("请选择孩子");
            }
        }
    }

    @Override
    public void showError(int error) {

    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void setPresenter(AddChildContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void handlebindingStudent(int userId) {

    }

    @Override
    public void handlebindingNewStudent(int userId) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same id and instance used in onCreate, then recycles the presenter.
        super.onDestroy();
        YueyunClient.getFriendService().unRegistNotifier(FriendDefine.NOTIFY_USER_CHANGED, this);
        mPresenter.recycle();

    }

    @Override
    public void notifyCallBack(Object o) {
        // Only successful responses trigger a redraw. mData is not queried again here, so the
        // redraw shows whatever that list already holds.
        UIData data = (UIData) o;
        if (data.isRspSuccess()) {
            mAddBabyAdapter.notifyDataSetChanged();
        }
    }
}
