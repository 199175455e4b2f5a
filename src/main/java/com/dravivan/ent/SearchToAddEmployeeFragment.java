package com.dravivan.ent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.baseui.PinYingBaseFragment;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartEmployeeAddEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartEmployeeSyncEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EnterpriseAuthEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows local friends in a pinyin list for picking a department employee. The search box opens
 * SearchEmployeeResult.
 */
public class SearchToAddEmployeeFragment extends BaseFragment {
    public static final String ENTERPRISE_ID = "enterprise_id";
    public static final String DEPARTMENT_ID = "department_id";

    private EditText keyword;

    private ImageView searchAction;

    private PinYingBaseFragment mLocalFriendsFragment;
    private List<UserEntity> friends = new ArrayList<>();

    List<UserEntity> mEmployeeList = new ArrayList<>();

    private LocalFriendsAdapter mListAdapter;
    private String mDepartmentId;
    private String mEnterpriseId;
    private int mAddEmployeePos;

    private INotifyCallBack mCallback = new INotifyCallBack() {

        @Override
        public void notifyCallBack(Object rspObj) {
            if (!isInvalid()) {
                UIData uiData = (UIData) rspObj;
                if (uiData.getErrorCode() != 0) {
                    showErrorToast(uiData.getErrorCode());
                }
                mEmployeeList.clear();
                YueyunClient.getEntService().queryEmployees(mEmployeeList, mEnterpriseId, mDepartmentId);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int userId = YueyunClient.getAuthService().getSelfId();
        // Here the enterprise id comes from the intent, while the result screen reads it from
        // preferences.
        mEnterpriseId = getActivity().getIntent().getStringExtra(ENTERPRISE_ID);
        mDepartmentId = getActivity().getIntent().getStringExtra(DEPARTMENT_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_employees, container, false);
        // The pinyin fragment may be declared in the activity or in this fragment, so both
        // managers are searched, the activity's first.
        mLocalFriendsFragment = (PinYingBaseFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_pinyin_local_friends);
        if(mLocalFriendsFragment == null) {
            mLocalFriendsFragment = (PinYingBaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_pinyin_local_friends);
        }
        keyword = (EditText) view.findViewById(R.id.search);
        keyword.setOnEditorActionListener(mOnEditorActionListener);
        searchAction = (ImageView) view.findViewById(R.id.search_action);
        searchAction.setOnClickListener(mOnClickListener);
        initLocalFriendsFragment();

        YueyunClient.getEntService().queryEmployees(mEmployeeList, mEnterpriseId, mDepartmentId);
        return view;
    }

    private void initLocalFriendsFragment() {
        // friends is cleared first so that repeated loads do not append duplicates.
        friends.clear();
        YueyunClient.getFriendService().queryUsers(friends);
        // Any type other than 100 hides the selection icon in LocalFriendsAdapter.
        mListAdapter = new LocalFriendsAdapter(getActivity(), 101);
        mLocalFriendsFragment.setPinyingAdapter(mListAdapter);
        // Pull-to-refresh is off; the list reloads in onResume instead.
        mLocalFriendsFragment.getListView().setMode(PullToRefreshBase.Mode.DISABLED);
        mLocalFriendsFragment.setData(friends);
        mLocalFriendsFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (needAuth()) {
                    enterpriseAuth();
                } else {
                    String key = getAuthKey();
                    if (TextUtils.isEmpty(key)) {
                        return;
                    }
                    // position is the list's (its header first); the rows are sorted by pinyin.
                    UserEntity friend = (UserEntity) parent.getItemAtPosition(position);
                    if (friend.getUserId() == YueyunClient.getAuthService().getSelfId()) {
                        Toast.makeText(getActivity(), getString(R.string.can_not_add_self), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Duplicates are found by user id against the members loaded for this
                    // department.
                    for (int i = 0; i < mEmployeeList.size(); i++) {
                        if (mEmployeeList.get(i).getUserId() == friend.getUserId()) {
                            Toast.makeText(getActivity(), getString(R.string.add_employee_no_repeat), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    mAddEmployeePos = position;
                    DepartEmployeeAddEntity departEmployeeAddEntity = new DepartEmployeeAddEntity();
                    departEmployeeAddEntity.setEnterpriseId(mEnterpriseId);
                    departEmployeeAddEntity.setDepartmentId(mDepartmentId);
                    departEmployeeAddEntity.setEmployeeId(friend.getUserId());
                    departEmployeeAddEntity.setKey(key);
                    YueyunClient.getEntService().reqAddEmployee(departEmployeeAddEntity, mCallback);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, so friend changes made elsewhere appear.
        updateListData();
    }

    private void updateListData() {
        friends.clear();
        YueyunClient.getFriendService().queryUsers(friends);
        mLocalFriendsFragment.setTipText(R.string.no_friend);
        if (mLocalFriendsFragment != null) {
            mLocalFriendsFragment.setData(friends);
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchImpl();
        }
    };

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean isHandle = false;
            switch (actionId) {
                // Only the IME search action is consumed; other actions return false for default
                // handling.
                case EditorInfo.IME_ACTION_SEARCH: {
                    searchImpl();
                    isHandle = true;
                }
                break;
            }
            return isHandle;
        }
    };

    protected void searchImpl() {
        // Blanks are removed before the check, so whitespace-only input shows search_key_error.
        String strkey = StringCommonUtil.replaceBlank(keyword.getText().toString());
        if (strkey == null || strkey.length() == 0) {
            Toast.makeText(this.getActivity(), R.string.search_key_error, Toast.LENGTH_LONG).show();
        } else {
            // Only the department id is passed; the result screen gets the enterprise id from
            // preferences.
            SearchEmployeeResult.actionLuanch(getActivity(), strkey, mDepartmentId);
        }
    }


    // enterprise authorization is valid for 25 minutes
    private boolean needAuth() {
        int userId = YueyunClient.getAuthService().getSelfId();
        long oldTime = getShareEnterpriseAuth().getLong(userId + "_SHARE_AUTHORITY_TIME_"
                + mEnterpriseId, 0);
        // Same 25-minute window (1,500,000 ms). A missing time of 0 always asks for authorization.
        return (DateUtil.currentTime() - oldTime) > (25 * 60 * 1000);
    }

    private String getAuthKey() {
        int userId = YueyunClient.getAuthService().getSelfId();
        // Same per-user, per-enterprise key as the result screen; "" when absent.
        return getShareEnterpriseAuth().getString(userId + "_SHARE_AUTHORITY_KEY_"
                + mEnterpriseId, "");
    }
    private void enterpriseAuth() {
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
        return getActivity().getSharedPreferences("SHARE_FILE_ENTERPRISE_AUTH", Context.MODE_PRIVATE);
    }

    private SharedPreferences getShareCurEnterprise() {
        // Uses the same preference file name as the result screen, so both see one stored
        // enterprise.
        return YueyunClient.getAppContext().getSharedPreferences("SHARE_FILE_CURRENT_ENTERPRISE", Context.MODE_PRIVATE);
    }

    private void syncEmployees() {
        DepartEmployeeSyncEntity departEmployeeSyncEntity = new DepartEmployeeSyncEntity();
        departEmployeeSyncEntity.setSyncTime(0L);
        departEmployeeSyncEntity.setDepartmentId(mDepartmentId);
        departEmployeeSyncEntity.setEnterpriseId(mEnterpriseId);
    }
}
