/*
 * Lists users who match a search text and lets the user add a tapped one to a department. initData
 * starts the friend search and loads the department's current employees. mCallback receives every
 * reply: on the search reply it fills the list, and on any other reply it shows an error and
 * reloads the employee list. A tap first needs a recent enterprise authorization and a stored key,
 * then refuses the user's own entry and anyone already in mEmployeeList before sending the add
 * request through the same callback.
 */
package com.dravivan.ent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartEmployeeAddEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EnterpriseAuthEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.ArrayList;
import java.util.List;

public class SearchEmployeeResultFragment extends BaseFragment implements View.OnClickListener {


    private static final String TAG = SearchEmployeeResultFragment.class.getSimpleName();
    private static final int CONTEXTMENU_DELETEITEM =1000;
    private IconTitleAdapter mListAdapter;
    /**
     * Set only when the search reply arrives, to the same list handed to the adapter, so clicked
     * positions index the rows shown.
     */
    private List<UserEntity> mListData;

    private ListView listView;
    private String mDepartmentId;
    private String mEnterpriseId;
    private int mAddEmployeePos;

    /**
     * Current employees of the department, used to refuse duplicate adds; emptied and reloaded
     * after each non-search reply.
     */
    List<UserEntity> mEmployeeList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int userId = YueyunClient.getAuthService().getSelfId();
        // The enterprise id comes from the current-enterprise preference, keyed by the user id
        // followed by SHARE_CURRENT_ENTERPRISE_ID; an empty string is used when none is stored.
        mEnterpriseId = getShareCurEnterprise().getString(userId + "SHARE_CURRENT_ENTERPRISE_ID", "");
        mDepartmentId = getActivity().getIntent().getStringExtra(SearchEmployeeResult.DEPARTMENT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_friend_result, container, false);
        listView = (ListView)view.findViewById(R.id.msg_list_view);
        mListAdapter = new IconTitleAdapter(getActivity());
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checks run in order. An expired authorization opens the auth dialog instead
                // of adding, and a missing key aborts silently. After that, self and duplicates
                // are refused with a toast.
                if (needAuth()) {
                    enterpriseAuth();
                } else {
                    String key = getAuthKey();
                    if (TextUtils.isEmpty(key)) {
                        return;
                    }
                    if (mListData.get(position).getUserId() == YueyunClient.getAuthService().getSelfId()) {
                        Toast.makeText(getActivity(), getString(R.string.can_not_add_self), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // contains compares with UserEntity's equals, so a match depends on that
                    // method treating the search result and the stored employee as equal.
                    if (mEmployeeList.contains(mListData.get(position))) {
                        Toast.makeText(getActivity(), getString(R.string.add_employee_no_repeat), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mAddEmployeePos = position;
                    DepartEmployeeAddEntity departEmployeeAddEntity = new DepartEmployeeAddEntity();
                    departEmployeeAddEntity.setEnterpriseId(mEnterpriseId);
                    departEmployeeAddEntity.setDepartmentId(mDepartmentId);
                    departEmployeeAddEntity.setEmployeeId(((UserEntity) mListAdapter.getItem(position)).getUserId());
                    departEmployeeAddEntity.setKey(key);
                    // The reply comes back through mCallback's default branch, which reloads
                    // mEmployeeList for later duplicate checks.
                    YueyunClient.getEntService().reqAddEmployee(departEmployeeAddEntity, mCallback);
                }
            }
        });
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    INotifyCallBack mCallback = new INotifyCallBack() {

        @Override
        public void notifyCallBack(Object rspObj) {
            // Replies that arrive once isInvalid reports true are dropped, so no views or toasts
            // are touched then.
            if (!isInvalid()) {
                UIData uiData = (UIData) rspObj;
                int sid = uiData.getFuncId();
                uiData.getErrorCode();
                Object data = uiData.getData();
                switch (sid) {
                    // search friend result
                    case 318767105:{
                        // A null payload leaves the list untouched. An empty list shows the empty
                        // tip but is still passed to the adapter, so old rows are cleared.
                        if ( data != null){
                            mListData = (ArrayList<UserEntity>)data;
                            YLog.d(TAG, "users count =" + mListData.size());
                            if (mListData == null || mListData.isEmpty()){
                                showTip(getString(R.string.search_person_empty_tip));
                            }
                            mListAdapter.setData(mListData);
                            mListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                    default:
                        // the enterprise auth and the added employee
                        if (uiData.getErrorCode() != 0) {
                            // Every non-search reply reaches this branch, whether it succeeded or
                            // not, including enterprise auth and add-employee replies.
                            showErrorToast(uiData.getErrorCode());
                        }
                        // The list is emptied before the query so that it holds only the refreshed
                        // employees.
                        mEmployeeList.clear();
                        YueyunClient.getEntService().queryEmployees(mEmployeeList, mEnterpriseId, mDepartmentId);
                        break;
                }

            }
        }

    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the CONTEXTMENU_DELETEITEM id is reported as handled, and no other action is taken;
        // any other id returns false.
        boolean isHandle = false;
        switch (item.getItemId()){
            case CONTEXTMENU_DELETEITEM:
                isHandle = true;
                break;
        }
        return isHandle;
    }

    /**
     * Sends the search with the key from the intent and loads the employee list in the same pass;
     * the search result arrives later in mCallback.
     */
    private synchronized void initData(){
        String strkey = getActivity().getIntent().getStringExtra(SearchEmployeeResult.SEARCH_KEY);
        YueyunClient.getFriendService().reqSearchFriend(strkey, mCallback);

        YueyunClient.getEntService().queryEmployees(mEmployeeList, mEnterpriseId, mDepartmentId);
    }

    @Override
    public void onClick(View v) {

    }


    // enterprise authorization is valid for 25 minutes
    private boolean needAuth() {
        int userId = YueyunClient.getAuthService().getSelfId();
        long oldTime = getShareEnterpriseAuth().getLong(userId + "_SHARE_AUTHORITY_TIME_"
                + mEnterpriseId, 0);
        // The limit is 25 × 60 × 1000 = 1,500,000. A time stored 1,000,000 earlier passes. With no
        // stored time, the default 0 makes the gap the full current time, so authorization is
        // required.
        return (DateUtil.currentTime() - oldTime) > (25 * 60 * 1000);
    }

    private String getAuthKey() {
        // The key is stored per user and enterprise: user 7 and enterprise E read the entry
        // 7_SHARE_AUTHORITY_KEY_E. The empty default makes the tap abort.
        int userId = YueyunClient.getAuthService().getSelfId();
        return getShareEnterpriseAuth().getString(userId + "_SHARE_AUTHORITY_KEY_"
                + mEnterpriseId, "");
    }

    private void enterpriseAuth() {
        // The confirm view carries the typed user name and password as tags. The password is
        // hashed with getMd5Password before the request, and the reply goes to mCallback's default
        // branch.
        DialogUtil.showAuthDialog(getActivity(), new DialogUtil.DialogParams(getString(R.string.enterprise_auth), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnterpriseAuthEntity enterpriseAuthEntity = new EnterpriseAuthEntity();
                enterpriseAuthEntity.setEnterpriseId(mEnterpriseId);
                enterpriseAuthEntity.setUserName((String) v.getTag(R.id.tag_username));
                enterpriseAuthEntity.setPassword(StringCommonUtil.getMd5Password((String) v.getTag(R.id.tag_password)));
                YueyunClient.getEntService().reqEnterpriseAuth(enterpriseAuthEntity, mCallback);
            }
        }));
    }

    private SharedPreferences getShareEnterpriseAuth() {
        // Auth times and keys live in this private preferences file, kept apart from the
        // current-enterprise file.
        return getActivity().getSharedPreferences("SHARE_FILE_ENTERPRISE_AUTH", Context.MODE_PRIVATE);
    }

    private SharedPreferences getShareCurEnterprise() {
        return getActivity().getSharedPreferences("SHARE_FILE_CURRENT_ENTERPRISE", Context.MODE_PRIVATE);
    }
}
