/*
 * Lets the user edit their own nickname: the field is prefilled from the SDK's self info, and the
 * title bar's right action sends the trimmed text to the friend service. The reply arrives on
 * mCallback, which closes the screen on success and stays open with an error toast on failure.
 */
package com.dravivan.app.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.app.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.friend.FriendDefine;

public class PersonalDetailEdit extends BaseActivity {

	private static final int NICK_NAME_MAX_LEN=24;

	private EditText detailText;

	/**
	 * Handles only replies for the nickname-modify function; other function ids passed to this
	 * callback are ignored.
	 */
	private INotifyCallBack mCallback = new INotifyCallBack<UIData>() {

		@Override
		public void notifyCallBack(UIData data) {
			// nickname modification response
			if (data.getFuncId() == FriendDefine.FUNC_MODIFY_NICK) {
				if(data.isRspSuccess()){
					ToastUtils.showMessage(PersonalDetailEdit.this, R.string.modify_nickname_success);
					finish();
				}else{
					ToastUtils.showMessage(PersonalDetailEdit.this, R.string.modify_nickname_error);
				}
			}
		}
	};

	public static void jump(Activity activity){
		// Needs no extras, because the editor reads the current name itself in initView.
		activity.startActivity(new Intent(activity.getBaseContext() ,
				PersonalDetailEdit.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView(){
		setContentView(R.layout.activity_personal_detail_edit);
		TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
		titleModule.setActionTitle(getString(R.string.set_nick));
		titleModule.setActionRightText(getString(R.string.app_comple));
		titleModule.setRightEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyNickName();
			}
		});
		titleModule.showActionLeftIcon(true);
		titleModule.setLeftEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		detailText=(EditText) findViewById(R.id.info_detail_edit);
		detailText.setHint(getString(R.string.user_info_detail_name));
		// Prefills the field with the name-or-Iid value of the self entity, so saving without
		// edits sends that value back unchanged.
		detailText.setText(YueyunClient.getAuthService().getSelfInfo().getUserNameOrIid());
		((TextView)findViewById(R.id.fontNum)).setVisibility(View.GONE);

		detailText.setSingleLine();
	}

	private void modifyNickName(){
		// Text that is empty after trimming, for example three spaces, sends nothing and shows no
		// message, and the screen stays open.
		String userdetailText=detailText.getText().toString().trim();
		if(userdetailText.length()>0){
			// Asynchronous request; its outcome comes back through mCallback, which finishes the
			// activity only on success.
			YueyunClient.getFriendService().reqModifyNick(userdetailText, mCallback);
		}

	}


}
