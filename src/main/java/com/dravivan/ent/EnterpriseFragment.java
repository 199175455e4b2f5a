/*
 * Lists the enterprises held in the SDK's local store, marks the current one and any with unread
 * items, and hands the tapped one back to the calling activity. Rows come from queryEnterprises on
 * each resume. Pulling down asks the server for enterprise info, and mCallback reloads from the
 * store when the reply with function id 855638041 arrives. While resumed, mNotify is registered
 * for that same id, and onPause removes it, so the listener is attached only while the screen is
 * in front.
 */
package com.dravivan.ent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.ent.entities.EntInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's enterprises and marks the current one. Tapping a row returns that enterprise's
 * id, name, position, manager flag and department sync time to the calling activity as its result.
 */
public class EnterpriseFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	/**
	 * Extra keys of the result intent that the row click puts.
	 */
	public static final String ENTERPRISE_ID = "enterprise_id";
	public static final String ENTERPRISE_LATITUDE = "enterprise_latitude";
	public static final String ENTERPRISE_LONGITUDE = "enterprise_longitude";
	public static final String DEPARTMENT_SYNCTIME = "department_synctime";
	public static final String ENTERPRISE_NAME = "enterprise_name";
	public static final String IS_ENTERPRISE_MANAGER = "is_enterprise_manager";
	
	private PullToRefreshListView mPullToRefreshListView;
	
	/**
	 * Backing list for the adapter and the click handler; it is cleared and refilled in place,
	 * never replaced.
	 */
	List<EntInfo> enterprises = new ArrayList<EntInfo>();
	private EnterpriseAdapter adapter = null;
	/**
	 * Id of the current enterprise, read once in onCreate; the row whose id equals it shows the
	 * selected mark.
	 */
	private String mCurEnterpriseId;
	private int selfId;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		selfId = YueyunClient.getAuthService().getSelfId();
		// Same per-user key as the department screen, so user 42 reads
		// "42SHARE_CURRENT_ENTERPRISE_ID"; an empty string when none is stored.
		mCurEnterpriseId = getShareCurEnterprise().getString(selfId+"SHARE_CURRENT_ENTERPRISE_ID", "");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Registered only while resumed; onPause removes the same id and listener pair.
		YueyunClient.getEntService().registNotifier(855638041, mNotify);
		loadData();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		YueyunClient.getEntService().unRegistNotifier(855638041, mNotify);
	}
	
	/**
	 * Synchronous refill from the local store. It also ends the pull spinner, so it closes both
	 * the first load and a refresh.
	 */
	private void loadData(){
		enterprises.clear();
		YueyunClient.getEntService().queryEnterprises(enterprises);
		
		adapter.notifyDataSetChanged();
		mPullToRefreshListView.onRefreshComplete();
	}
	
	private void syncEnterprises() {
		// The reply comes to mCallback; the list is not touched until then.
		YueyunClient.getEntService().reqGetEntInfos(mCallback);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_enterprise, container, false);
		
		mPullToRefreshListView=(PullToRefreshListView) view.findViewById(R.id.list_enterprise);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setShowIndicator(false);
		
		adapter =new EnterpriseAdapter();
		mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
		// Set on the inner ListView, whose positions include the pull-to-refresh header; this is
		// why the handler subtracts one.
		mPullToRefreshListView.getRefreshableView().setOnItemClickListener(onItemClickListener);
		mPullToRefreshListView.getRefreshableView().setFooterDividersEnabled(true);
		mPullToRefreshListView.getRefreshableView().setDividerHeight(0);
		
		return view;
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		
	}
	
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// the pull-to-refresh header occupies the first list position
			int index=position-1;
			Intent intent=new Intent();
            intent.putExtra(ENTERPRISE_ID, enterprises.get(index).getEntId());
            intent.putExtra(ENTERPRISE_NAME, enterprises.get(index).getEntName());
            intent.putExtra(ENTERPRISE_LATITUDE, enterprises.get(index).getLatitude());
            intent.putExtra(ENTERPRISE_LONGITUDE, enterprises.get(index).getLongitude());
            intent.putExtra(IS_ENTERPRISE_MANAGER, enterprises.get(index).getIsManager());
            intent.putExtra(DEPARTMENT_SYNCTIME, enterprises.get(index).getDepartmentSyncTime());
            // The extras reach the caller through its activity-result callback because setResult
            // runs before finish.
            getActivity().setResult(Activity.RESULT_OK, intent);
	
            getActivity().finish();
		}
	};
	
	//---------------------------------------------------------------------------
	// OnRefreshListener2<ListView>
	//---------------------------------------------------------------------------
	@Override
	public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		syncEnterprises();
	}
	
	@Override
	public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		
		
	}
	
	//---------------------------------------------------------------------------
	// EnterpriseAdapter
	//---------------------------------------------------------------------------
	class EnterpriseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return enterprises.size();
		}

		@Override
		public EntInfo getItem(int position) {
			return enterprises.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if( convertView == null ){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.enterprise_item, null);
				holder = new ViewHolder();
				holder.enterprise_item_root=convertView.findViewById(R.id.enterprise_item_root);
				holder.tvEnterpriseName=(TextView) convertView.findViewById(R.id.tv_enterprise_name);
				holder.img_has_new=(ImageView) convertView.findViewById(R.id.img_has_new);
				holder.current_selected=(ImageView) convertView.findViewById(R.id.current_selected);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvEnterpriseName.setText(getItem(position).getEntName());
			// The background is reset on every bind because rows are recycled.
			holder.enterprise_item_root.setBackgroundResource(R.drawable.list_item_selector);
			// INVISIBLE keeps the check mark's space reserved, while the new marker below uses
			// GONE and frees its space.
			if (enterprises.get(position).getEntId().equals(mCurEnterpriseId)){
				holder.current_selected.setVisibility(View.VISIBLE);
			}else{
				holder.current_selected.setVisibility(View.INVISIBLE);
			}
			// Shows the new marker when the store reports an unread count above zero for this
			// enterprise.
			if(YueyunClient.getEntService().queryNotReadCount(enterprises.get(position).getEntId())>0
					||YueyunClient.getEntService().queryNotReadCount(enterprises.get(position).getEntId())>0){
				holder.img_has_new.setVisibility(View.VISIBLE);
			}else{
				holder.img_has_new.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class ViewHolder{
			View enterprise_item_root;
			TextView tvEnterpriseName;
			ImageView img_has_new;
			ImageView current_selected;
		}
	}
	
	//---------------------------------------------------------------------------
	// INotifyCallBack
	//---------------------------------------------------------------------------
	
	private INotifyCallBack mCallback = new INotifyCallBack() {
		@Override
		public void notifyCallBack(Object param) {
			// Returns before touching views when isInvalid() is true.
			if( isInvalid() ) return;
			UIData uiData = (UIData)param;
			int fid = uiData.getFuncId();
			dismissProgress();
			// Only function id 855638041 triggers a reload and ends the spinner; other ids just
			// dismiss the progress.
			switch(fid){
			case 855638041:
				loadData();
				break;

			}
			
		}
	};
	
	private INotifyCallBack mNotify = new INotifyCallBack() {
		@Override
		public void notifyCallBack(Object param) {
			if( isInvalid() ) return;
			UIData uiData = (UIData)param;
			uiData.getFuncId();
			uiData.getErrorCode();
		}
	};

	
	/**
	 * Uses the SDK's application context, so reading the preference does not depend on the
	 * fragment's activity.
	 */
	private SharedPreferences getShareCurEnterprise() {
		return YueyunClient.getAppContext().getSharedPreferences("SHARE_FILE_CURRENT_ENTERPRISE",
				Context.MODE_PRIVATE);
	}
	
	
}
