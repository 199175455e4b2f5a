/*
 * Shows the message tab: a header whose title and spinner follow the connection and data-sync
 * status reported by YueyunClient, an embedded message list, and a drop-down menu for group chat,
 * QR scanning and adding friends. onCreateView reads the current status once, then registers one
 * StatusObserver for both connect and data-sync events, and onDestroy removes both registrations.
 * onResume reads the status again. The menu button toggles a PopupWindow that is built on demand.
 * The scan entry either starts the capture screen under request code 201, whose result goes to
 * QRCodeResultHelper, or first asks for camera permission.
 */
package com.dravivan.app.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseFragment;
import com.dravivan.commonlibs.newzxing.android.CaptureActivity;
import com.dravivan.commonlibs.permission.AndPermission;
import com.dravivan.commonlibs.permission.Rationale;
import com.dravivan.commonlibs.permission.RationaleListener;
import com.dravivan.commonlibs.zbar.scan.QRCodeResultHelper;
import com.dravivan.im.chat.groupchat.creategroup.CreateGroupActivity;
import com.dravivan.im.chat.session.MessageListFragment;
import com.dravivan.im.contact.addfriend.AddFriendActivity;
import com.dravivan.org.mvp.searchorg.SearchOrgActivity;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.StatusObserver;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

/**
 * 消息界面
 */
public class TabFragmentMessage extends BaseFragment implements View.OnClickListener {

	/**
	 * Request code given to AndPermission for the camera request; it is separate from 201, the
	 * code that onActivityResult matches for scan results.
	 */
	private static final int REQ_CODE_PERMISSION_CAMERA = 100;

