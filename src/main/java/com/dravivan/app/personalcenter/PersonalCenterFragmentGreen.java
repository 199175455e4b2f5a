/*
 * Shows the signed-in user's avatar and name on a personal-center screen and sends taps on its
 * entries to other screens. The avatar and name are refreshed from the SDK at creation, on every
 * resume, after an avatar-change notification from the friend service, and when the IM service
 * reports that data sync is complete. Tapping the scan entry opens the QR capture screen at once
 * if camera permission is already held. Otherwise the permission library requests it and routes
 * the outcome, through onRequestPermissionsResult, to the annotated yes/no methods. Listeners
 * registered in initData are removed in onDestroy with the same instances.
 */
package com.dravivan.app.personalcenter;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.newzxing.android.CaptureActivity;
import com.dravivan.commonlibs.permission.AndPermission;
import com.dravivan.commonlibs.permission.PermissionNo;
import com.dravivan.commonlibs.permission.PermissionYes;
import com.dravivan.commonlibs.permission.Rationale;
import com.dravivan.commonlibs.permission.RationaleListener;
import com.dravivan.commonlibs.utils.ActivityRouter;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.commonlibs.widget.HeadView;
import com.dravivan.commonlibs.zbar.scan.QRCodeResultHelper;
import com.dravivan.org.UserProtocolActivity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.StatusObserver;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.util.List;

public class PersonalCenterFragmentGreen extends BaseFragment implements View.OnClickListener {

	/**
	 * Request codes passed to the permission library; the PermissionYes/PermissionNo annotations
	 * below must carry the same value so the outcome reaches them.
	 */
	private static final int REQ_CODE_PERMISSION_CAMERA = 100;
	private static final int REQ_CODE_PERMISSION_SETTING = 300;

	private TextView mTvMyName;
	private HeadView headView;

	private StatusObserver statusObserver;
	private View viewNewVersionTip;

	/**
	 * Raw-typed listener that reacts to a single function id and redraws the avatar for the
	 * current self id. It is registered in initData and removed in onDestroy with the same id and
	 * instance.
	 */
	private INotifyCallBack mNotify = new INotifyCallBack<UIData>() {

		@Override
		public void notifyCallBack(UIData data) {
			switch (data.getFuncId()) {
				// head portrait changed
				case 318767123:
					headView.displayThumbHead(YueyunClient.getSelfId());
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_personal_center_green, container, false);
		// initView must run before initData, because initData ends by calling updatePersonalInfo,
		// which writes into the views found in initView.
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		mTvMyName = (TextView) view.findViewById(R.id.tv_my_name);
		headView = (HeadView)view.findViewById(R.id.head_view);
		view.findViewById(R.id.feedback).setOnClickListener(this);
		view.findViewById(R.id.llMyCode).setOnClickListener(this);
		view.findViewById(R.id.rl_my_info).setOnClickListener(this);
		view.findViewById(R.id.qrcode).setOnClickListener(this);
		view.findViewById(R.id.my_set).setOnClickListener(this);
		view.findViewById(R.id.my_friend).setOnClickListener(this);

		view.findViewById(R.id.rliIntegral).setOnClickListener(this);

		viewNewVersionTip = view.findViewById(R.id.new_version_tip);
	}

	private void initData() {
		YueyunClient.getFriendService().registNotifier(
				318767123, mNotify);
		statusObserver = new StatusObserver() {

			@Override
			public void onStatusChanged(int status) {
				// The observer can fire after the fragment is detached, so the isAdded check below
				// keeps updatePersonalInfo from running for a fragment that is no longer attached.
				YLog.d("onStatusChanged():" + status);
				// contact sync finished
				if (isAdded() && status == SdkDefine.STATUS_SYNC_DATA_COMPLETE) {
					updatePersonalInfo();
				}
			}
		};
		YueyunClient.getImService().registDataSyncObserver(statusObserver);
		updatePersonalInfo();
	}

	/**
	 * Reads the self entity and self id from the SDK on each call instead of caching them, so
	 * every trigger shows the current values.
	 */
	private void updatePersonalInfo() {
		UserEntity myInfo = YueyunClient.getAuthService().getSelfInfo();
		headView.displayThumbHead(YueyunClient.getSelfId());
		mTvMyName.setText(myInfo.getUserName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on resume makes changes made while another screen was in front show when the
		// user returns.
		updatePersonalInfo();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.my_set) {
			ActivityRouter.jump(getActivity() , "com.dravivan.app.settings.SettingsActivityGreen");
		} else if (v.getId() == R.id.qrcode) {

			// With camera permission held, the capture screen opens directly with request code
			// 201. Without it, reqCameraPermission asks for the permission and getLocationYes
			// opens the same screen once it is granted.
			if (AndPermission.hasPermission(getContext(), Manifest.permission.CAMERA)) {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				startActivityForResult(intent,201);
			}
			else {
				reqCameraPermission();
			}
		} else if (v.getId() == R.id.my_friend) {
			MyFriendActivity.jump(getActivity());
		} else if (v.getId() == R.id.rl_my_info) {
			PersonalInfoActivity.jump(getActivity());
		} else if (v.getId() == R.id.llMyCode) {
			// The QR content is the configured add-friend URL prefix with the self id appended.
			MyQRCodeActivity.jump(getActivity(), YueyunConfigs.QRCODE_ADD_FRIEND_URL + YueyunClient.getSelfId());
		} else if (v.getId() == R.id.feedback) {
			IdeaFeedBackActivity.jump(getActivity());
		}else if(v.getId() == R.id.rliIntegral){
			// Opens UserProtocolActivity with a fixed title and the integral URL with the self id
			// appended; the two false flags are passed as they stand.
			UserProtocolActivity.actionLuanch(getActivity(), "我的积分", OkHttpUtils.integralUrl+YueyunClient.getSelfId(), false, false);
		}
	}

	private void reqCameraPermission() {
		// When a rationale is needed, the library's rationale dialog is shown for the given
		// Rationale; the final result comes back through onRequestPermissionsResult.
		AndPermission.with(this).requestCode(REQ_CODE_PERMISSION_CAMERA)
				.permission(Manifest.permission.CAMERA)
				.rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
						AndPermission.rationaleDialog(getContext(), rationale).show();
					}
				}).send();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Hands every permission result to the library, which matches the request code against the
		// annotations below and invokes the matching method.
		AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * Reached through the annotation when camera permission is granted; it opens the same capture
	 * screen as the direct path in onClick, with request code 201.
	 */
	@PermissionYes(REQ_CODE_PERMISSION_CAMERA)
	private void getLocationYes(List<String> grantedPermissions) {
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		startActivityForResult(intent,201);
	}

	@PermissionNo(REQ_CODE_PERMISSION_CAMERA)
	private void getLocationNo(List<String> deniedPermissions) {
		// An ordinary denial does nothing, so the user can tap scan again; the settings dialog is
		// shown only when the denial is permanent, using the settings request code.
		if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
			AndPermission.defaultSettingDialog(this, REQ_CODE_PERMISSION_SETTING).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A returned intent is passed to QRCodeResultHelper to act on the scanned content; when
		// the capture screen returns no intent, nothing happens.
		if (data != null) {
			QRCodeResultHelper.onQRCodeResult(data);
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the same observer and notifier instances registered in initData, so the SDK
		// no longer holds them once the fragment is gone.
		YueyunClient.getImService().unRegistDataSyncObserver(statusObserver);
		YueyunClient.getFriendService()
				.unRegistNotifier(
						318767123, mNotify);
		super.onDestroy();
	}
}
