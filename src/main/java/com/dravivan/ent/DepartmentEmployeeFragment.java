/*
 * Lists the employees of one department, whose enterprise and department ids come from the host
 * activity's intent. mEmployeeList is refilled from the ent service on every resume and after
 * every response on mCallback, which serves employee sync, deletion and enterprise authorization
 * alike. Pull-down requests a sync, a long press leads through a menu and a confirmation to
 * deletion, and a tap opens either personal info or a single chat. Deletion first checks a
 * per-user, per-enterprise authorization time and key in SharedPreferences, and asks for
 * credentials when the time has lapsed.
 */
package com.dravivan.ent;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartEmployeeDelEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartEmployeeSyncEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EnterpriseAuthEntity;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class DepartmentEmployeeFragment extends BaseFragment implements AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    public static final String ENTERPRISE_ID = "enterprise_id";
    public static final String DEPARTMENT_ID = "department_id";
    public static final String DEPARTMENT_NAME = "department_name";
    /**
     * Shared with the adapter; loadData clears and refills it in place, so the adapter keeps the
     * same list instance.
     */
    List<UserEntity>mEmployeeList = new ArrayList<UserEntity>();
    private String mDepartmentId;
    private String mEnterpriseId;
    private PullToRefreshListView mPullToRefreshList;
    private DepartEmployeeAdapter adapter;
    private TitleModule titlemodule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEnterpriseId = getActivity().getIntent().getStringExtra(ENTERPRISE_ID);
        mDepartmentId = getActivity().getIntent().getStringExtra(DEPARTMENT_ID);
        // Paired with unRegistNotifier in onDestroy. A user change only needs a rebind, because
        // names and heads are looked up by id at bind time.
        YueyunClient.getFriendService().registNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);
    }

    private INotifyCallBack mNotify = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object obj) {
            // Drops callbacks that arrive once the base class's isInvalid reports the fragment
            // unusable.
            if(isInvalid()){
                return;
            }
            UIData uiData = (UIData) obj;
            if(uiData.getFuncId() == FriendDefine.NOTIFY_USER_CHANGED){
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * queryEmployees fills mEmployeeList in this call, then the list rebinds and any
     * pull-to-refresh spinner stops. adapter and mPullToRefreshList are set in onCreateView, so
     * this must run after it.
     */
    private void loadData(){
        mEmployeeList.clear();
        YueyunClient.getEntService().queryEmployees(mEmployeeList, mEnterpriseId, mDepartmentId);
        adapter.notifyDataSetChanged();
        mPullToRefreshList.onRefreshComplete();
    }

    private SharedPreferences getShareCurEnterprise(){
        return getActivity().getSharedPreferences("SHARE_FILE_CURRENT_ENTERPRISE", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_department_employee,container,false);
        titlemodule = new TitleModule(view.findViewById(R.id.title_container));
        String title = getActivity().getIntent().getStringExtra(DEPARTMENT_NAME);
        titlemodule.setActionTitle(title);
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        titlemodule.setActionRightText(getString(R.string.search));
        titlemodule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The literal "department_id" key equals DEPARTMENT_ID; the enterprise id is
                // passed along too.
                startActivity(new Intent(getActivity(), SearchToAddDepartEmployees.class)
                        .putExtra("department_id", mDepartmentId).putExtra(ENTERPRISE_ID, mEnterpriseId));

            }
        });
        mPullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.list_department_employee);
        mPullToRefreshList.setShowIndicator(false);
        // Only pulling from the top is enabled, so onPullUpToRefresh is not reached.
        mPullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshList.setOnRefreshListener(this);
        adapter = new DepartEmployeeAdapter();
        mPullToRefreshList.getRefreshableView().setAdapter(adapter);
        mPullToRefreshList.getRefreshableView().setOnItemLongClickListener(this);
        mPullToRefreshList.getRefreshableView().setOnItemClickListener(this);
        mPullToRefreshList.getRefreshableView().setDividerHeight(0);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up employees stored since the last load.
        loadData();
    }

    private int currentLongClickedItem;
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The code treats position as one ahead of the data index, so position 1 maps to
        // mEmployeeList index 0. The index is kept for the confirmation dialog, which reads it
        // later.
        currentLongClickedItem = position - 1;
        DialogUtil.showMenuDialog(getActivity(), new DialogUtil.DialogParams(mOnItemLongClickListener, getResources().getStringArray(R.array.demand_item_menu)), true);
        return true;
    }

    /**
     * Whichever menu entry is chosen, the handler goes straight to the delete confirmation.
     */
    private View.OnClickListener mOnItemLongClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlertTip(getString(R.string.is_sure_delete), new DialogListener() {
                @Override
                public void onDialogClick(View view) {
                    // When authorization has lapsed, the dialog asks for credentials instead of
                    // deleting; after authorizing, the user has to long-press again.
                    if(needAuth()){
                        enterpriseAuth();
                    }else{
                        String sessionKey = getAuthKey();
                        // With an empty stored key, nothing happens.
                        if(!TextUtils.isEmpty(sessionKey)){
                            // The signed-in user cannot remove themselves from the department.
                            if(mEmployeeList.get(currentLongClickedItem).getUserId() == YueyunClient.getAuthService().getSelfId()){
                                Toast.makeText(getActivity(), getString(R.string.can_not_delete_self),
                                        Toast.LENGTH_SHORT).show();
                            }else{
                                DepartEmployeeDelEntity departEmployeeDelEntity = new DepartEmployeeDelEntity();
                                departEmployeeDelEntity.setEnterpriseId(mEnterpriseId);
                                departEmployeeDelEntity.setDepartmentId(mDepartmentId);
                                departEmployeeDelEntity.setEmployeeId(mEmployeeList.get(currentLongClickedItem).getUserId());
                                departEmployeeDelEntity.setKey(sessionKey);
                                // The response arrives on mCallback, which reloads the list.
                                YueyunClient.getEntService().reqDelEmployee(departEmployeeDelEntity, mCallback);
                            }
                        }
                    }
                }
            }, new DialogListener() {
                @Override
                public void onDialogClick(View view) {

                }
            });
        }
    };

    private void syncEmployees(){
        DepartEmployeeSyncEntity departEmployeeSyncEntity = new DepartEmployeeSyncEntity();
        // A sync time of 0 is sent on every pull; no earlier sync time is kept.
        departEmployeeSyncEntity.setSyncTime(0);
        departEmployeeSyncEntity.setDepartmentId(mDepartmentId);
        departEmployeeSyncEntity.setEnterpriseId(mEnterpriseId);
        YueyunClient.getEntService().reqSyncEmployees(departEmployeeSyncEntity, mCallback);
    }

    private SharedPreferences getShareEnterpriseAuth(){
        return getActivity().getSharedPreferences("SHARE_FILE_ENTERPRISE_AUTH", 0);
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        syncEmployees();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    class DepartEmployeeAdapter extends BaseAdapter{
        public DepartEmployeeAdapter() {
        }

        @Override
        public int getCount() {
            return mEmployeeList.size();
        }

        @Override
        public UserEntity getItem(int i) {
            // Indexes mEmployeeList directly; the click handlers apply the list view's one-row
            // offset before calling this.
            return mEmployeeList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if(view == null){
                view = LayoutInflater.from(getActivity()).inflate(R.layout.department_employee_item,null);
                holder = new ViewHolder();
                holder.employeeName = (TextView) view.findViewById(R.id.tv_employee_name);
                holder.head_view = (HeadView) view.findViewById(R.id.head_view);
                holder.btn_dialer = (ImageView) view.findViewById(R.id.btn_dialer);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            int userId = getItem(position).getUserId();
            // The display name is looked up from the friend service by id on each bind instead of
            // being read from the entity, which is why NOTIFY_USER_CHANGED only needs a rebind.
            String userName = YueyunClient.getFriendService().getUserNick(userId);
            holder.employeeName.setText(userName);
            holder.head_view.displayThumbHead(userId);
            // A new listener is attached on each bind, so a recycled row dials the user at its
            // current position.
            holder.btn_dialer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:"+getItem(position).getCellPhone()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            return view;
        }

        class ViewHolder{
            TextView employeeName;
            HeadView head_view;
            ImageView btn_dialer;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same one-row offset as in onItemLongClick.
        UserEntity userEntity = adapter.getItem(position - 1);
        // Tapping yourself opens personal info. Anyone else opens a single chat, routed by class
        // name, with the user id as a string under EXTRA_GROUP_ID and the nick under
        // EXTRA_GROUP_NAME.
        if(userEntity.getUserId() == YueyunClient.getAuthService().getSelfId()){
            ActivityRouter.jump(getActivity(), "com.dravivan.app.personalcenter.PersonalInfoActivity");
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_GROUP_ID", "" + userEntity.getUserId());
            bundle.putString("EXTRA_GROUP_NAME", YueyunClient.getFriendService().getUserNick(userEntity.getUserId()));
            ActivityRouter.jump(getActivity(),"com.dravivan.im.chat.singlechat.SingleChatActivity",bundle);
        }
    }

    private boolean needAuth(){
        int userId = YueyunClient.getAuthService().getSelfId();
        SharedPreferences shareEnterpriseAuth = getShareEnterpriseAuth();
        // The key joins self id and enterprise id, so user 7 and enterprise "e1" give
        // "7_SHARE_AUTHORITY_TIME_e1"; a missing entry reads as 0.
        long authorityTime =  shareEnterpriseAuth.getLong(userId + "_SHARE_AUTHORITY_TIME_" + mEnterpriseId,0);

        // Authorization counts as lapsed once the current DateUtil time exceeds the stored time by
        // more than 1500000. With no stored time (0), any current time above 1500000 counts as
        // lapsed.
        return DateUtil.currentTime() - authorityTime > 1500000L;
    }

    private String getAuthKey(){
        int userId = YueyunClient.getAuthService().getSelfId();
        // Same key scheme as needAuth with _SHARE_AUTHORITY_KEY_; returns an empty string when
        // nothing is stored.
        return getShareEnterpriseAuth().getString(userId + "_SHARE_AUTHORITY_KEY_" + mEnterpriseId,"");
    }

    private void enterpriseAuth() {
        DialogUtil.showAuthDialog(getActivity(), new DialogUtil.DialogParams(getString(R.string.enterprise_auth), "",new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                EnterpriseAuthEntity enterpriseAuthEntity = new EnterpriseAuthEntity();
                enterpriseAuthEntity.setEnterpriseId(mEnterpriseId);
                // Username and plain password are read from tags on the clicked view; only the
                // StringCommonUtil.getMd5Password result is sent.
                enterpriseAuthEntity.setUserName((String)view.getTag(R.id.tag_username));
                enterpriseAuthEntity.setPassword(StringCommonUtil.getMd5Password((String)view.getTag(R.id.tag_password)));
                YueyunClient.getEntService().reqEnterpriseAuth(enterpriseAuthEntity, mCallback);
            }
        }));
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so the notifier stops calling into this fragment.
        YueyunClient.getFriendService().unRegistNotifier(FriendDefine.NOTIFY_USER_CHANGED, mNotify);
        super.onDestroy();
    }

    private INotifyCallBack mCallback = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object obj) {
            if(isInvalid()){
                return;
            }
            UIData uiData = (UIData) obj;
            // Errors are shown, but the list is still reloaded, so the view reflects local data
            // whatever the outcome.
            if (uiData.getErrorCode() != 0) {
                showErrorToast(uiData.getErrorCode());
            }
            loadData();
        }
    };

}