	/**
	 * Looked up by id in the inflated layout and may be null, which onCurrentSelected checks.
	 */
	private MessageListFragment messageListFragment;
	private View pbStatus;
	private TextView txtTitle;
	private ImageButton mMenu;
	/**
	 * Built on the first menu tap and reset to null when a tap on the menu button dismisses it, so
	 * the next tap builds a new window; item clicks dismiss it but keep the instance for reuse.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * One observer serves both connection and data-sync callbacks; the field keeps that instance
	 * so onDestroy can unregister exactly it.
	 */
	private StatusObserver statusObserver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_common_tab_message_green, container, false);

		// On KitKat and later the root is padded down by the status bar height, so the header sits
		// below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View root = view.findViewById(R.id.root_layout);
			root.setPadding(0, getStatusBarHeight(), 0, 0);
		}

		messageListFragment = (MessageListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_message_list);

		// 初始化title
		ViewGroup statusLayout = (ViewGroup) view.findViewById(R.id.status_layout);
		pbStatus = statusLayout.findViewById(R.id.pb_status);
		txtTitle = (TextView) statusLayout.findViewById(R.id.txt_title);

		mMenu = (ImageButton) view.findViewById(R.id.ibtn_menu);
		mMenu.setOnClickListener(this);
		mMenu.setImageResource(R.drawable.ban_shou_icon_class_head_title_add);

		// title显示
		int protocolStatus = YueyunClient.getProtocolStatus();
		// Sets the title from the status known now, before any observer callback arrives.
		setStatusTitle(protocolStatus);

		statusObserver = new StatusObserver() {
			
			@Override
			public void onStatusChanged(int status) {
				YLog.protocolLog("onStatusChanged():" + status);
				
				// A callback can arrive while the fragment is not attached; getString in
				// setStatusTitle needs an attached fragment, so those callbacks are ignored.
				if (isAdded()) {
					setStatusTitle(status);
				}
			}
		};

		// The same instance is registered with both channels, so connect and sync transitions both
		// reach setStatusTitle.
		YueyunClient.getImService().registConnectObserver(statusObserver);
		YueyunClient.getImService().registDataSyncObserver(statusObserver);

		return view;
	}

	@Override
	public void onDestroy() {
		// Removes both registrations made in onCreateView, so the service no longer calls back
		// into this fragment.
		YueyunClient.getImService().unRegistConnectObserver(statusObserver);
		YueyunClient.getImService().unRegistDataSyncObserver(statusObserver);

		super.onDestroy();
	}

	/**
	 * Forwards tab selection to the embedded list and does nothing if the list was not found.
	 */
	public void onCurrentSelected() {
		if (messageListFragment != null) {
			messageListFragment.onCurrentSelected();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the tab returns to the foreground, the header is brought in line with the
		// SDK's current state.
		setStatusTitle(YueyunClient.getProtocolStatus());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 扫码结果
		if (requestCode == 201) {
			// Only the request code is checked, not resultCode, so every return from the scanner,
			// including a cancel, reaches the helper.
			QRCodeResultHelper.onQRCodeResult(data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_menu:
				showMenu();
				break;
			default:
				break;
		}
	}

	private void showMenu() {
		// A tap while the window is showing dismisses and discards it. Otherwise it is built if
		// needed and shown below the menu button.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		} else {
			if (mPopupWindow == null) {
				initPopuptWindow();
			}
			mPopupWindow.showAsDropDown(mMenu);
		}
	}

	@SuppressLint("InflateParams")
	private void initPopuptWindow() {
		// Inflated with a null parent, hence the suppressed lint warning; PopupWindow supplies the
		// layout params instead.
		View mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.search_add_windown_layout, null, false);
		// textView1 is hidden here and shown again a few lines down, so it ends visible. relayout4
		// and textView3/textView4 end gone, so the organisation-search row below is not shown.
		mContentView.findViewById(R.id.textView1).setVisibility(View.GONE);
		mContentView.findViewById(R.id.relayout4).setVisibility(View.GONE);
		mContentView.findViewById(R.id.textView4).setVisibility(View.GONE);
		mContentView.findViewById(R.id.textView3).setVisibility(View.GONE);
		mContentView.findViewById(R.id.textView1).setVisibility(View.VISIBLE);

		/* 发起群聊 */
		mContentView.findViewById(R.id.relayout2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CreateGroupActivity.actionLuanch(getActivity(), 0);
				mPopupWindow.dismiss();
			}
		});

		/* 扫一扫 */
		mContentView.findViewById(R.id.relayout3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With camera permission the scanner starts for result 201; without it, only the
				// permission request is made and the popup stays open.
				if (AndPermission.hasPermission(getContext(), Manifest.permission.CAMERA)) {
					Intent intent = new Intent(getActivity(), CaptureActivity.class);
					startActivityForResult(intent, 201);
				} else {
					reqCameraPermission();
				}
			}
		});

		/* 组织搜索 */
		mContentView.findViewById(R.id.relayout4).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchOrgActivity.actionLuanch(getActivity());
				mPopupWindow.dismiss();
			}
		});

		/* 添加朋友 */
		mContentView.findViewById(R.id.relayout1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddFriendActivity.jump(getActivity());
			}
		});

		// The empty BitmapDrawable background together with outside-touchable lets taps outside
		// close the window; as it is not focusable, other views keep receiving input.
		mPopupWindow = new PopupWindow(mContentView);
		mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(false);// true拦截其他控件事件
	}

	//检查摄像头权限
	private void reqCameraPermission() {
		// Requests CAMERA under REQ_CODE_PERMISSION_CAMERA; when the library asks for a rationale,
		// its dialog built from the given Rationale is shown.
		AndPermission.with(this)
				.requestCode(REQ_CODE_PERMISSION_CAMERA)
				.permission(Manifest.permission.CAMERA)
				.rationale(new RationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
						AndPermission.rationaleDialog(getContext(), rationale).show();
					}
				})
				.send();
	}

	/**
	 * 设置title内容
	 */
	public void setStatusTitle(int protocolStatus) {
		// The spinner is hidden first, so an unmatched status code leaves it hidden and the title
		// unchanged.
		pbStatus.setVisibility(View.GONE);

		switch (protocolStatus) {
		// 无法连接
		case 256:
			// For 256, builds where ProductConfig.isIndosino() holds show the connecting text with
			// the spinner; other builds show no_connet without it.
			if (ProductConfig.isIndosino()) {
				pbStatus.setVisibility(View.VISIBLE);
				txtTitle.setText(getString(R.string.connecting));

			} else {
				YLog.protocolLog(getString(R.string.no_connet));
				pbStatus.setVisibility(View.GONE);
				txtTitle.setText(getString(R.string.no_connet));
			}
			break;

		// 连接中
		case 257:
			YLog.protocolLog(getString(R.string.connecting));
			pbStatus.setVisibility(View.VISIBLE);
			txtTitle.setText(getString(R.string.connecting));
			break;

		// Connected and sync-complete both restore the plain tab title with the spinner hidden.
		case SdkDefine.STATUS_CONNECTED:
			YLog.protocolLog(getString(R.string.tab_message));
			pbStatus.setVisibility(View.GONE);
			txtTitle.setText(getString(R.string.tab_message));
			break;

		// 同步消息
		case SdkDefine.STATUS_SYNC_DATA_START:

			YLog.protocolLog(getString(R.string.message_refresh_ing));
			pbStatus.setVisibility(View.VISIBLE);
			txtTitle.setText(getString(R.string.message_refresh_ing));
			break;

		case SdkDefine.STATUS_SYNC_DATA_COMPLETE:

			YLog.protocolLog(getString(R.string.tab_message));
			pbStatus.setVisibility(View.GONE);
			txtTitle.setText(getString(R.string.tab_message));
			break;

		default:
			break;
		}
	}
}
