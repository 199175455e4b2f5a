/*
 * Receives WeChat open SDK traffic for the app. On creation it builds an API object for APP_ID,
 * registers the app, passes the launching intent to the SDK with itself as the handler, and then
 * finishes at once. Responses from WeChat reach onResp. onResp turns the SDK error code into a
 * string resource and shows it as a long toast.
 */
package com.dravivan.std96186.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 替换为自己的appId

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The API object must exist before registerApp and handleIntent. handleIntent is given
		// this activity as the handler, so parsed requests and responses are routed to onReq and
		// onResp.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		setContentView(R.layout.send_to_wx);

		// 将该app注册到微信
		api.registerApp(APP_ID);
		api.handleIntent(getIntent(), this);
		// 此处跳转只是为了隐藏当前的Activity
		finish();
	}

	@SuppressWarnings("unused")
	private String buildTransaction(final String type) {
		// Returns the current millisecond time, prefixed with type when type is non-null. For
		// example, type "img" at 1000 ms gives "img1000", and null gives "1000".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq arg0) {
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		YLog.d("YKBTAG", "onResp()");
		int result;
		// Only deny, cancel and OK get their own message. Every other code falls through to
		// errcode_unknown.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.errcode_deny;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.errcode_cancel;
				break;
			case BaseResp.ErrCode.ERR_OK:
				result = R.string.errcode_success;
				break;
			default:
				result = R.string.errcode_unknown;
				break;
		}
		// result holds a string resource id, so the int overload of makeText resolves the text.
		Toast.makeText(WXEntryActivity.this.getBaseContext(), result,
				Toast.LENGTH_LONG).show();

	}
}
