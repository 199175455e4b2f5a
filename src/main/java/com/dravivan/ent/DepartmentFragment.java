/*
 * Shows the current enterprise's departments in a pull-to-refresh list and lets the user add a
 * department, delete one, or open one to see its employees. On each resume the list is filled from
 * the SDK's local store. When the store is empty, or the user pulls down, a server sync is
 * requested, and mCallback reloads the list from the store when the reply arrives. Adding and
 * deleting share one gate: needAuth decides whether the enterprise auth dialog is shown first, and
 * otherwise the stored auth key goes with the request. All four server requests here (sync, add,
 * delete, auth) report back through mCallback.
 */
package com.dravivan.ent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.commonlibs.widget.dialog.DialogListener;
import com.dravivan.commonlibs.widget.dialog.DialogUtil;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartmentAddEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartmentDelEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartmentEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.DepartmentSyncEntity;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EnterpriseAuthEntity;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.StringCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class DepartmentFragment extends BaseFragment implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemLongClickListener{
	/**
	 * Own user id, read once in onCreate and used only to build the current-enterprise preference
	 * key.
	 */
	private int mUserId;
	private PullToRefreshListView mPullToRefreshList;
	/**
	 * Length limit handed to showInputDialog for a new department name.
	 */
	private int MAX_DEPARTMENT_NAME_LENGTH=40;
	/**
	 * Backing list shared by the adapter, the duplicate-name check, the click handlers and
	 * mCallback. It is only cleared and refilled in place, never reassigned, so the adapter always
	 * sees the current contents.
	 */
	private List<DepartmentEntity> mDepartmentList = new ArrayList<DepartmentEntity>();
	private DepartmentAdapter adapter;
	private TitleModule titlemodule;
	/**
	 * Id of the enterprise whose departments are shown; an empty string when no current enterprise
	 * is stored for this user.
	 */
	private String mEnterpriseId;
	private EditText edUserId;
	private EditText edPassword;
	/**
	 * Data index (list position minus the header) of the row whose long-click menu is open; the
	 * delete confirmation reads it later.
	 */
	private int currentLongClickedItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		mUserId = YueyunClient.getAuthService().getSelfId();
		
		// The key is the user id joined to a fixed suffix with no separator, so user 42 reads
		// "42SHARE_CURRENT_ENTERPRISE_ID". It is read only here, so a change of enterprise takes
		// effect only when the fragment is created again.
		mEnterpriseId = getShareCurEnterprise().getString(mUserId+"SHARE_CURRENT_ENTERPRISE_ID", "");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reloading on every resume picks up changes made while another screen was in front.
		loadData();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	/**
	 * Refills the list from the local store synchronously. If nothing is cached, it shows a
	 * progress dialog and requests a sync; mCallback later dismisses the progress and queries the
	 * store again. The adapter is notified either way, so an empty list is drawn until the reply
	 * arrives.
	 */
	private void loadData(){
		mDepartmentList.clear();
		YueyunClient.getEntService().queryDepartments(mDepartmentList, mEnterpriseId);
		if( mDepartmentList.isEmpty() ){
			showProgress(R.string.load_wait);
			syncDepartments(false);
		}
		adapter.notifyDataSetChanged();
		mPullToRefreshList.onRefreshComplete();
	}
	
	private SharedPreferences getShareEnterpriseAuth(){
		return getActivity().getSharedPreferences("SHARE_FILE_ENTERPRISE_AUTH",
				Context.MODE_PRIVATE);
	}
	
	private SharedPreferences getShareCurEnterprise() {
		return getActivity().getSharedPreferences("SHARE_FILE_CURRENT_ENTERPRISE",
				Context.MODE_PRIVATE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_enterprise_department, container, false);
		
		titlemodule = new TitleModule(view.findViewById(R.id.title_container));
		titlemodule.setActionTitle(getString(R.string.enterprise_contacts));
		titlemodule.showActionLeftIcon(true);
		titlemodule.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		titlemodule.setActionRightIcon(R.drawable.icon_publish);
		// The right icon adds a department. Stale auth opens the auth dialog instead, and with
		// fresh auth but no stored key nothing happens.
		titlemodule.setRightEvent(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(needAuth()){
							enterpriseAuth();
						}else{
							final String key=getAuthKey();
							if(!TextUtils.isEmpty(key)){
								DialogUtil.showInputDialog(getActivity(), new DialogUtil.DialogParams(getString(R.string.input_department_name), "", 
										new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
													if (v.getId() == R.id.dialog_cancel_btn) {
													} else if (v.getId() == R.id.dialog_sure_btn) {
														// The dialog puts the typed text on the clicked
														// button's tag. It is trimmed before both checks and
														// before sending, so "  Sales " is checked and
														// stored as "Sales".
														String departmentName = v.getTag().toString();
														if(TextUtils.isEmpty(departmentName.trim())){
															Toast.makeText(getActivity(), getString(R.string.department_name_no_null), Toast.LENGTH_SHORT).show();
														}else if(departmentNameExist(departmentName.trim())){
															Toast.makeText(getActivity(), getString(R.string.department_name_no_repeat), Toast.LENGTH_SHORT).show();
														}else{
															DepartmentAddEntity departmentAddEntity=new DepartmentAddEntity();
															departmentAddEntity.setEnterpriseId(mEnterpriseId);
															departmentAddEntity.setDepartmentName(departmentName.trim());
															departmentAddEntity.setKey(key);
															YueyunClient.getEntService().reqAddDepartment(departmentAddEntity, mCallback);
														}
														
													}
											}
										}), true, MAX_DEPARTMENT_NAME_LENGTH);
							}
						}
					}
				});
		mPullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.list_department);
		mPullToRefreshList.setShowIndicator(false);
		// Only pulling from the top refreshes, so onPullUpToRefresh stays idle.
		mPullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new DepartmentAdapter();
		mPullToRefreshList.getRefreshableView().setAdapter(adapter);
		mPullToRefreshList.setOnRefreshListener(this);
		mPullToRefreshList.setOnItemClickListener(this);
		// The long-click listener sits on the inner ListView and the item click on the wrapper;
		// both handlers subtract one for the header row.
		mPullToRefreshList.getRefreshableView().setOnItemLongClickListener(this);
		mPullToRefreshList.getRefreshableView().setDividerHeight(0);
		return view;
	}
	
	
	/**
	 * Linear scan that stops at the first match; an empty list yields false.
	 */
	private boolean departmentNameExist(String departmentName){
		boolean result=false;
		for (int i=0;i<mDepartmentList.size();i++){
			if (mDepartmentList.get(i).getDepartmentName().equals(departmentName)){
				result=true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * True when the stored auth time for this user and enterprise is more than 1500*1000 units of
	 * DateUtil.currentTime() old. A time that was never stored defaults to 0, so the gap is the
	 * whole current time and auth is required. For user 42 and enterprise "e1" the key is
	 * "42_SHARE_AUTHORITY_TIME_e1".
	 */
	private boolean needAuth(){
		int userId=YueyunClient.getAuthService().getSelfId();
		long authorityTime=getShareEnterpriseAuth().getLong(userId+"_SHARE_AUTHORITY_TIME_"+mEnterpriseId, 0);
		if (DateUtil.currentTime()-authorityTime>1500*1000){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Returns the auth key stored under the same per-user, per-enterprise naming as the time, or
	 * an empty string when none is stored; both callers skip their request on empty.
	 */
	private String getAuthKey(){
		int userId=YueyunClient.getAuthService().getSelfId();
		String key=getShareEnterpriseAuth().getString(userId+"_SHARE_AUTHORITY_KEY_"+mEnterpriseId, "");
		return key;
	}
	/**
	 * Shows the credential dialog. Its confirm listener builds an auth request from the username
	 * and password the dialog places on the view's tags, sending the password only as its
	 * getMd5Password hash. The reply reaches mCallback, which only reloads the list; the add or
	 * delete that led here is not resent.
	 */
	private void enterpriseAuth(){
		DialogUtil.showAuthDialog(getActivity(), new DialogUtil.DialogParams(getString(R.string.enterprise_auth), "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EnterpriseAuthEntity enterpriseAuthEntity=new EnterpriseAuthEntity();
				enterpriseAuthEntity.setEnterpriseId(mEnterpriseId);
				enterpriseAuthEntity.setUserName((String) v.getTag(R.id.tag_username));
				enterpriseAuthEntity.setPassword(StringCommonUtil.getMd5Password((String)v.getTag(R.id.tag_password)));
				YueyunClient.getEntService().reqEnterpriseAuth(enterpriseAuthEntity, mCallback);
			}
		}));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the pull-to-refresh header occupies the first list position
		int index=position-1;
		Intent intent=new Intent(getActivity(),DepartmentEmployeeActivity.class);
		// Opens the employee screen for the tapped department, passing its id and name plus the
		// enterprise id.
		intent.putExtra("department_id", mDepartmentList.get(index).getDepartmentId());
		intent.putExtra("department_name", mDepartmentList.get(index).getDepartmentName());
		intent.putExtra("enterprise_id", mEnterpriseId);
		startActivity(intent);
	}
	
	private void syncDepartments(boolean force) {
		DepartmentSyncEntity syncReq = new DepartmentSyncEntity();
		// The sync time is sent as 0 on every call.
		syncReq.setSyncTime(0);
		syncReq.setEnterpriseId(mEnterpriseId);
		YueyunClient.getEntService().reqSyncDepartments(syncReq, mCallback);
	}
	
	//---------------------------------------------------------------------------
	// OnRefreshListener2<ListView>
	//---------------------------------------------------------------------------
	@Override
	public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		// The pull spinner stops in mCallback once the sync reply arrives.
		syncDepartments(true);
	}
	
	@Override
	public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Stored now because the menu and confirmation dialogs run later and still need the row.
		currentLongClickedItem=position-1;
		DialogUtil.showMenuDialog(getActivity(), new DialogUtil.DialogParams(mOnItemLongClickListener,getResources().getStringArray(R.array.demand_item_menu)), true);
		
		// Returning true consumes the long press, so no item click fires after it.
		return true;
	}
	
	//---------------------------------------------------------------------------
	// Long-click menu
	//---------------------------------------------------------------------------
	
	private View.OnClickListener mOnItemLongClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				// Any menu entry leads to the delete confirmation; the clicked view is not
				// inspected.
				showAlertTip(getString(R.string.is_sure_delete), new DialogListener() {
					
					@Override
					public void onDialogClick(View v) {
						// Same auth gate as adding; with no stored key the delete is dropped
						// without a message.
						if(needAuth()){
							enterpriseAuth();
						}else{
							final String key=getAuthKey();
							if(!TextUtils.isEmpty(key)){
							DepartmentDelEntity departmentDelEntity=new DepartmentDelEntity();
							departmentDelEntity.setEnterpriseId(mEnterpriseId);
							
							departmentDelEntity.setDepartmentId(mDepartmentList.get(currentLongClickedItem).getDepartmentId());
							departmentDelEntity.setKey(key);
							YueyunClient.getEntService().reqDelDepartment(departmentDelEntity, mCallback);
							}
						}
					}
				},new DialogListener() {
					
					@Override
					public void onDialogClick(View v) {
						
					}
				});
		}
	};
	
	//---------------------------------------------------------------------------
	// DepartmentAdapter
	//---------------------------------------------------------------------------
	class DepartmentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDepartmentList.size();
		}

		@Override
		public DepartmentEntity getItem(int position) {
			return mDepartmentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DepartmentHolder holder;
			// Reuses a recycled row and its holder, inflating only when the list hands none back.
			if( convertView == null ){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.department_item_layout, null);
				holder = new DepartmentHolder();
				holder.tvDepartmentName=(TextView) convertView.findViewById(R.id.tv_department_name);
				convertView.setTag(holder);
			}else{
				holder = (DepartmentHolder) convertView.getTag();
			}
			holder.tvDepartmentName.setText(getItem(position).getDepartmentName());
			return convertView;
		}
		
		class DepartmentHolder{
			TextView tvDepartmentName;
		}
	}
	
	//---------------------------------------------------------------------------
	// INotifyCallBack
	//---------------------------------------------------------------------------
	
	private INotifyCallBack mCallback = new INotifyCallBack() {
		@Override
		public void notifyCallBack(Object param) {
			// Returns before touching views or the list when isInvalid() is true.
			if( isInvalid() ) return;
			dismissProgress();
			UIData uiData = (UIData)param;
			// An error code only adds a toast. The list is still reloaded from the local store, so
			// it shows whatever is stored after the failed call.
			if (uiData.getErrorCode() != 0) {
				showErrorToast(uiData.getErrorCode());
			}
			mDepartmentList.clear();
			YueyunClient.getEntService().queryDepartments(mDepartmentList, mEnterpriseId);
			adapter.notifyDataSetChanged();
			// Ends the pull spinner after any reply, including add, delete and auth.
			mPullToRefreshList.onRefreshComplete();
		}
	};
	
	private DialogInterface.OnClickListener onSure = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			EnterpriseAuthEntity enterpriseAuthEntity=new EnterpriseAuthEntity();
			enterpriseAuthEntity.setEnterpriseId(mEnterpriseId);
			enterpriseAuthEntity.setUserName(edUserId.getText().toString());
			enterpriseAuthEntity.setPassword(StringCommonUtil.getMd5Password(edPassword.getText().toString()));
		}
	};
	
	private DialogInterface.OnClickListener onCancle = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
	};
	
	private INotifyCallBack mNotify = new INotifyCallBack() {
		@Override
		public void notifyCallBack(Object param) {
			if( isInvalid() ) return;
			UIData uiData = (UIData)param;
			uiData.getFuncId();
		}
	};
}
