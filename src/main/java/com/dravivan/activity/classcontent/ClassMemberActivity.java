/*
 * Shows the members of one class, identified by the "CLASS_ID" extra, in a pull-to-refresh list.
 * Rows come from the local store through the presenter into mData, are sorted, and the adapter is
 * told to redraw. A pull from the top deletes the class's local rows and asks the server again;
 * the presenter then calls handleReqMember, which reloads mData. mPresenter is set only through
 * setPresenter, so the ClassMemberPresenter constructor must register itself with this view before
 * onCreate uses it. Only the class creator gets an edit button, which toggles the adapter's choose
 * mode.
 */
package com.dravivan.activity.classcontent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.adapter.ClassMemberAdapter;
import com.dravivan.classuilib.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.im.contact.contactinfo.ContactInfoActivity;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassMemberEntity;
import com.dravivan.sdklib.yueyunsdk.friend.entities.UserChangedNotify;
import com.dravivan.view.ClassMemberContract;
import com.dravivan.view.ClassMemberPresenter;

import java.util.ArrayList;
import java.util.Collections;

public class ClassMemberActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, ClassMemberContract.View, View.OnClickListener, ClassMemberAdapter.OnCallPhoneClick, AdapterView.OnItemClickListener {
    private TitleModule mTitleModule;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private int mClassId;
    private ClassMemberContract.Presenter mPresenter;
    private ArrayList<ClassMemberEntity> mData = new ArrayList<>();
    private ClassMemberAdapter mAdapter;
    private ClassEntity mClassEntity;

    /**
     * Puts the id under "CLASS_ID", the key onCreate reads.
     */
    public static void actionLuanch(Activity activity, int classID) {
        activity.startActivity(new Intent(activity.getBaseContext(), ClassMemberActivity.class).putExtra("CLASS_ID", classID));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_member);
        // Without the extra, the id falls back to -1.
        mClassId = getIntent().getIntExtra("CLASS_ID", -1);
        new ClassMemberPresenter(this);
        // This must run before initView, which reads mClassEntity to decide whether to show the
        // edit button.
        mClassEntity=mPresenter.queryClassCreator(mClassId);
        initView();
        // initData comes after initView because it calls notifyDataSetChanged on the adapter that
        // initView creates.
        initData();
    }

    private void initData() {
        mData.clear();
        // Members are first read from the local store; only an empty result triggers a server
        // request, whose reply reloads the list from the local store.
        mPresenter.queryMemberList(mData,mClassId);
        if (mData.isEmpty()){
            mPresenter.reqMember(mClassId);
        }
        else {
            // The sort uses ClassMemberEntity's natural ordering.
            Collections.sort(mData);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        mTitleModule = new TitleModule(findViewById(R.id.title_container));
        mTitleModule.initActionMode(true, false, true, true, false);
        mTitleModule.setActionTitle(getString(R.string.class_member));
        // The button is shown only when the class's creator id equals the signed-in user's id; a
        // null entity hides it.
        if (mClassEntity!=null&&mClassEntity.getCreateID()== YueyunClient.getSelfId()){
            mTitleModule.setActionRightText("编辑");
            mTitleModule.showActionLeftIcon(true);
        }

        mTitleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClassMemberActivity.this.finish();
            }
        });
        mTitleModule.setRightEvent(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        mPullToRefreshListView.setShowIndicator(false);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnRefreshListener(this);
        mListView = mPullToRefreshListView.getRefreshableView();
        // mData is refilled in place on every reload, and the adapter is notified rather than
        // rebuilt.
        mAdapter = new ClassMemberAdapter(this,mClassId);
        mAdapter.setData(mData);
        mAdapter.setPresenter(mPresenter);
        mAdapter.setOnCallPhoneClick(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // The spinner is stopped at once. New rows arrive later through handleReqMember.
        mPullToRefreshListView.onRefreshComplete();
        mPresenter.deleteMemberWhrereClassID(mClassId);
        mPresenter.reqMember(mClassId);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // The mode set in initView rules out pull-up, so this only ends any refresh state.
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void showError(int errorCode) {
        showErrorToast(errorCode);
    }

    @Override
    public void completeRefresh() {
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void setPresenter(ClassMemberContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right_txt_event_layout) {
            // The toggle works while rows exist or choose mode is already on. Example: in choose
            // mode the last member is deleted, the count becomes 0, and a tap still switches back
            // to "编辑".
            if (mAdapter.getCount()!=0||mAdapter.getChooseModel()) {
                if (!mAdapter.getChooseModel()) {
                    mTitleModule.setActionRightText("完成");
                    mAdapter.setChooseModel(true);
                    mAdapter.notifyDataSetChanged();
                } else {

                    mTitleModule.setActionRightText("编辑");
                    mAdapter.setChooseModel(false);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void handleDeleteClassMember(String userID) {
       // parseInt throws on a non-numeric id. If this delete empties the local list, initData
       // falls through to a server request.
       mPresenter.deleteClassMemberDB(mClassId,Integer.parseInt(userID));
        initData();
    }

    @Override
    public void handleReqUserPhone(UserChangedNotify userChangedNotify) {
        // A null notify or missing extra info ends the action without dialling.
        if (userChangedNotify!=null){
            UserEntity userEntity=userChangedNotify.getUserExtraInfo();
            if (userEntity!=null){
                String phone=userEntity.getCellPhone();
                intentCallPhone(phone);
            }
        }
    }


    /**
     * 拨通电话中间步骤
     */
    private void intentCallPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    @Override
    public void onCallPhoneClick(String phone) {
        intentCallPhone(phone);
    }

    @Override
    public void handleReqMember() {
        mData.clear();
        // Unlike initData, an empty result here does not re-request from the server, so an empty
        // reply cannot cause a request loop.
        mPresenter.queryMemberList(mData,mClassId);
        Collections.sort(mData);
        mAdapter.notifyDataSetChanged();
        // After a server load pulling from the start stays enabled, so members can be reloaded.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The code treats list position 1 as mData index 0, matching the header row the
        // pull-to-refresh list adds before the adapter's rows.
        ClassMemberEntity entity = mData.get(position - 1);
        // Tapping your own row opens the personal info screen by class name; any other row opens
        // that user's contact info.
        if (entity.getUserIID() == YueyunClient.getSelfId()){
            ActivityRouter.jump(this, "com.dravivan.app.personalcenter.PersonalInfoActivity");
        }else {
            ContactInfoActivity.actionLuanch(this,entity.getUserIID(), true);
        }
    }
}
